/*
 * Builds and runs the half-screen unlock panel shown on a locked or paid chapter page. It covers
 * the balance, the unlock button, coupon and ad-unlock entries and a sneak preview. When coins
 * fall short it also shows payment methods with a recharge shop of coin items, daily coin bundle
 * cards and an SVIP card. bindBookAndChapter is the entry point: it stores the book, chapter and
 * preview page and decides which sections show. For shop-B users it then runs setupPaymentView,
 * refreshShopData and the bundle, SVIP and coin-shop setups in that order, because each step reads
 * fields the step before filled. refresh and setHintTexts run later to report exposure and rebuild
 * the shop lists, most clicks leave through LiveEventBus posts or the inherited doPayItem and
 * handleNdAction, and initView reapplies day or night styling from mReadBookControl.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import coil.Coil
import coil.request.ImageRequest
import coil.size.ViewSizeResolver
import com.google.android.flexbox.FlexboxLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.app.ereader.R
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.widget.CommonGridSpaceItemDecoration
import com.tormelin.ereader.core.widget.VerticalImageSpan
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.model.ChapterPreviewAd
import com.tormelin.ereader.model.ChapterPreviewNewShopInfo
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.PaymentCorrespondingSkuItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.pay.CoinShopBundleCardBAdapter
import com.tormelin.ereader.pay.SpacesItemDecoration
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.ui.adapter.ReadPageHintRechargeCoinAdapter
import com.tormelin.ereader.ui.adapter.ReadPagePayHintBulkBuyAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.AdMobAdsUtils
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.ExposureUtil
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader.widget.MaskFrameLayout
import com.tormelin.ereader.widget.bindItemClick
import com.tormelin.ereader3.en.R as EnR

/**
 * A panel whose state lives partly in the fields below and partly in view visibility. Several
 * report methods decide what to report by reading whether a group view is VISIBLE, so the
 * visibility set during a bind is also the input to refresh. Most view lookups go through
 * findViewById on every access; only findCachedViewById keeps results.
 */
class ReadPagePayHintBView(context: Context) : ReadPagePayHintBaseView(context) {

    /**
     * Set to true only when the sneak preview text gets its underlined link and arrow in
     * bindBookAndChapter. A foot link click sets it back to false. refresh reads it to decide
     * whether to send the extra exposure for that entry.
     */
    private var isAutoBuyNextChapter: Boolean = false
    /**
     * Stays false until the first refresh. The bundle pager's page callback reports exposure only
     * after that, so page changes made while the panel is being built send nothing.
     */
    private var isDailyCoinsBundleShown: Boolean = false
    /**
     * Mirrors whether the bulk buy group was shown in the last bind. getClickableView uses it to
     * add the bulk buy list's laid-out children to the clickable views.
     */
    private var hasBulkBuy: Boolean = false
    /**
     * Filled by refreshShopData from the shop's svipItem, with the selected payment's code and SKU
     * fields merged in. It is null when there is no svipItem or when the card's price is below
     * paymentTypeInfo.minMoney. setupSVIPCardView hides the card when it is null.
     */
    private var svipCardInfo: SVIPCardInfo? = null
    private var hasPaymentSelected: Boolean = false
    private var bulkBuyAdapter: ReadPagePayHintBulkBuyAdapter? = null
    private var dailyCoinsBundlePageCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Set by bindBookAndChapter and read with !! by most methods here. Setup, refresh, report and
     * click code therefore assumes a bind with a non-null preview page has already run.
     */
    private var chapterPreviewPage: ChapterPreviewPage? = null
    private var chapterInfo: ReadPageChapterInfo? = null
    private var bookInfo: ReadPageBookInfo? = null
    /**
     * Holds an unspecified instance until setupPaymentView picks the entry at
     * bookInfo.choosePaymentIndex. Every doPayItem call passes it. refreshShopData uses its
     * minMoney and code to filter items and pick SKUs, so it must be set before refreshShopData
     * runs.
     */
    var paymentTypeInfo: PaymentTypeInfo = PaymentTypeInfo(isUnspecified = true)
    /**
     * Built on first use by the given factory and kept for the view's life. The scroll listener,
     * report methods, onRecycle and setHintTexts all reach this same instance.
     */
    private val mReadPageHintRechargeCoinAdapter: ReadPageHintRechargeCoinAdapter by lazy(RechargeCoinAdapterFactory)
    /**
     * The filtered and SKU-adjusted coin items actually shown. refreshShopData clears and refills
     * it from newShopInfo.itemList, and setupCoinShop and setHintTexts hand it to the adapter.
     */
    private var coinShopItems: ArrayList<CoinShopItem> = ArrayList()

    //每日币值捆绑卡
    private var dailyCoinsBundleCards: ArrayList<DailyCoinsBundleBCardInfo> = ArrayList()
    private val mDailyCoinsBundleAdapter: CoinShopBundleCardBAdapter by lazy(DailyCoinsBundleAdapterFactory)

    /**
     * Converted once with the application context. It is used as the left and right padding of the
     * bundle pager's inner RecyclerView, so neighbouring cards show at the edges.
     */
    private val paddingPx = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 16f)

    /**
     * Read once when the view is constructed. A later change of the current user does not switch
     * an existing panel between the shop-B layout and the foot-link layout.
     */
    private val coinShopBUser: Boolean = UserManager.user?.isCoinShopBUser() ?: false

    // Reports the visible coin shop items once scrolling has stopped
    private val mCoinRecyclerViewScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Only the idle state reports, so a fling reports the items it stops on and not every
            // frame along the way.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val coinShopRecycleView = findViewById<RecyclerView>(R.id.coinShopRecycleView)
                if (coinShopRecycleView != null && coinShopRecycleView.visibility == View.VISIBLE) {
                    val positions = ExposureUtil.getVisiblePositions(coinShopRecycleView)
                    val exposeKeys = ArrayList<String>()
                    val trackPositions = ArrayList<String>()
                    for (position in positions) {
                        // Positions come from the layout and may lie past the adapter's data, for
                        // example a footer position. getOrNull skips those instead of throwing.
                        val item = mReadPageHintRechargeCoinAdapter.data.getOrNull(position) ?: continue
                        if (item.needExpose) {
                            exposeKeys.add(item.costKey)
                        }
                        trackPositions.add(item.cdTrackPosition)
                    }
                    if (exposeKeys.isNotEmpty()) {
                        LiveEventBus.get<Any>("readPagePayHintRechargeCoinItemExpose").post(exposeKeys)
                    }
                    // Track positions are reported for every visible item, while cost keys above
                    // go out only for items still flagged needExpose.
                    SensorsDataHelper.reportCDExposure(50220000L, trackPositions)
                }
            }
        }
    }

    /**
     * Despite its name, this holds the button in the coin-shop footer that opens the coin shop.
     * setupCoinShop sets it, and initView and getClickableView read it. It stays null until a shop
     * with shopEntranceIsShow is bound.
     */
    private var autoBuyCheckView: ImageView? = null

    /**
     * Kotlin runs initializers and init blocks in source order, so this runs before the fields
     * declared further down, such as viewCache2, are assigned. initView must therefore not call
     * findCachedViewById, and chapterPreviewPage is still null, so its newbie colour branch is
     * skipped on this first pass.
     */
    init {
        inflateLayout(context)
    }

    /**
     * Pays for the coin item at position with the given shop's pay source. The buy type is 101
     * when the preview page is a fixed-price buy and -1 otherwise, the same rule every pay path in
     * this class uses. A position outside the adapter data returns without reporting anything.
     */
    private fun onRechargeCoinItemClick(shopInfo: ChapterPreviewNewShopInfo?, position: Int) {
        val item = mReadPageHintRechargeCoinAdapter.data.getOrNull(position) ?: return
        ReportManager.reportEvent("ClickNewRechargeItem", HashMap(), 2)
        SensorsDataHelper.reportCDClick(item.cdTrackPosition)
        val buyType = if (chapterPreviewPage!!.isFixedPriceBuy) 101 else -1
        doPayItem(
            item.code,
            PayRequestItem(
                item.id,
                item.itemId,
                item.shopItemId.toString(),
                item.price.toString(),
                "",
                "0",
                shopInfo?.paySource ?: "",
                item.payCustomData
            ),
            paymentTypeInfo,
            buyType,
            ""
        )
    }

    /**
     * Posts the current autoBulkBuyStatus value unchanged. Whoever listens decides the new status,
     * and this view reflects it only when updateAutoBulkBuyView runs on a later bind.
     */
    private fun postAutoBulkBuyStatus() {
        LiveEventBus.get<Any?>("readPageUpdateAutoBulkBuyStatus").post(chapterPreviewPage!!.autoBulkBuyStatus)
    }

    /**
     * Flips the checkbox that shouldShowHint reads. It leaves isAutoBuyNextChapter untouched.
     */
    private fun toggleAutoBuyNextChapter() {
        val autoBuyNextChapterView = findViewById<ImageView>(R.id.autoBuyNextChapterView)
        autoBuyNextChapterView.isSelected = !autoBuyNextChapterView.isSelected
    }

    // Posts the cost keys of the SVIP card, visible coin items and current daily bundle that need exposure
    private fun reportRechargeItemExpose() {
        // Any lookup or adapter failure drops the whole report silently. Cost keys are collected
        // from the SVIP card, the visible coin items and the bundle page currently shown, then
        // posted together in one list.
        try {
            val exposeKeys = ArrayList<String>()
            // The SVIP key is added only while its group is visible. A card hidden by the
            // money-enough or non-shop-B layout is never reported, even if svipCardInfo is set.
            if (findViewById<ConstraintLayout>(R.id.svipCardGroupView).visibility == View.VISIBLE) {
                if (svipCardInfo != null && svipCardInfo!!.needExpose) {
                    exposeKeys.add(svipCardInfo!!.costKey)
                }
            }
            for (position in ExposureUtil.getVisiblePositions(findViewById<RecyclerView>(R.id.coinShopRecycleView))) {
                val item = mReadPageHintRechargeCoinAdapter.data.getOrNull(position)
                if (item != null && item.needExpose) {
                    exposeKeys.add(item.costKey)
                }
            }
            // Only the bundle card on the current page counts. Cards beside it that peek in
            // through the pager padding are not reported here.
            if (findViewById<FrameLayout>(R.id.dailyCoinsBundleGroupView).visibility == View.VISIBLE) {
                val info = mDailyCoinsBundleAdapter.getItem(
                    findViewById<ViewPager2>(R.id.dailyCoinsBundleViewPager).currentItem
                )
                if (info != null && info.needExpose) {
                    exposeKeys.add(info.costKey)
                }
            }
            if (exposeKeys.isNotEmpty()) {
                LiveEventBus.get<Any>("readPagePayHintRechargeCoinItemExpose").post(exposeKeys)
            }
        } catch (_: Exception) {
        }
    }

    // Reports the track positions of the coin shop items now visible
    private fun reportCoinShopItemsExposure(view: View) {
        // This reads coinShopItems, not the adapter, so a visible position that lies beyond that
        // list, such as the footer, is skipped by getOrNull.
        try {
            if (!coinShopItems.isNullOrEmpty()) {
                val trackPositions = ArrayList<String>()
                for (position in ExposureUtil.getVisiblePositions(findViewById<RecyclerView>(R.id.coinShopRecycleView))) {
                    val item = coinShopItems.getOrNull(position) ?: continue
                    trackPositions.add(item.cdTrackPosition)
                }
                SensorsDataHelper.reportCDExposure(50220000L, trackPositions)
            }
        } catch (_: Exception) {
        }
    }

    // 埋点: an event named by its key, with its values
    private fun addBeaconEvent(key: String, values: List<Any>) {
        // Wraps the values list under the single key "values". For a foot link the event key is
        // the button's view id as a decimal string, and the values are 1 and the link URL.
        SensorsDataHelper.reportEvent(key, hashMapOf("values" to values))
    }

    /**
     * Shows the rule text in a focusable popup dropped below the anchor, and does nothing for a
     * null or blank rule. The layout is inflated without a parent, so it gets no parent layout
     * params and the popup's WRAP_CONTENT sizes it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun showRulePopup(anchor: View, rule: String?) {
        if (rule.isNullOrBlank()) return
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        // This is the gap between the anchor's right edge and the screen's right edge. For
        // example, a screen 1080 px wide with the anchor at x 900 and 60 px wide gives 120 px.
        val contentLeft = DisplayUtil.getScreenWidth(anchor.context) - location[0] - anchor.width
        val view =
            LayoutInflater.from(anchor.context)
                .inflate(com.tormelin.ereader3.en.R.layout.pop_window_svip_card_view, null, false)
        // That gap is used as right padding on the popup content, pushing the text in from the
        // right by the same distance the anchor sits from the screen edge.
        view.setPadding(0, 0, contentLeft, 0)
        // Passing true as focusable lets the popup take touches, so a tap outside it dismisses it.
        val pop = PopupWindow(
            view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        view.findViewById<TextView>(com.tormelin.ereader3.en.R.id.ruleView).text = rule
        pop.showAsDropDown(anchor)
    }


    /**
     * Fills one of the three fixed payment slots. A null info hides the slot and clears its icon
     * and selection. Otherwise the slot is shown, wired to selectPayment(index) and marked
     * selected when index equals bookInfo.choosePaymentIndex, which is why bookInfo must be bound
     * first.
     */
    private fun bindPaymentOption(
        index: Int,
        container: View,
        selectView: ImageView,
        imageView: ImageView,
        tipView: TextView,
        info: PaymentTypeInfo?
    ) {
        if (info == null) {
            container.visibility = GONE
            selectView.isSelected = false
            imageView.setImageDrawable(null)
        } else {
            container.visibility = VISIBLE
            container.setOnClickListener {
                selectPayment(index)
            }
            selectView.isSelected = bookInfo!!.choosePaymentIndex == index
            if (info.tip.isNullOrBlank()) {
                tipView.visibility = GONE
            } else {
                tipView.visibility = VISIBLE
                tipView.text = info.tip
            }
            // The URL is kept on the ImageView as its tag, so the load target can tell which URL
            // the view currently expects.
            imageView.tag = info.imgUrl
            var imgWidth = 0
            var imgHeight = 0
            try {
                // Reads a "size" query parameter of the form width|height. A missing parameter, a
                // missing part or a non-number leaves both values 0, because the exception is
                // swallowed.
                val size = Uri.parse(info.imgUrl).getQueryParameter("size")
                if (!size.isNullOrBlank()) {
                    val wh = size.split("|")
                    imgWidth = wh[0].toInt()
                    imgHeight = wh[1].toInt()
                }
            } catch (_: Exception) {
            }
            val lp = imageView.layoutParams
            // The width follows the image's aspect ratio at the view's fixed height. For example,
            // size=90|30 with a 60 px height gives 60 / 30 * 90 = 180 px wide; without a usable
            // size the icon is square.
            if (imgWidth > 0 && imgHeight > 0) {
                lp.width = (lp.height * 1F / imgHeight * imgWidth).toInt()
            } else {
                lp.width = lp.height
            }
            // Coil loads the image at the view's resolved size. allowHardware(false) asks for a
            // software bitmap rather than a hardware one.
            val request = ImageRequest.Builder(imageView.context)
                .data(info.imgUrl)
                .size(ViewSizeResolver(imageView))
                .target(ImageViewLoadCallback(imageView))
                .allowHardware(false)
                .build()
            Coil.imageLoader(imageView.context).enqueue(request)
        }
    }

    private var hintImageView: ImageView? = null

    private var isDataBound = false

    private var isViewUpdated = false

    /**
     * Each of these getters calls findViewById on every access and caches nothing, so
     * setupSVIPCardView and refreshSVIPCardCountdown search the tree each time they touch a view.
     */
    private val svipCardGroupView: ConstraintLayout get() = findViewById(R.id.svipCardGroupView)
    private val svipCardBackgroundView: ImageView get() = findViewById(R.id.svipCardBackgroundView)
    private val svipCardTitleView: TextView get() = findViewById(R.id.svipCardTitleView)
    private val svipCardSubTitleView: TextView get() = findViewById(R.id.svipCardSubTitleView)
    private val svipCardCountdownView: SimpleCountdownView get() = findViewById(R.id.svipCardCountdownView)
    private val svipCardTipView: TextView get() = findViewById(R.id.svipCardTipView)
    private val svipCardBuyBtn: TextView get() = findViewById(R.id.svipCardBuyBtn)
    private val svipCardQuestionBtn: View get() = findViewById(R.id.svipCardQuestionBtn)
    private val svipCardTipMaskView: View get() = findViewById(R.id.svipCardTipMaskView)
    private val svipCardCountdownMaskView: View get() = findViewById(R.id.svipCardCountdownMaskView)

    /**
     * Draws the SVIP card from svipCardInfo, which refreshShopData must have set. It picks the
     * card height and background by whether the card is free, and shows a static countdown instead
     * of a tip when time remains. Click handlers read the field again when tapped, so a later
     * rebuild of svipCardInfo is what gets paid for.
     */
    private fun setupSVIPCardView() {
        if (svipCardInfo == null) {
            gone(svipCardGroupView)
            return
        }
        visible(svipCardGroupView)
        val svipCardInfo = svipCardInfo!!
        val isFree = svipCardInfo.isFree()
        val isChargeable = !isFree
        // Heights come from a 360-wide design size: 75 for a paid card and 88 for a free card. The
        // free card is taller to make room for its two-line subtitle.
        svipCardGroupView.layoutParams = svipCardGroupView.layoutParams.also {
            if (isChargeable) {
                // 付费卡布局
                it.height = DisplayUtil.dp2pxIntInStrictDesignSize(svipCardGroupView.context, 360, 75F)
                svipCardBackgroundView.setImageDrawable(
                    svipCardBackgroundView.context.getDrawable(R.drawable.svip_card_view_chargeable_bg)
                )
            } else {
                // 免费卡布局
                it.height = DisplayUtil.dp2pxIntInStrictDesignSize(svipCardGroupView.context, 360, 88F)
                svipCardBackgroundView.setImageDrawable(
                    svipCardBackgroundView.context.getDrawable(R.drawable.svip_card_view_free_bg)
                )
            }
        }
        svipCardTitleView.text = svipCardInfo.title
        // The subtitle is coloured through SpanUtil, with the extra size given as 12 sp converted
        // to pixels for this view's context.
        svipCardSubTitleView.text = SpanUtil.coloredText(
            svipCardInfo.subTitle,
            Color.parseColor("#ffc703"),
            false,
            false,
            DisplayUtil.sp2pxInt(
                svipCardSubTitleView.context,
                12F
            )
        )
        if (isChargeable) {
            svipCardSubTitleView.maxLines = 1
        } else {
            svipCardSubTitleView.maxLines = 2
        }
        // Milliseconds left are turned into whole seconds by integer division. For example, 90 500
        // ms left gives 90, and less than 1 000 ms gives 0, which hides the countdown.
        val countdownSeconds = (svipCardInfo.activityEndTime() - System.currentTimeMillis()) / 1000
        if (countdownSeconds > 0) {
            visible(svipCardCountdownView)
            svipCardCountdownView.setCountdownText(countdownSeconds)
            svipCardCountdownView.stopCountdown()
        } else {
            svipCardCountdownView.visibility = View.GONE
            svipCardCountdownView.stopCountdown()
        }
        // The tip and the countdown share space, so the tip shows only when the countdown is
        // hidden and tipStr has text.
        if (svipCardCountdownView.visibility == View.VISIBLE || svipCardInfo?.tipStr.isNullOrBlank()) {
            gone(svipCardTipView)
        } else {
            visible(svipCardTipView)
            svipCardTipView.text = svipCardInfo.tipStr
        }
        svipCardBuyBtn.text = svipCardInfo.btnString
        // throttleClick limits repeated taps. The pay source comes from the page's newShopInfo,
        // and the buy type is 101 for a fixed-price page and -1 otherwise.
        svipCardBuyBtn.throttleClick({
            val msg = this@ReadPagePayHintBView.svipCardInfo
            msg?.apply {
                SensorsDataHelper.reportCDClick(cdTrackPosition)
                val payType = if (chapterPreviewPage!!.isFixedPriceBuy) 101 else -1
                doPayItem(code,
                    PayRequestItem(
                        id,
                        itemId,
                        shopItemId.toString(),
                        price.toString(),
                        "",
                        "0",
                        chapterPreviewPage!!.previewInfo.newShopInfo?.paySource ?: "",
                        payCustomData
                    ), paymentTypeInfo, payType, "")
            }
        })
        // The popup is anchored to the question button itself, which is the view passed into the
        // click block.
        svipCardQuestionBtn.throttleClick({
            this@ReadPagePayHintBView.svipCardInfo?.apply {
                if (!ruleText.isNullOrBlank()) {
                    showRulePopup(it, ruleText)
                }
            }
        })
        // The masks depend on the tip and countdown visibility decided above, so they must come
        // last, and they appear only at night.
        if (svipCardTipView.visibility == View.VISIBLE && mReadBookControl.isNight) {
            visible(svipCardTipMaskView)
        } else {
            gone(svipCardTipMaskView)
        }
        if (svipCardCountdownView.visibility == View.VISIBLE && mReadBookControl.isNight) {
            visible(svipCardCountdownMaskView)
        } else {
            gone(svipCardCountdownMaskView)
        }
    }

    /**
     * Runs from refresh and setHintTexts, after setupSVIPCardView has shown the card. It returns
     * early when there is no card or the card is hidden. Unlike setup, this is where a live
     * countdown is started.
     */
    internal fun refreshSVIPCardCountdown() {
        if (svipCardInfo == null || svipCardGroupView.visibility != View.VISIBLE) return
        val countdownSeconds = (svipCardInfo!!.activityEndTime() - System.currentTimeMillis()) / 1000
        // The branches are tried in order. A card still awaiting exposure with actTime set shows
        // actTime as static text. Otherwise remaining time above 0 starts a live countdown whose
        // end posts the chapter index. An expired card with actTime set posts the chapter index at
        // once and hides the countdown. Anything else just hides it.
        if (svipCardInfo!!.needExpose && svipCardInfo!!.actTime > 0) {
            visible(svipCardCountdownView)
            svipCardCountdownView.setCountdownText(svipCardInfo!!.actTime)
            svipCardCountdownView.stopCountdown()
        } else if (countdownSeconds > 0) {
            svipCardCountdownView.visibility = View.VISIBLE
            svipCardCountdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                override fun onFinish() {
                    LiveEventBus.get<Int>("readPageRechargeItemCountdownFinished")
                        .post(chapterInfo!!.chapterIndex)
                }
            })
            svipCardCountdownView.startCountdown(countdownSeconds)
        } else if (svipCardInfo!!.actTime > 0) {
            // Here the end time has already passed, so the same finished event the live countdown
            // would send is posted immediately. It is skipped when no chapter is bound.
            if (chapterInfo != null) {
                LiveEventBus.get<Int>("readPageRechargeItemCountdownFinished")
                    .post(chapterInfo!!.chapterIndex)
            }
            svipCardCountdownView.visibility = View.GONE
            svipCardCountdownView.stopCountdown()
        } else {
            svipCardCountdownView.visibility = View.GONE
            svipCardCountdownView.stopCountdown()
        }
        // The tip rule from setupSVIPCardView is applied again, because the branches above may
        // have changed the countdown's visibility.
        if (svipCardCountdownView.visibility == View.VISIBLE || svipCardInfo?.tipStr.isNullOrBlank()) {
            gone(svipCardTipView)
        } else {
            visible(svipCardTipView)
            svipCardTipView.text = svipCardInfo?.tipStr
        }
    }

    /**
     * Picks the payment method and fills the three payment slots. With no newShopInfo or an empty
     * payment list, the group is hidden and paymentTypeInfo keeps its previous value. A valid
     * choosePaymentIndex sets paymentTypeInfo, which refreshShopData and every pay call then use.
     */
    private fun setupPaymentView() {
        val newShopInfo = chapterPreviewPage!!.previewInfo.newShopInfo
        if (newShopInfo == null || newShopInfo.paymentList.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.paymentGroupView).visibility = View.GONE
            hasPaymentSelected = false
            return
        }
        // The index stored on bookInfo survives rebinds, so a method picked earlier stays picked.
        // An index past the end of the list falls into the branch below.
        val paymentInfo = newShopInfo.paymentList.getOrNull(
            bookInfo!!.choosePaymentIndex
        )
        // With no matching payment entry, the shop's raw items, bundles and SVIP item are copied
        // into the shown lists as they are, and the payment slots stay hidden.
        if (paymentInfo == null) {
            findViewById<LinearLayout>(R.id.paymentGroupView).visibility = View.GONE
            hasPaymentSelected = false
            coinShopItems.addAll(newShopInfo.itemList)
            dailyCoinsBundleCards.addAll(newShopInfo.newDailyCoinsBundleList)
            svipCardInfo = newShopInfo.svipItem
            return
        }
        findViewById<LinearLayout>(R.id.paymentGroupView).visibility = View.VISIBLE
        hasPaymentSelected = true
        paymentTypeInfo = paymentInfo
        // Slots are bound by fixed position 0, 1 and 2. A list with fewer entries hides the extra
        // slots, and entries past the third are never shown.
        bindPaymentOption(
            0,
            findViewById(R.id.payment1View),
            findViewById(R.id.payment1SelectView),
            findViewById(R.id.payment1IconView),
            findViewById(R.id.payment1BonusView),
            info = newShopInfo.paymentList.getOrNull(0)
        )
        bindPaymentOption(
            1,
            findViewById(R.id.payment2View),
            findViewById(R.id.payment2SelectView),
            findViewById(R.id.payment2IconView),
            findViewById(R.id.payment2BonusView),
            info = newShopInfo.paymentList.getOrNull(1)
        )
        bindPaymentOption(
            2,
            findViewById(R.id.payment3View),
            findViewById(R.id.payment3SelectView),
            findViewById(R.id.payment3IconView),
            findViewById(R.id.payment3BonusView),
            info = newShopInfo.paymentList.getOrNull(2)
        )
    }

    /**
     * Shows up to three text links under the panel, each tagged with its link URL. A click on a
     * tag that is a non-empty String opens the link through onItemClick and sends a beacon event.
     * Every click clears isAutoBuyNextChapter. A list longer than three is left as it was, with
     * group visibility unchanged.
     */
    private fun setupFootLink() {
        val footLinkList = chapterPreviewPage!!.previewInfo.footLinkList
        when (footLinkList.size) {
            0 -> {
                findViewById<LinearLayout>(R.id.footLinkGroupView).visibility = View.GONE
            }
            1 -> {
                findViewById<LinearLayout>(R.id.footLinkGroupView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.footLink1Btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.footLink2Btn).visibility = View.GONE
                findViewById<TextView>(R.id.footLink3Btn).visibility = View.GONE

                // The URL is put on the button's tag because onItemClick and the click block read
                // the link from the tag, not from the list.
                findViewById<TextView>(R.id.footLink1Btn).text = footLinkList[0].title
                findViewById<TextView>(R.id.footLink1Btn).tag = footLinkList[0].linkUrl
                findViewById<TextView>(R.id.footLink1Btn).throttleClick({
                    val url = it.tag as? String
                    if (!url.isNullOrEmpty()) {
                        onItemClick(it)
                        addBeaconEvent(it.id.toString(), listOf(1, url.toString()))
                    }
                    isAutoBuyNextChapter = false
                })
            }
            2 -> {
                findViewById<LinearLayout>(R.id.footLinkGroupView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.footLink1Btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.footLink2Btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.footLink3Btn).visibility = View.GONE

                findViewById<TextView>(R.id.footLink1Btn).text = footLinkList[0].title
                findViewById<TextView>(R.id.footLink1Btn).tag = footLinkList[0].linkUrl
                findViewById<TextView>(R.id.footLink1Btn).throttleClick({
                    val url = it.tag as? String
                    if (!url.isNullOrEmpty()) {
                        onItemClick(it)
                        addBeaconEvent(it.id.toString(), listOf(1, url.toString()))
                    }
                    isAutoBuyNextChapter = false
                })

                findViewById<TextView>(R.id.footLink2Btn).text = footLinkList[1].title
                findViewById<TextView>(R.id.footLink2Btn).tag = footLinkList[1].linkUrl
                findViewById<TextView>(R.id.footLink2Btn).throttleClick({
                    val url = it.tag as? String
                    if (!url.isNullOrEmpty()) {
                        onItemClick(it)
                        addBeaconEvent(it.id.toString(), listOf(1, url.toString()))
                    }
                    isAutoBuyNextChapter = false
                })
            }
            3 -> {
                findViewById<LinearLayout>(R.id.footLinkGroupView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.footLink1Btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.footLink2Btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.footLink3Btn).visibility = View.VISIBLE

                findViewById<TextView>(R.id.footLink1Btn).text = footLinkList[0].title
                findViewById<TextView>(R.id.footLink1Btn).tag = footLinkList[0].linkUrl
                findViewById<TextView>(R.id.footLink1Btn).throttleClick({
                    val url = it.tag as? String
                    if (!url.isNullOrEmpty()) {
                        onItemClick(it)
                        addBeaconEvent(it.id.toString(), listOf(1, url.toString()))
                    }
                    isAutoBuyNextChapter = false
                })

                findViewById<TextView>(R.id.footLink2Btn).text = footLinkList[1].title
                findViewById<TextView>(R.id.footLink2Btn).tag = footLinkList[1].linkUrl
                findViewById<TextView>(R.id.footLink2Btn).throttleClick({
                    val url = it.tag as? String
                    if (!url.isNullOrEmpty()) {
                        onItemClick(it)
                        addBeaconEvent(it.id.toString(), listOf(1, url.toString()))
                    }
                    isAutoBuyNextChapter = false
                })

                findViewById<TextView>(R.id.footLink3Btn).text = footLinkList[2].title
                findViewById<TextView>(R.id.footLink3Btn).tag = footLinkList[2].linkUrl
                findViewById<TextView>(R.id.footLink3Btn).throttleClick({
                    val url = it.tag as? String
                    if (!url.isNullOrEmpty()) {
                        onItemClick(it)
                        addBeaconEvent(it.id.toString(), listOf(1, url.toString()))
                    }
                    isAutoBuyNextChapter = false
                })
            }
            else -> {} // 超过3条时不做处理
        }
    }

    private var autoBuyOpen = false

    /**
     * Shows the daily coin bundle cards in a ViewPager2, or hides the group when there is no shop
     * info or refreshShopData left no cards. The pager, padding and decoration setup may run more
     * than once on the same views, so the decoration and the page callback are guarded against
     * being added twice.
     */
    fun setupDailyCoinsBundle() {
        val previewInfo = chapterPreviewPage!!.previewInfo
        val shopInfo = previewInfo.newShopInfo
        if (shopInfo == null || dailyCoinsBundleCards.isEmpty()) {
            findViewById<FrameLayout>(R.id.dailyCoinsBundleGroupView).visibility = View.GONE
            return
        }

        findViewById<FrameLayout>(R.id.dailyCoinsBundleGroupView).visibility = View.VISIBLE

        // The listener sees the adapter's current item. Gift and info taps report and open the
        // gift view. A tap on the card root pays for it using the extra parameter name
        // "rechargeExtParamCoinBundle".
        mDailyCoinsBundleAdapter.setCardActionListener(object : CoinShopBundleCardBAdapter.CardActionListener {
            override fun onCardClick(adapter: CoinShopBundleCardBAdapter, view: View, position: Int) {
                val item = adapter.getItem(position) ?: return
                when (view.id) {
                    R.id.giftContentViewGroup,
                    R.id.illustrateIconView -> {
                        val extParams = hashMapOf<String, Any?>(
                            "modulename" to "阅读半屏页",
                            "type" to 4,
                            "bookname" to bookInfo?.name,
                            "bookid" to bookInfo?.id,
                            "chapterid" to chapterInfo?.chapter?.id,
                            "itemcount" to item.price,
                            "moduleid" to UserManager.userGroupType
                        )
                        // The two tap targets share one event and differ only in the "position"
                        // value they send.
                        if (view.id == R.id.illustrateIconView) {
                            extParams["position"] = 50230100L
                        } else {
                            extParams["position"] = 50230200L
                        }
                        SensorsDataHelper.reportCDClick(extParams)
                        LiveEventBus.get<DailyCoinsBundleBCardInfo>("readPageShowDailyCoinsBundleGiftView").post(item)
                    }
                    R.id.rootView -> {
                        SensorsDataHelper.reportCDClick(item.cdTrackPosition)
                        val isFixedPriceBuy = chapterPreviewPage!!.isFixedPriceBuy
                        doPayItem(
                            item.code,
                            PayRequestItem(item.id, item.itemId, item.shopItemId.toString(), item.price.toString(), "", "0", shopInfo.paySource ?: "", item.payCustomData),
                            paymentTypeInfo,
                            if (isFixedPriceBuy) 101 else -1,
                            "rechargeExtParamCoinBundle"
                        )
                    }
                }
            }

            // The countdown can end before chapterInfo is set, so the index is posted only when it
            // exists.
            override fun onCountdownEnd() {
                if (chapterInfo != null) {
                    LiveEventBus.get<Any>("readPageRechargeItemCountdownFinished").post(chapterInfo!!.chapterIndex)
                }
            }
        })

        findViewById<ViewPager2>(R.id.dailyCoinsBundleViewPager).apply {
            // Software rendering, together with the clipping turned off below and on the inner
            // RecyclerView, lets the side cards draw inside the padded area.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            // 禁用剪裁以显示两侧卡片边缘
            clipChildren = false
            // Keeps three pages on each side attached, so nearby cards are already laid out when
            // they peek in or are swiped to.
            offscreenPageLimit = 3

            adapter = mDailyCoinsBundleAdapter
            // ViewPager2 keeps its pages in a RecyclerView as its first child. The padding and
            // clipping must be set on that child, not on the pager.
            val rv = getChildAt(0) as RecyclerView
            rv.clipToPadding = false
            rv.clipChildren = false
            rv.setPadding(paddingPx, 0, paddingPx, 0)
            // 卡片间距, added once: a later bind keeps the one there
            val pageMarginPx = DisplayUtil.dp2pxInt(context, 15f)
            val marginTransformer = SpacesItemDecoration(pageMarginPx)
            if (rv.itemDecorationCount == 0) rv.addItemDecoration(marginTransformer)
        }
        // A list where no card is TLA counts as a single-card layout. Heights come from a 360-wide
        // design size: 152 for the single-card layout, otherwise 70 + 12 + 79 = 161.
        val isSingleCard = !dailyCoinsBundleCards.any { it.isTla }
        findViewById<FrameLayout>(R.id.dailyCoinsBundleGroupView).updateLayoutParams<ViewGroup.LayoutParams> {
            height = DisplayUtil.dp2pxIntInStrictDesignSize(context, 360, if (isSingleCard) {
                152f
            } else {
                (70 + 12 + 79).toFloat()
            })
        }
        mDailyCoinsBundleAdapter.setItems(dailyCoinsBundleCards)
        // The callback of an earlier bind goes, so a page change reports once.
        dailyCoinsBundlePageCallback?.let { findViewById<ViewPager2>(R.id.dailyCoinsBundleViewPager).unregisterOnPageChangeCallback(it) }
        findViewById<ViewPager2>(R.id.dailyCoinsBundleViewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Before the first refresh, isDailyCoinsBundleShown is false and page changes report
            // nothing. After it, each newly selected page reports its track exposure and, if still
            // needed, its cost key.
            override fun onPageSelected(position: Int) {
                if (isDailyCoinsBundleShown) {
                    reportDailyCoinsBundleExposure()
                    val item = mDailyCoinsBundleAdapter.getItem(position) ?: return
                    if (item.needExpose) {
                        LiveEventBus.get<List<String>>("readPagePayHintRechargeCoinItemExpose").post(listOf(item.costKey))
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }.also { dailyCoinsBundlePageCallback = it })

    }

    /**
     * Shows the horizontal coin item list from coinShopItems, or hides it when there is no shop
     * info or the filtered list is empty. It wires the countdown and item clicks, and rebuilds the
     * footer that leads to the coin shop. It may run on every bind over the same RecyclerView.
     */
    fun setupCoinShop() {
        val previewInfo = chapterPreviewPage!!.previewInfo
        val shopInfo = previewInfo.newShopInfo

        if (shopInfo == null || coinShopItems.isEmpty()) {
            findViewById<RecyclerView>(R.id.coinShopRecycleView).gone()
            return
        }
        // The adapter is given the filtered list built by refreshShopData, so refreshShopData has
        // to run before this.
        mReadPageHintRechargeCoinAdapter.setNewData(coinShopItems)
        mReadPageHintRechargeCoinAdapter.setCountdownCallback(object : ReadPageHintRechargeCoinAdapter.CountdownCallback {
            override fun onCountdownEnd() {
                if (chapterInfo != null) {
                    LiveEventBus.get<Any>("readPageRechargeItemCountdownFinished").post(chapterInfo!!.chapterIndex)
                }
            }
        })
        mReadPageHintRechargeCoinAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as CoinShopItem
            val rechargeExtParam = ReadPagePayExtParamConfig.getRechargeCoinExtParam(context, shopInfo, item)
            // Items that stand for watching a video are not paid for. A copy from cloneValue is
            // broadcast so the receiver does not hold the list's own item.
            if (item.isWatchAdVideoItem()) {
                val positionArray = arrayOf(50280201, 50280202, 50280203)
                // watchVideoIndex is 1-based. For example, 1 maps to 50280201 and 3 to 50280203,
                // and any index outside 1..3, such as 0 or 4, falls back to 50280203.
                SensorsDataHelper.reportCDClick(hashMapOf<String, Any?>("position" to positionArray.getOrElse(item.watchVideoIndex - 1) { 50280203 }))
                LiveEventBus.get<CoinShopItem>("readPagePayViewVideoItemClicked")
                    .broadcast(item.cloneValue())
            } else {
                doPayItem(
                    item.code,
                    PayRequestItem(item.id, item.itemId, item.shopItemId.toString(), item.price.toString(), "", "0", shopInfo.paySource ?: "", item.payCustomData),
                    paymentTypeInfo,
                    if (chapterPreviewPage!!.isFixedPriceBuy) {
                        101
                    } else {
                        -1
                    },
                    rechargeExtParam,
                )
            }
        }

        // Footers are removed first so a repeat setup does not stack a second coin-shop footer.
        mReadPageHintRechargeCoinAdapter.removeAllFooterView()
        if (shopInfo.shopEntranceIsShow) {
            // The RecyclerView is passed as parent only to build layout params. With false it is
            // not attached; the adapter adds it below.
            val footerView = LayoutInflater.from(context).inflate(R.layout.read_page_hint_recharge_coin_foot_view, findViewById(R.id.coinShopRecycleView), false)
            autoBuyCheckView = footerView.findViewById(R.id.coinShopGotoBtn)
            if (mReadBookControl.isNight) {
                autoBuyCheckView?.setBackgroundResource(R.drawable.read_page_pay_hint_recharge_goto_coin_shop_night_bg)
                autoBuyCheckView?.setImageResource(R.drawable.read_page_pay_hint_recharge_goto_coin_shop_arrow_night_icon)
            } else {
                autoBuyCheckView?.setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_goto_b_bg)
                autoBuyCheckView?.setImageResource(R.drawable.read_page_pay_hint_coin_shop_goto_arrow_icon)
            }
            // The click reports its position and posts the buy type, 101 for a fixed-price page or
            // -1, for whoever opens the coin shop.
            autoBuyCheckView?.throttleClick({
                SensorsDataHelper.reportCDClick(hashMapOf<String, Any?>(
                    "position" to 50270100L,
                    "modulename" to "阅读半屏页",
                    "bookname" to bookInfo?.name,
                    "bookid" to bookInfo?.id,
                    "chapterid" to chapterInfo?.chapter?.id,
                    "moduleid" to UserManager.userGroupType
                ))
                LiveEventBus.get<Int>("readPagePayHintShowCoinShopView").post(
                    if (chapterPreviewPage!!.isFixedPriceBuy) {
                        101
                    } else {
                        -1
                    },
                )
            })
            mReadPageHintRechargeCoinAdapter.addFooterView(footerView, -1, LinearLayout.HORIZONTAL)
        }

        findViewById<RecyclerView>(R.id.coinShopRecycleView)?.apply {
            visible()
            adapter = mReadPageHintRechargeCoinAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Removed first, so a later setup adds it once.
            removeOnScrollListener(mCoinRecyclerViewScrollListener)
            addOnScrollListener(mCoinRecyclerViewScrollListener)
        }
    }

    /**
     * Builds a new bulk buy adapter on each call and shows at most the first four discount offers.
     * A tap posts the chosen ChapterDiscountInfo. The auto bulk buy row mirrors autoBulkBuyStatus,
     * and tapping it only posts the current status.
     */
    fun setupBulkBuy() {
        val bulkBuyAdapter = ReadPagePayHintBulkBuyAdapter()
        this.bulkBuyAdapter = bulkBuyAdapter
        bulkBuyAdapter.bindItemClick({ adapter, view, position ->
            val item = bulkBuyAdapter.getItem(position)
            item?.let {
                SensorsDataHelper.reportCDClick(item.cdTrackPosition)
                LiveEventBus.get<ChapterDiscountInfo>("readPagePayViewBulkBuy")
                    .post(it)
            }
        })

        findViewById<RecyclerView>(R.id.bulkBuyRecyclerView).apply {
            // Added once: a later bind keeps the one there.
            if (itemDecorationCount == 0) addItemDecoration(CommonGridSpaceItemDecoration(2, 14, 20))
            adapter = bulkBuyAdapter
        }
        // For example, six offers show indices 0 to 3. toList gives the adapter its own copy of a
        // shorter list.
        val subList = chapterPreviewPage!!.discountInfoList
        if (subList.size > 4) {
            bulkBuyAdapter.setNewData(subList.subList(0, 4))
        } else {
            bulkBuyAdapter.setNewData(subList.toList())
        }
        updateAutoBulkBuyView()

        findViewById<LinearLayout>(R.id.autoBulkBuyGroupView).setOnClickListener { view ->
            postAutoBulkBuyStatus()
        }
    }

    /**
     * Maps autoBulkBuyStatus to the row: 0 shows it unchecked, 1 shows it checked, and 2 or any
     * other value hides it. It runs after the caller has set the row's visibility, so it can
     * override that choice.
     */
    private fun updateAutoBulkBuyView() {
        when (chapterPreviewPage!!.autoBulkBuyStatus) {
            0 -> {
                findViewById<LinearLayout>(R.id.autoBulkBuyGroupView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.autoBulkBuyCheckboxView).isSelected = false
            }
            1 -> {
                findViewById<LinearLayout>(R.id.autoBulkBuyGroupView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.autoBulkBuyCheckboxView).isSelected = true
            }
            2 -> {
                findViewById<LinearLayout>(R.id.autoBulkBuyGroupView).visibility = View.GONE
            }
            else -> {
                findViewById<LinearLayout>(R.id.autoBulkBuyGroupView).visibility = View.GONE
            }
        }
    }

    /**
     * Inflates the panel layout into this view itself, then applies the theme once. On this first
     * pass no preview page is bound yet.
     */
    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context)
            .inflate(com.tormelin.ereader3.en.R.layout.read_page_pay_hint_b_view, this)
        initView()
    }

    /**
     * The exposure reads svipItem from newShopInfo rather than svipCardInfo, so it reports the raw
     * item's track position. It stays silent while the card group is hidden.
     */
    private fun reportSvipCardExposure() {
        if (findViewById<ConstraintLayout>(R.id.svipCardGroupView).visibility != View.VISIBLE) {
            return
        }
        chapterPreviewPage!!.previewInfo.newShopInfo?.svipItem?.let {
            SensorsDataHelper.reportCDExposure(chapterPreviewPage!!.previewInfo.newShopInfo!!.svipItem!!.cdTrackPosition)
        }
    }

    /**
     * Works like radio buttons. Tapping the slot that is already selected does nothing. Otherwise
     * only the tapped slot is marked, the index is stored on bookInfo, and a reload is posted so
     * the next bind rebuilds the shop for the new method.
     */
    private fun selectPayment(index: Int) {
        if (index == 0 && findViewById<ImageView>(R.id.payment1SelectView).isSelected) {
            return
        }
        if (index == 1 && findViewById<ImageView>(R.id.payment2SelectView).isSelected) {
            return
        }
        if (index == 2 && findViewById<ImageView>(R.id.payment3SelectView).isSelected) {
            return
        }
        when (index) {
            0 -> {
                findViewById<ImageView>(R.id.payment1SelectView).isSelected = true
                findViewById<ImageView>(R.id.payment2SelectView).isSelected = false
                findViewById<ImageView>(R.id.payment3SelectView).isSelected = false
            }
            1 -> {
                findViewById<ImageView>(R.id.payment1SelectView).isSelected = false
                findViewById<ImageView>(R.id.payment2SelectView).isSelected = true
                findViewById<ImageView>(R.id.payment3SelectView).isSelected = false
            }
            2 -> {
                findViewById<ImageView>(R.id.payment1SelectView).isSelected = false
                findViewById<ImageView>(R.id.payment2SelectView).isSelected = false
                findViewById<ImageView>(R.id.payment3SelectView).isSelected = true
            }
        }
        bookInfo!!.choosePaymentIndex = index
        LiveEventBus.get<Any>("readPageReloadData")
            .post(Unit)
    }

    /**
     * The view's tag must be the link string. A missing or non-String tag throws inside the try
     * and is only printed. Fixed-price pages pass 101 along with the link.
     */
    private fun onItemClick(v: View) {
        try {
            val get = v.tag as String
            if (chapterPreviewPage!!.isFixedPriceBuy) {
                handleNdAction(
                    get,
                    101
                )
            } else {
                handleNdAction(
                    get
                )
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * Reports the card on the pager's current page under one exposure position. When that card has
     * extra rewards, a second exposure is sent with book, chapter and price details, which needs
     * bookInfo and chapterInfo to be bound.
     */
    private fun reportDailyCoinsBundleExposure() {
        if (findViewById<FrameLayout>(R.id.dailyCoinsBundleGroupView).visibility != View.VISIBLE) {
            return
        }
        val item = mDailyCoinsBundleAdapter.getItem(
            findViewById<ViewPager2>(
                R.id.dailyCoinsBundleViewPager
            ).currentItem
        )
            ?: return
        val listOf = arrayListOf(item.cdTrackPosition)
        SensorsDataHelper.reportCDExposure(50230000L, listOf)
        // An empty or null reward list sends nothing extra.
        item.extCardRewards?.takeIf {
            it.isNotEmpty()
        }?.let {
            val attributeHashMap = HashMap<String, Any?>()
            attributeHashMap["position"] = 50230200L
            attributeHashMap["modulename"] = "\u9605\u8bfb\u534a\u5c4f\u9875"
            attributeHashMap["type"] = 4
            attributeHashMap["bookname"] = bookInfo!!.name
            attributeHashMap["bookid"] = bookInfo!!.id
            attributeHashMap["chapterid"] = chapterInfo!!.chapter.id
            attributeHashMap["itemcount"] = item.price
            attributeHashMap["moduleid"] = UserManager.userGroupType
            SensorsDataHelper.reportCDExposureWithMapToSingleList(50230200L, attributeHashMap)
        }
    }

    /**
     * Runs only when coins are short and the coin list is not GONE. The item exposure is posted so
     * it runs after layout, when visible positions can be measured. The shop entrance exposure is
     * sent only when the footer is shown.
     */
    private fun reportCoinShopExposure() {
        if (chapterPreviewPage!!.isMoneyEnough) {
            return
        }
        if (findViewById<RecyclerView>(R.id.coinShopRecycleView).visibility == View.GONE) {
            return
        }
        post {
            reportCoinShopItemsExposure(this)
        }
        val newShopInfo = chapterPreviewPage!!.previewInfo.newShopInfo ?: return
        if (newShopInfo.shopEntranceIsShow) {
            val attributeHashMap = HashMap<String, Any?>()
            attributeHashMap["position"] = 50270100L
            attributeHashMap["modulename"] = "\u9605\u8bfb\u534a\u5c4f\u9875"
            attributeHashMap["bookname"] = bookInfo!!.name
            attributeHashMap["bookid"] = bookInfo!!.id
            attributeHashMap["chapterid"] = chapterInfo!!.chapter.id
            attributeHashMap["moduleid"] = UserManager.userGroupType
            SensorsDataHelper.reportCDExposure(attributeHashMap)
        }
    }

    /**
     * Rebuilds coinShopItems, dailyCoinsBundleCards and svipCardInfo for the current
     * paymentTypeInfo. Anything priced below minMoney is dropped. Each remaining item takes the ID
     * and code of its first SKU whose code matches the payment, or keeps its own fields with only
     * the code replaced. It returns early, changing nothing, when there is no newShopInfo.
     */
    private fun refreshShopData() {
        val aShopInfo = chapterPreviewPage!!.previewInfo.newShopInfo ?: return
        coinShopItems.clear()
        for (itemRaw in aShopInfo.itemList) {
            var correspondingSkuItem: PaymentCorrespondingSkuItem? = null
            // For example, with minMoney 5, an item priced 3 is skipped and one priced 5 is kept.
            if (paymentTypeInfo.minMoney > itemRaw.price) {
                continue
            }
            // Only the first SKU with a matching code is used, even if later ones also match.
            for (skuItem in itemRaw.correspondingSkuItemList) {
                if (skuItem.code == paymentTypeInfo.code) {
                    correspondingSkuItem = skuItem
                    break
                }
            }
            // Coin items take more of the SKU's fields than bundles do: tip, pay type, percentage
            // and extStr are replaced here as well.
            val coinShopItem = if (correspondingSkuItem == null) {
                itemRaw.copy(code = paymentTypeInfo.code)
            } else {
                itemRaw.copy(
                    id = correspondingSkuItem.id,
                    code = correspondingSkuItem.code,
                    itemId = correspondingSkuItem.itemId,
                    tip = correspondingSkuItem.tip,
                    shopPayType = correspondingSkuItem.shopPayType,
                    percentage = correspondingSkuItem.percentage,
                    extStr = correspondingSkuItem.extStr
                )
            }
            coinShopItems.add(coinShopItem)
        }
        dailyCoinsBundleCards.clear()
        for (oItem in aShopInfo.newDailyCoinsBundleList) {
            var correspondingSkuItem: PaymentCorrespondingSkuItem? = null
            if (paymentTypeInfo.minMoney > oItem.price) {
                continue
            }
            for (skuItem in oItem.correspondingSkuItemList) {
                if (skuItem.code == paymentTypeInfo.code) {
                    correspondingSkuItem = skuItem
                    break
                }
            }
            val coinShopItem = if (correspondingSkuItem == null) {
                oItem.copy(code = paymentTypeInfo.code)
            } else {
                oItem.copy(
                    id = correspondingSkuItem.id,
                    itemId = correspondingSkuItem.itemId,
                    code = correspondingSkuItem.code
                )
            }
            dailyCoinsBundleCards.add(coinShopItem)
        }
        // Cleared first, so a missing or too-cheap SVIP item leaves the card hidden on the next
        // setupSVIPCardView.
        svipCardInfo = null
        if (aShopInfo.svipItem == null) {
            return
        }
        if (paymentTypeInfo.minMoney > aShopInfo.svipItem!!.price) {
            return
        }
        var correspondingSkuItem: PaymentCorrespondingSkuItem? = null
        for (item in aShopInfo.svipItem!!.correspondingSkuItemList) {
            if (item.code == paymentTypeInfo.code) {
                correspondingSkuItem = item
                break
            }
        }
        // The SVIP copy takes its button text, subtitle and SVIP type from the matching SKU, and
        // keeps its own id.
        val paymentItem = if (correspondingSkuItem == null) {
            aShopInfo.svipItem!!.copy(code = paymentTypeInfo.code)
        } else {
            aShopInfo.svipItem!!.copy(
                itemId = correspondingSkuItem.itemId,
                btnString = correspondingSkuItem.btnString,
                subTitle = correspondingSkuItem.subTitle,
                svipType = correspondingSkuItem.svipType,
                code = correspondingSkuItem.code
            )
        }
        svipCardInfo = paymentItem
    }

    /**
     * Only the ad task progress view uses the scale, and only while it is visible.
     */
    override fun setTextSizeScale(scale: Float) {
        if (findViewById<ReadPagePayHintWatchAdProgressView>(R.id.watchAdTaskBtn).visibility == View.VISIBLE) {
            findViewById<ReadPagePayHintWatchAdProgressView>(R.id.watchAdTaskBtn).setProgress(scale)
        }
    }

    /**
     * Called with cost keys that have now been shown. Every shop item and bundle whose key is in
     * the list, and the SVIP item if it still needs exposure, is marked as exposed with the
     * current time. The shown lists, the countdown and both adapters are then rebuilt from the
     * updated raw data.
     */
    override fun setHintTexts(payHintTextList: ArrayList<String>) {
        val newShopInfo = chapterPreviewPage!!.previewInfo.newShopInfo ?: return
        // The SVIP item is marked whether or not its key appears in the list.
        newShopInfo.svipItem?.takeIf {
            it.needExpose
        }?.let {
            it.lastUpdateTime = System.currentTimeMillis()
            it.needExpose = false
        }
        for (item in newShopInfo.itemList) {
            if (!item.needExpose) {
                continue
            }
            if (!payHintTextList.contains(item.costKey)) {
                continue
            }
            item.needExpose = false
            item.lastUpdateTime = System.currentTimeMillis()
        }
        for (oItem in newShopInfo.newDailyCoinsBundleList) {
            if (!oItem.needExpose) {
                continue
            }
            if (!payHintTextList.contains(oItem.costKey)) {
                continue
            }
            oItem.needExpose = false
            oItem.lastUpdateTime = System.currentTimeMillis()
        }
        // Rebuilding after the flags change lets refreshSVIPCardCountdown leave its static actTime
        // branch for a card that was just exposed.
        refreshShopData()
        refreshSVIPCardCountdown()
        mReadPageHintRechargeCoinAdapter.setNewData(coinShopItems)
        mDailyCoinsBundleAdapter.setItems(dailyCoinsBundleCards)
    }

    /**
     * The main entry point. A call without a book id or preview page returns at once and keeps the
     * previous binding. Otherwise it stores the models, sets each section's visibility and
     * content, and chooses between the money-enough, shop-B and foot-link layouts. It ends by
     * reapplying the theme, which depends on the text and state set here.
     */
    override fun bindBookAndChapter(bookInfo: ReadPageBookInfo, chapterInfo: ReadPageChapterInfo) {
        val bookId = chapterInfo.bookId
        val previewPage = chapterInfo.previewPage
        if (bookId.isNullOrBlank() || previewPage == null) return
        this.bookInfo = bookInfo
        this.chapterInfo = chapterInfo
        chapterPreviewPage = previewPage


        // 购买方式如果以定价购买
        val hbIsFixedPriceBuy = chapterPreviewPage!!.isFixedPriceBuy
        // The fixed-price group shows only for a fixed-price page that also carries
        // fixedPriceBuyInfo. The original price is struck through by adding the flag to the
        // existing paint flags.
        if (hbIsFixedPriceBuy) {
            if (chapterPreviewPage?.fixedPriceBuyInfo != null) {
                findViewById<MaskFrameLayout>(R.id.fixedPriceGroupView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.fixedPriceHintView).text = chapterPreviewPage!!.fixedPriceBuyInfo!!.desc
                findViewById<TextView>(R.id.fixedPriceCoinView).text = chapterPreviewPage!!.fixedPriceBuyInfo!!.price
                findViewById<TextView>(R.id.fixedPriceOriCoinView).apply {
                    text = chapterPreviewPage!!.fixedPriceBuyInfo!!.originalPrice
                    paintFlags = this.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
            } else {
                findViewById<MaskFrameLayout>(R.id.fixedPriceGroupView).visibility = GONE
            }
        } else {
            findViewById<MaskFrameLayout>(R.id.fixedPriceGroupView).visibility = GONE
        }

        // 预览章节
        val hbIsLockCurrentChapter = chapterPreviewPage?.lockType == 1
        // The sneak preview appears only on a page that is not fixed-price and has lockType 1, and
        // only when its data is valid.
        if (hbIsFixedPriceBuy || !hbIsLockCurrentChapter) {
            findViewById<MaskFrameLayout>(R.id.sneakPreviewGroupView).visibility = GONE
        } else {
            if (chapterPreviewPage?.sneakPreview != null && chapterPreviewPage!!.sneakPreview!!.isValid) {
                findViewById<MaskFrameLayout>(R.id.sneakPreviewGroupView).visibility = VISIBLE
                val hintStr: String = chapterPreviewPage!!.sneakPreview!!.desc
                // The desc marks its link text with square brackets. For example, "Read [free
                // preview] now" gives link text "free preview" and shown text "Read free preview
                // now >", with the underline over characters 5 to 17 and the arrow image on the
                // final ">".
                val hbHintBttonTextStartIndex = hintStr.indexOf("[")
                val hbHintBttonTextEndIndex = hintStr.indexOf("]")
                if (hbHintBttonTextStartIndex != -1 && hbHintBttonTextEndIndex != -1) {
                    val hbHintBttonText =
                        hintStr.substring(startIndex = hbHintBttonTextStartIndex + 1, hbHintBttonTextEndIndex)
                    val hbHint = hintStr.replace("[", "").replace("]", "")
                    val spannableString = SpannableString("$hbHint >")
                    val start: Int = spannableString.indexOf(hbHintBttonText)

                    if (start != -1) {
                        val spanColor = Color.parseColor("#9f7d45")
                        spannableString.setSpan(
                            PayHintUnderlineSpan(spanColor),
                            start,
                            start + hbHintBttonText.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        findViewById<TextView>(R.id.sneakPreviewHintView)?.throttleClick({
                            if (chapterPreviewPage?.sneakPreview != null && !chapterPreviewPage!!.sneakPreview!!.ndAction.isNullOrBlank()) {
                                if (chapterPreviewPage!!.isFixedPriceBuy) {
                                    handleNdAction(chapterPreviewPage!!.sneakPreview!!.ndAction, 101)
                                } else {
                                    handleNdAction(chapterPreviewPage!!.sneakPreview!!.ndAction)
                                }
                            }
                        })
                        val drawable = resources.getDrawable(com.tormelin.ereader3.en.R.drawable.read_page_pay_hint_sneak_preview_arrow)
                        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                        // The arrow replaces the last character, the ">" appended above, drawn at
                        // the drawable's own size.
                        spannableString.setSpan(
                            VerticalImageSpan(drawable),
                            spannableString.length - 1,
                            spannableString.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        findViewById<TextView>(R.id.sneakPreviewHintView).text = spannableString
                        // Only this fully built link state turns on the extra exposure that
                        // refresh sends.
                        isAutoBuyNextChapter = true
                    } else {
                        findViewById<TextView>(R.id.sneakPreviewHintView).text = hbHint
                    }
                } else {
                    findViewById<TextView>(R.id.sneakPreviewHintView).text = hintStr
                }
                findViewById<ImageView>(R.id.sneakPreviewIconView).throttleClick({
                    if (chapterPreviewPage?.sneakPreview != null && !chapterPreviewPage!!.sneakPreview!!.detailDesc.isNullOrBlank()) {
                        LiveEventBus.get<String?>("readPagePayHintQuestionShowDetailDesc").post(
                            chapterPreviewPage!!.sneakPreview!!.detailDesc
                        )
                    }
                })
            } else {
                findViewById<MaskFrameLayout>(R.id.sneakPreviewGroupView).visibility = GONE
            }
        }

        //支持作者
        if (hbIsFixedPriceBuy || hbIsLockCurrentChapter) {
            // The support-author line shows only on pages that are neither fixed-price nor locked,
            // with a space added after its text.
            findViewById<TextView>(R.id.supportAuthorHintView).visibility = GONE
        } else {
            if (!chapterPreviewPage!!.previewInfo.supportAuthorStr.isNullOrBlank()) {
                findViewById<TextView>(R.id.supportAuthorHintView).visibility = VISIBLE
                findViewById<TextView>(R.id.supportAuthorHintView).text =
                    "${chapterPreviewPage!!.previewInfo.supportAuthorStr} "
            } else {
                findViewById<TextView>(R.id.supportAuthorHintView).visibility = GONE
            }
        }
        // 优惠券兑换入口
        if (chapterPreviewPage!!.chapterCouponInfo.enable) {
            // The coupon button posts the chapter read from the field at tap time, not the one
            // captured during this bind.
            findViewById<TextView>(R.id.unlockChapterByCouponBtn).visibility = VISIBLE
            findViewById<TextView>(R.id.unlockChapterByCouponBtn).text =
                chapterPreviewPage!!.chapterCouponInfo.btnStr
            findViewById<TextView>(R.id.unlockChapterByCouponBtn).throttleClick({
                LiveEventBus.get<ReadPageChapterInfo?>("readPageUnlockCurrentChapterByCoupon").post(
                    this@ReadPagePayHintBView.chapterInfo
                )
            })
        } else {
            findViewById<TextView>(R.id.unlockChapterByCouponBtn).visibility = GONE
        }

        // 看广告解锁
        if (chapterPreviewPage!!.chapterCouponInfo.enable || chapterPreviewPage?.previewAd == null || !chapterPreviewPage!!.previewAd!!.isAdValid()) {
            // An enabled coupon hides both ad entries. So does a missing or invalid ad. Otherwise
            // a normal ad shows the simple button, and any other type shows the task view.
            findViewById<LinearLayout>(R.id.watchVideoAdBtn).visibility = GONE
            findViewById<ReadPagePayHintWatchAdProgressView>(R.id.watchAdTaskBtn).visibility = GONE
        } else {
            // 普通看广告
            if (chapterPreviewPage!!.previewAd!!.isNormalWatchAdType()) {
                findViewById<ReadPagePayHintWatchAdProgressView>(R.id.watchAdTaskBtn).visibility = GONE
                findViewById<TextView>(R.id.watchVideoAdHintView).text =
                    chapterPreviewPage!!.previewAd!!.titleFirstLine
                findViewById<TextView>(R.id.watchVideoAdRemainingDaysView).text =
                    chapterPreviewPage!!.previewAd!!.titleSecondLine
                findViewById<LinearLayout>(R.id.watchVideoAdBtn).run {
                    visibility = View.VISIBLE
                    throttleClick({
                        LiveEventBus.get<ChapterPreviewAd>("readPagePayHintNormalWatchAdClick")
                            .post(chapterPreviewPage!!.previewAd!!)
                    })
                }
            } else {
                findViewById<LinearLayout>(R.id.watchVideoAdBtn).visibility = GONE
                findViewById<ReadPagePayHintWatchAdProgressView>(R.id.watchAdTaskBtn).run {
                    visibility = VISIBLE
                    throttleClick({
                        LiveEventBus.get<ChapterPreviewAd>("readPagePayHintWatchAdTaskClick")
                            .post(chapterPreviewPage!!.previewAd!!)
                    })
                }

                findViewById<TextView>(R.id.watchAdTaskHintView).run {
                    text = SpanUtil.highlightText(
                        chapterPreviewPage!!.previewAd!!.titleFirstLine,
                        Color.parseColor("#f450a1")
                    )
                }
                val watchAdTaskIconViewId = R.id.watchAdTaskIconView
                // For a multi-episode task, the progress bar is rebuilt from scratch. Segments up
                // to currentWatchNum use the first colour and the rest the second. For example, 2
                // of 5 fills two of five segments and shows "( 2/5 )".
                if (chapterPreviewPage!!.previewAd!!.isWatchAdTaskTypeMulti()) {// 多集看广告任务即一组多集任务
                    findViewById<ImageView>(watchAdTaskIconViewId).setImageResource(com.tormelin.ereader3.en.R.drawable.read_page_pay_hint_watch_ad_task_icon)
                    findViewById<LinearLayout>(R.id.watchAdTaskSubGroupView).visibility = VISIBLE
                    findViewById<FlexboxLayout>(R.id.watchAdTaskProgressView).removeAllViews()

                    for (i in 0 until chapterPreviewPage!!.previewAd!!.maxWatchNum) {
                        val progressItemView =
                            LayoutInflater.from(context)
                                .inflate(
                                    com.tormelin.ereader3.en.R.layout.read_page_pay_hint_watch_ad_task_progress_item,
                                    findViewById<FlexboxLayout>(R.id.watchAdTaskProgressView),
                                    false
                                )
                        if (i < chapterPreviewPage!!.previewAd!!.currentWatchNum) {
                            progressItemView.setBackgroundColor(Color.parseColor("#f450a1"))
                        } else {
                            progressItemView.setBackgroundColor(Color.parseColor("#d0b9c6"))
                        }
                        findViewById<FlexboxLayout>(R.id.watchAdTaskProgressView).addView(
                            progressItemView
                        )
                    }
                    findViewById<TextView>(R.id.watchAdTaskNumView).run {
                        text = SpanUtil.highlightText(
                            "( ${chapterPreviewPage!!.previewAd!!.currentWatchNum}/${chapterPreviewPage!!.previewAd!!.maxWatchNum} )",
                            Color.parseColor("#f450a1"),
                            listOf(0)
                        )
                    }
                } else {
                    //单集看广告任务
                    findViewById<ReadPagePayHintWatchAdProgressView>(R.id.watchAdTaskBtn).initProgressViews()
                    findViewById<ImageView>(watchAdTaskIconViewId).setImageResource(com.tormelin.ereader3.en.R.drawable.read_page_pay_hint_watch_ad_task_star)
                    findViewById<LinearLayout>(R.id.watchAdTaskSubGroupView).visibility = GONE
                    findViewById<FlexboxLayout>(R.id.watchAdTaskProgressView).removeAllViews()
                }
            }
        }

        // A blank server message falls back to the built-in unlock hint string.
        if (chapterPreviewPage?.message.isNullOrBlank()) {
            findViewById<TextView>(R.id.unlockHintView).text =
                resources.getString(com.tormelin.ereader3.en.R.string.read_page_unlock_current_chapter_hint)
        } else {
            findViewById<TextView>(R.id.unlockHintView).text = chapterPreviewPage?.message
        }

        // 设置书币数量
        findViewById<TextView>(R.id.coinView).text =
            chapterPreviewPage?.money.toString()
        findViewById<TextView>(R.id.giftView).text = chapterPreviewPage?.giftMoney.toString()
        findViewById<FrameLayout>(R.id.refreshBtn).throttleClick(RefreshPreviewChapterClickListener)

        // A newbie page always shows the pay button as "continue" and shows the options row, with
        // each tip shown only when it has text.
        if (chapterPreviewPage?.isNewbieStatus == true) { // 新手解锁
            findViewById<FrameLayout>(R.id.payBtnGroupView).visibility = VISIBLE
            findViewById<TextView>(R.id.payBtn).setText(com.tormelin.ereader3.en.R.string.continue_read)
            if (chapterPreviewPage?.previewInfo?.chargeTip.isNullOrBlank()) {
                findViewById<TextView>(R.id.payBtnTipView).visibility = GONE
            } else {
                findViewById<TextView>(R.id.payBtnTipView).visibility = VISIBLE
                findViewById<TextView>(R.id.payBtnTipView).text =
                    chapterPreviewPage?.previewInfo?.chargeTip
            }
            findViewById<LinearLayout>(R.id.payOptionsGroupView).visibility = VISIBLE
            if (chapterPreviewPage?.previewInfo?.chargeTip2.isNullOrBlank()) {
                findViewById<TextView>(R.id.payOptionsBtnTipView).visibility = GONE
            } else {
                findViewById<TextView>(R.id.payOptionsBtnTipView).visibility = VISIBLE
                findViewById<TextView>(R.id.payOptionsBtnTipView).text =
                    chapterPreviewPage?.previewInfo?.chargeTip2
            }
        } else {
            if (chapterPreviewPage?.isMoneyEnough == true) {
                findViewById<TextView>(R.id.payBtn).setText(com.tormelin.ereader3.en.R.string.unlock_current_chapter)
                findViewById<TextView>(R.id.payBtnTipView).visibility = GONE
                findViewById<LinearLayout>(R.id.payOptionsGroupView).visibility = GONE
            } else if (coinShopBUser) {
                // Shop-B users with short coins get neither the pay button nor the options row;
                // the shop sections below take their place.
                findViewById<FrameLayout>(R.id.payBtnGroupView).visibility = GONE
                findViewById<LinearLayout>(R.id.payOptionsGroupView).visibility = GONE
            } else {
                findViewById<FrameLayout>(R.id.payBtnGroupView).visibility = VISIBLE
                // A blank chargeDesc falls back to the formatted cost string with chargeMoney.
                findViewById<TextView>(R.id.payBtn).text =
                    if (chapterPreviewPage?.previewInfo?.chargeDesc.isNullOrEmpty()) {
                        AppBizUtils.getFormattedString(
                            resources,
                            com.tormelin.ereader3.en.R.string.read_page_pay_cost,
                            chapterPreviewPage?.previewInfo?.chargeMoney.toString()
                        )
                    } else {
                        chapterPreviewPage?.previewInfo?.chargeDesc
                    }
                if (chapterPreviewPage?.previewInfo?.chargeTip.isNullOrBlank()) {
                    findViewById<TextView>(R.id.payBtnTipView).visibility = GONE
                } else {
                    findViewById<TextView>(R.id.payBtnTipView).visibility = VISIBLE
                    findViewById<TextView>(R.id.payBtnTipView).text =
                        chapterPreviewPage?.previewInfo?.chargeTip
                }
                findViewById<LinearLayout>(R.id.payOptionsGroupView).visibility = VISIBLE
                if (chapterPreviewPage?.previewInfo?.chargeTip2.isNullOrBlank()) {
                    findViewById<TextView>(R.id.payOptionsBtnTipView).visibility = GONE
                } else {
                    findViewById<TextView>(R.id.payOptionsBtnTipView).visibility = VISIBLE
                    findViewById<TextView>(R.id.payOptionsBtnTipView).text =
                        chapterPreviewPage?.previewInfo?.chargeTip2
                }
            }
        }
        // The charge URL rides on the button's tag. The click reads it only when the page is not
        // newbie and coins are short.
        findViewById<TextView>(R.id.payBtn).apply {
            tag = chapterPreviewPage?.previewInfo?.chargeUrl
            throttleClick({
                if (chapterPreviewPage?.isNewbieStatus == true) {// 新手解锁
                    LiveEventBus.get<ReadPageChapterInfo?>("readPageNewbieUnlockCurrentChapter")
                        .post(this@ReadPagePayHintBView.chapterInfo)
                } else {
                    if (chapterPreviewPage?.isMoneyEnough == true) {
                        LiveEventBus.get<ReadPageChapterInfo?>("readPageUnlockCurrentChapter")
                            .post(this@ReadPagePayHintBView.chapterInfo)
                    } else {
                        // A blank URL opens the recharge center. A null tag makes the String cast
                        // throw, and the catch opens the recharge center too.
                        try {
                            val ndAction = (this.tag as String)
                            if (ndAction.isBlank()) {
                                LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter")
                                    .post(
                                        Unit
                                    )
                            } else {
                                if (chapterPreviewPage!!.isFixedPriceBuy) {
                                    this@ReadPagePayHintBView.handleNdAction(ndAction, 101)
                                } else {
                                    this@ReadPagePayHintBView.handleNdAction(ndAction)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            LiveEventBus.get<Unit>(
                                "readPagePayHintOpenRechargeCenter"
                            ).post(
                                Unit
                            )
                        }

                    }
                }

            })
        }

        // The whole options row opens the recharge center through a shared listener.
        findViewById<LinearLayout>(R.id.payOptionsGroupView).throttleClick(OpenRechargeCenterClickListener)

        // Reset to hidden on each bind. It is shown again only by the branches below that leave
        // the panel without a shop or bulk buy area.
        val placeholderWhenMoneyEnoughAndNoBulkBuyView = findViewById<View>(R.id.placeholderWhenMoneyEnoughAndNoBulkBuyView)
        placeholderWhenMoneyEnoughAndNoBulkBuyView.visibility = View.GONE

        // 书币充足状态
        if (chapterPreviewPage?.isMoneyEnough == true) {
            // With enough coins every shop section is hidden, and bulk buy offers take their place
            // when any exist.
            findViewById<LinearLayout>(R.id.paymentGroupView).visibility = View.GONE
            findViewById<LinearLayout>(R.id.footLinkGroupView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.coinShopRecycleView).visibility = View.GONE
            findViewById<FrameLayout>(R.id.dailyCoinsBundleGroupView).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.svipCardGroupView).visibility = View.GONE

            if (chapterPreviewPage!!.discountInfoList.isNotEmpty()) {
                hasBulkBuy = true
                findViewById<LinearLayout>(R.id.bulkBuyGroupView).visibility = View.VISIBLE
                // The auto bulk buy row is shown here only for unlocked, non-fixed-price pages.
                // setupBulkBuy then calls updateAutoBulkBuyView, which can hide it again by
                // status.
                if (!hbIsLockCurrentChapter && chapterPreviewPage?.isFixedPriceBuy != true) {
                    findViewById<LinearLayout>(R.id.autoBulkBuyGroupView).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.autoBulkBuyGroupView).visibility = View.GONE
                }

                setupBulkBuy()
            } else {
                hasBulkBuy = false
                findViewById<LinearLayout>(R.id.bulkBuyGroupView).visibility = View.GONE
                placeholderWhenMoneyEnoughAndNoBulkBuyView.visibility = View.VISIBLE
            }

        } else {
            hasBulkBuy = false
            findViewById<LinearLayout>(R.id.bulkBuyGroupView).visibility = View.GONE

            // 书币不足
            if (coinShopBUser) {// BUser
                // Shop-B users with short coins never see foot links. Without shop info they get
                // the placeholder; with it, the shop is built in the order the fields require.
                findViewById<LinearLayout>(R.id.footLinkGroupView).visibility = View.GONE
                if (chapterPreviewPage?.previewInfo?.newShopInfo == null) {
                    findViewById<LinearLayout>(R.id.paymentGroupView).visibility = View.GONE
                    hasPaymentSelected = false
                    findViewById<RecyclerView>(R.id.coinShopRecycleView).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.dailyCoinsBundleGroupView).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.svipCardGroupView).visibility = View.GONE

                    placeholderWhenMoneyEnoughAndNoBulkBuyView.visibility = View.VISIBLE
                } else {
                    setupPaymentView()
                    refreshShopData()
                    setupDailyCoinsBundle()
                    setupSVIPCardView()
                    setupCoinShop()
                }
            } else {// 非BUser
                // Other users with short coins see no shop, only the foot links or, when there are
                // none, the placeholder.
                findViewById<LinearLayout>(R.id.paymentGroupView).visibility = View.GONE
                hasPaymentSelected = false
                findViewById<RecyclerView>(R.id.coinShopRecycleView).visibility = View.GONE
                findViewById<FrameLayout>(R.id.dailyCoinsBundleGroupView).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.svipCardGroupView).visibility = View.GONE
                if (chapterPreviewPage?.previewInfo?.footLinkList?.size == 0) {
                    findViewById<LinearLayout>(R.id.footLinkGroupView).visibility = View.GONE
                    placeholderWhenMoneyEnoughAndNoBulkBuyView.visibility = View.VISIBLE
                } else {
                    setupFootLink()
                }
            }
        }

        // Auto-buying the next chapter is offered, and pre-checked, only for unlocked,
        // non-fixed-price pages. shouldShowHint reads this checkbox.
        if (!hbIsLockCurrentChapter) {// 非章节权限锁定
            if (chapterPreviewPage?.isFixedPriceBuy != true) {
                findViewById<ImageView>(R.id.autoBuyNextChapterView).isSelected = true
                findViewById<LinearLayout>(R.id.autoBuyNextChapterGroupView).visibility =
                    VISIBLE
            } else {
                findViewById<ImageView>(R.id.autoBuyNextChapterView).isSelected = false
                findViewById<LinearLayout>(R.id.autoBuyNextChapterGroupView).visibility =
                    GONE
            }
        } else {
            findViewById<ImageView>(R.id.autoBuyNextChapterView).isSelected = false
            findViewById<LinearLayout>(R.id.autoBuyNextChapterGroupView).visibility = GONE
        }
        findViewById<LinearLayout>(R.id.autoBuyNextChapterGroupView).setOnClickListener {
            findViewById<ImageView>(R.id.autoBuyNextChapterView).isSelected =
                !findViewById<ImageView>(R.id.autoBuyNextChapterView).isSelected
        }
        // The theme is applied again because initView restyles content set in this bind, such as
        // the remaining-days text and the unlock hint colour that depends on newbie status.
        initView()
    }

    /**
     * Applies day or night colours, drawables and masks from mReadBookControl. Text colours come
     * from the reader's text colour at 60% alpha for main text and 38% for hints. It runs at
     * construction, at the end of each bind and from refreshTheme. The SVIP tip and countdown
     * masks are set in setupSVIPCardView, not here.
     */
    override fun initView() {
        val mainAlphaColor = CommonUtil.colorWithAlpha(mReadBookControl.textColor, 0.6f)
        val hintAlphaColor = CommonUtil.colorWithAlpha(mReadBookControl.textColor, 0.38f)

        if(mReadBookControl.isNight){
            findViewById<View>(R.id.fixedPriceMaskView).visibility = View.VISIBLE
        }else{
            findViewById<View>(R.id.fixedPriceMaskView).visibility = View.GONE
        }

        if(mReadBookControl.isNight){
            findViewById<View>(R.id.sneakPreviewMaskView).visibility = View.VISIBLE
        }else{
            findViewById<View>(R.id.sneakPreviewMaskView).visibility = View.GONE
        }

        //支持作者
        findViewById<TextView>(R.id.supportAuthorHintView).setTextColor(mainAlphaColor)
        if(mReadBookControl.isNight){
            findViewById<TextView>(R.id.supportAuthorHintView).setCompoundDrawablesWithIntrinsicBounds(EnR.drawable.read_page_pay_hint_support_author_left_night_icon,0,EnR.drawable.read_page_pay_hint_support_author_right_night_icon,0)
        }else{
            findViewById<TextView>(R.id.supportAuthorHintView).setCompoundDrawablesWithIntrinsicBounds(EnR.drawable.read_page_pay_hint_support_author_left_icon,0,EnR.drawable.read_page_pay_hint_support_author_right_icon,0)
        }

        //余额
        if(chapterPreviewPage?.isNewbieStatus == true){
            // Newbie pages give the unlock hint the primary colour; all others use the reader's
            // text colour.
            if(mReadBookControl.isNight){
                findViewById<TextView>(R.id.unlockHintView).setTextColor(resources.getColor(EnR.color.main_primary_night_color))
            }else{
                findViewById<TextView>(R.id.unlockHintView).setTextColor(resources.getColor(EnR.color.main_primary_color))
            }
        }else{
            findViewById<TextView>(R.id.unlockHintView).setTextColor(mReadBookControl.textColor)
        }
        findViewById<TextView>(R.id.balanceHintView).setTextColor(mainAlphaColor)
        findViewById<TextView>(R.id.coinView).setTextColor(mReadBookControl.textColor)
        findViewById<View>(R.id.balanceDividerView).setBackgroundColor(mReadBookControl.textColor)
        // The divider's alpha is set to 128 out of 255 after its colour, so the background already
        // exists when it is changed.
        findViewById<View>(R.id.balanceDividerView).background.alpha = 128
        findViewById<TextView>(R.id.giftView).setTextColor(mReadBookControl.textColor)
        if(mReadBookControl.isNight){
            findViewById<TextView>(R.id.coinView).setCompoundDrawablesWithIntrinsicBounds(0,0,EnR.drawable.read_page_pay_hint_balance_coin_night_icon,0)
            findViewById<TextView>(R.id.giftView).setCompoundDrawablesWithIntrinsicBounds(0,0,EnR.drawable.read_page_pay_hint_balance_gift_night_icon,0)
        }else{
            findViewById<TextView>(R.id.coinView).setCompoundDrawablesWithIntrinsicBounds(0,0,EnR.drawable.read_page_pay_hint_balance_coin_icon,0)
            findViewById<TextView>(R.id.giftView).setCompoundDrawablesWithIntrinsicBounds(0,0,EnR.drawable.read_page_pay_hint_balance_gift_icon,0)
        }

        //刷新
        if(mReadBookControl.isNight){
            findViewById<ImageView>(R.id.refreshIconView).setImageResource(EnR.drawable.read_page_pay_hint_refresh_night)
        }else{
            findViewById<ImageView>(R.id.refreshIconView).setImageResource(EnR.drawable.read_page_pay_hint_refresh)
        }

        //看广告解锁
        if(mReadBookControl.isNight){
            findViewById<LinearLayout>(R.id.watchVideoAdBtn).setBackgroundResource(EnR.drawable.read_page_pay_hint_watch_video_ad_btn_bg_night)
            findViewById<ImageView>(R.id.watchVideoAdIconView).setImageResource(EnR.drawable.read_page_pay_hint_watch_video_ad_night_icon)
            findViewById<TextView>(R.id.watchVideoAdHintView).setTextColor(Color.parseColor("#a25b14"))
            findViewById<TextView>(R.id.watchVideoAdRemainingDaysView).setTextColor(Color.parseColor("#615c5f"))
            // The highlight is applied to whatever text the view already holds, so it takes effect
            // only after a bind has filled that text.
            findViewById<TextView>(R.id.watchVideoAdRemainingDaysView).setText(SpanUtil.highlightText(findViewById<TextView>(R.id.watchVideoAdRemainingDaysView).text,Color.parseColor("#8c1e55")))
            findViewById<View>(R.id.watchAdTaskMaskView).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.watchVideoAdBtn).setBackgroundResource(EnR.drawable.read_page_pay_hint_watch_video_ad_btn_bg)
            findViewById<ImageView>(R.id.watchVideoAdIconView).setImageResource(EnR.drawable.read_page_pay_hint_watch_video_ad_icon)
            findViewById<TextView>(R.id.watchVideoAdHintView).setTextColor(Color.parseColor("#d98f45"))
            findViewById<TextView>(R.id.watchVideoAdRemainingDaysView).setTextColor(Color.parseColor("#a29a9e"))
            findViewById<TextView>(R.id.watchVideoAdRemainingDaysView).setText(SpanUtil.highlightText(findViewById<TextView>(R.id.watchVideoAdRemainingDaysView).text,Color.parseColor("#e56db0")))
            findViewById<View>(R.id.watchAdTaskMaskView).visibility = View.GONE
        }

        //优惠券
        if(mReadBookControl.isNight){
            findViewById<TextView>(R.id.unlockChapterByCouponBtn).setBackgroundResource(EnR.drawable.read_page_pay_hint_coupon_unlock_btn_night_bg)
            findViewById<TextView>(R.id.unlockChapterByCouponBtn).setTextColor(Color.parseColor("#89416a"))
        }else{
            findViewById<TextView>(R.id.unlockChapterByCouponBtn).setBackgroundResource(EnR.drawable.read_page_pay_hint_coupon_unlock_btn_bg)
            findViewById<TextView>(R.id.unlockChapterByCouponBtn).setTextColor(Color.parseColor("#e56db0"))
        }

        //充值
        if(mReadBookControl.isNight){
            findViewById<LinearLayout>(R.id.payment1View).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_item_night_bg)
            findViewById<ImageView>(R.id.payment1SelectView).setImageResource(EnR.drawable.read_page_pay_hint_radiobox_night_bg)
            findViewById<ImageView>(R.id.payment1IconView).alpha = 0.5f
            findViewById<TextView>(R.id.payment1BonusView).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_bonus_night_bg)
            findViewById<TextView>(R.id.payment1BonusView).setTextColor(Color.parseColor("#a31a27"))
            findViewById<LinearLayout>(R.id.payment2View).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_item_night_bg)
            findViewById<ImageView>(R.id.payment2SelectView).setImageResource(EnR.drawable.read_page_pay_hint_radiobox_night_bg)
            findViewById<ImageView>(R.id.payment2IconView).alpha = 0.5f
            findViewById<TextView>(R.id.payment2BonusView).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_bonus_night_bg)
            findViewById<TextView>(R.id.payment2BonusView).setTextColor(Color.parseColor("#a31a27"))
            findViewById<LinearLayout>(R.id.payment3View).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_item_night_bg)
            findViewById<ImageView>(R.id.payment3SelectView).setImageResource(EnR.drawable.read_page_pay_hint_radiobox_night_bg)
            findViewById<ImageView>(R.id.payment3IconView).alpha = 0.5f
            findViewById<TextView>(R.id.payment3BonusView).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_bonus_night_bg)
            findViewById<TextView>(R.id.payment3BonusView).setTextColor(Color.parseColor("#a31a27"))
        }else{
            findViewById<LinearLayout>(R.id.payment1View).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_item_bg)
            findViewById<ImageView>(R.id.payment1SelectView).setImageResource(EnR.drawable.read_page_pay_hint_radiobox_bg)
            findViewById<ImageView>(R.id.payment1IconView).alpha = 1f
            findViewById<TextView>(R.id.payment1BonusView).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_bonus_bg)
            findViewById<TextView>(R.id.payment1BonusView).setTextColor(Color.parseColor("#ff2e43"))
            findViewById<LinearLayout>(R.id.payment2View).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_item_bg)
            findViewById<ImageView>(R.id.payment2SelectView).setImageResource(EnR.drawable.read_page_pay_hint_radiobox_bg)
            findViewById<ImageView>(R.id.payment2IconView).alpha = 1f
            findViewById<TextView>(R.id.payment2BonusView).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_bonus_bg)
            findViewById<TextView>(R.id.payment2BonusView).setTextColor(Color.parseColor("#ff2e43"))
            findViewById<LinearLayout>(R.id.payment3View).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_item_bg)
            findViewById<ImageView>(R.id.payment3SelectView).setImageResource(EnR.drawable.read_page_pay_hint_radiobox_bg)
            findViewById<ImageView>(R.id.payment3IconView).alpha = 1f
            findViewById<TextView>(R.id.payment3BonusView).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_bonus_bg)
            findViewById<TextView>(R.id.payment3BonusView).setTextColor(Color.parseColor("#ff2e43"))
        }

        //按钮
        if(mReadBookControl.isNight){
            findViewById<TextView>(R.id.payBtn).setBackgroundResource(EnR.drawable.read_page_pay_hint_buy_btn_night_bg)
            findViewById<TextView>(R.id.payBtn).setTextColor(Color.parseColor("#c3aead"))
            findViewById<TextView>(R.id.payBtnTipView).setBackgroundResource(EnR.drawable.read_page_pay_hint_pay_btn_tip_night_bg)
            findViewById<TextView>(R.id.payBtnTipView).setTextColor(Color.parseColor("#a1a1a1"))
        }else{
            findViewById<TextView>(R.id.payBtn).setBackgroundResource(EnR.drawable.read_page_pay_hint_buy_btn_bg)
            findViewById<TextView>(R.id.payBtn).setTextColor(context.resources.getColor(EnR.color.white))
            findViewById<TextView>(R.id.payBtnTipView).setBackgroundResource(EnR.drawable.read_page_pay_hint_pay_btn_tip_bg)
            findViewById<TextView>(R.id.payBtnTipView).setTextColor(context.resources.getColor(EnR.color.white))
        }
        findViewById<TextView>(R.id.payOptionsBtn).setTextColor(mainAlphaColor)
        if(mReadBookControl.isNight){
            findViewById<TextView>(R.id.payOptionsBtnTipView).setBackgroundResource(EnR.drawable.read_page_pay_hint_pay_btn_tip_night_bg)
            findViewById<TextView>(R.id.payOptionsBtnTipView).setTextColor(Color.parseColor("#a1a1a1"))
        }else{
            findViewById<TextView>(R.id.payOptionsBtnTipView).setBackgroundResource(EnR.drawable.read_page_pay_hint_pay_btn_tip_bg)
            findViewById<TextView>(R.id.payOptionsBtnTipView).setTextColor(context.resources.getColor(EnR.color.white))
        }

        //链接
        findViewById<TextView>(R.id.footLink1Btn).setTextColor(mainAlphaColor)
        findViewById<TextView>(R.id.footLink2Btn).setTextColor(mainAlphaColor)
        findViewById<TextView>(R.id.footLink3Btn).setTextColor(mainAlphaColor)
        if(mReadBookControl.isNight){
            findViewById<TextView>(R.id.footLink1Btn).setBackgroundResource(EnR.drawable.read_page_pay_hint_link_btn_night_bg)
            findViewById<TextView>(R.id.footLink2Btn).setBackgroundResource(EnR.drawable.read_page_pay_hint_link_btn_night_bg)
            findViewById<TextView>(R.id.footLink3Btn).setBackgroundResource(EnR.drawable.read_page_pay_hint_link_btn_night_bg)
        }else{
            findViewById<TextView>(R.id.footLink1Btn).setBackgroundResource(EnR.drawable.read_page_pay_hint_link_btn_bg)
            findViewById<TextView>(R.id.footLink2Btn).setBackgroundResource(EnR.drawable.read_page_pay_hint_link_btn_bg)
            findViewById<TextView>(R.id.footLink3Btn).setBackgroundResource(EnR.drawable.read_page_pay_hint_link_btn_bg)
        }


        //前往金币商店
        if(mReadBookControl.isNight){
            // The footer button exists only after setupCoinShop has built a footer; before that
            // these calls do nothing.
            autoBuyCheckView?.setBackgroundResource(EnR.drawable.read_page_pay_hint_recharge_goto_coin_shop_night_bg)
            autoBuyCheckView?.setImageResource(EnR.drawable.read_page_pay_hint_recharge_goto_coin_shop_arrow_night_icon)
        }else{
            autoBuyCheckView?.setBackgroundResource(EnR.drawable.read_page_pay_hint_coin_shop_goto_b_bg)
            autoBuyCheckView?.setImageResource(EnR.drawable.read_page_pay_hint_coin_shop_goto_arrow_icon)
        }

        //每日金币礼包遮罩
        if(mReadBookControl.isNight){
            findViewById<View>(R.id.dailyCoinsBundleMaskView).setBackgroundColor(Color.parseColor("#66000000"))
        }else{
            findViewById<View>(R.id.dailyCoinsBundleMaskView).setBackgroundColor(Color.parseColor("#00000000"))
        }


        //下一章自动购买
        findViewById<View>(R.id.dividerBulkBuyView).setBackgroundColor(CommonUtil.colorWithAlpha(mReadBookControl.textColor, 0.2f))
        findViewById<TextView>(R.id.bulkBuyHintView).setTextColor(hintAlphaColor)
        if(mReadBookControl.isNight){
            findViewById<ImageView>(R.id.autoBuyNextChapterView).setImageResource(EnR.drawable.read_page_pay_hint_checkbox_night_bg)
        }else{
            findViewById<ImageView>(R.id.autoBuyNextChapterView).setImageResource(EnR.drawable.read_page_pay_hint_checkbox_bg)
        }
        findViewById<TextView>(R.id.autoBuyNextChapterHintView).setTextColor(hintAlphaColor)
        if(mReadBookControl.isNight){
            findViewById<ImageView>(R.id.autoBulkBuyCheckboxView).setImageResource(EnR.drawable.read_page_pay_hint_checkbox_night_bg)
        }else{
            findViewById<ImageView>(R.id.autoBulkBuyCheckboxView).setImageResource(EnR.drawable.read_page_pay_hint_checkbox_bg)
        }
        findViewById<TextView>(R.id.autoBulkBuyHintView).setTextColor(hintAlphaColor)


        // The SVIP card mask follows night mode alone, whatever the card's state.
        if(mReadBookControl.isNight){
            visible(findViewById<View>(R.id.svipCardMaskView))
        }else{
            gone(findViewById<View>(R.id.svipCardMaskView))
        }
    }

    /**
     * Backs findCachedViewById. It is assigned after the init block runs, so it is not usable
     * during construction.
     */
    var viewCache2: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Stops the SVIP countdown and detaches the listeners and the pager adapter, so pending
     * callbacks do not post for a panel that is being recycled. The next setupDailyCoinsBundle or
     * setupCoinShop attaches them again.
     */
    override fun onRecycle() {
        (findCachedViewById(R.id.svipCardCountdownView) as SimpleCountdownView).stopCountdown()
        mDailyCoinsBundleAdapter.setCardActionListener(null)
        (findCachedViewById(R.id.dailyCoinsBundleViewPager) as ViewPager2).adapter = null
        (findCachedViewById(R.id.coinShopRecycleView) as RecyclerView).removeOnScrollListener(
            mCoinRecyclerViewScrollListener
        )
        mReadPageHintRechargeCoinAdapter.setCountdownCallback(null)
    }

    /**
     * Reports whether the auto-buy-next-chapter checkbox is checked. bindBookAndChapter sets it
     * and the user can flip it.
     */
    override fun shouldShowHint(): Boolean {
        return (findCachedViewById(R.id.autoBuyNextChapterView) as ImageView).isSelected
    }

    fun refreshTheme() {
        initView()
    }

    fun onPageHidden() {
    }

    /**
     * Never consumes move events.
     */
    override fun onMove(x: Float, y: Float, motionEvent: MotionEvent): Boolean {
        return false
    }

    /**
     * Lists the views that take taps, plus the coin-shop footer button when it exists. The casts
     * assume each ID is in the inflated layout.
     */
    override fun getClickableView(): ArrayList<View> {
        val clickableViewList = arrayListOf<View>(
            findCachedViewById(R.id.refreshBtn) as FrameLayout,
            findCachedViewById(R.id.unlockChapterByCouponBtn) as TextView,
            findCachedViewById(R.id.watchVideoAdBtn) as LinearLayout,
            findCachedViewById(R.id.watchAdTaskBtn) as ReadPagePayHintWatchAdProgressView,
            findCachedViewById(R.id.payment1View) as LinearLayout,
            findCachedViewById(R.id.payment2View) as LinearLayout,
            findCachedViewById(R.id.payment3View) as LinearLayout,
            findCachedViewById(R.id.payBtn) as TextView,
            findCachedViewById(R.id.payOptionsGroupView) as LinearLayout,
            findCachedViewById(R.id.footLink1Btn) as TextView,
            findCachedViewById(R.id.footLink2Btn) as TextView,
            findCachedViewById(R.id.footLink3Btn) as TextView,
            findCachedViewById(R.id.autoBuyNextChapterGroupView) as LinearLayout,
            findCachedViewById(R.id.autoBulkBuyGroupView) as LinearLayout,
        ).apply { autoBuyCheckView?.let { add(it) }}
        // Only the bulk buy rows currently laid out by the RecyclerView are added, and only when
        // the last bind showed bulk buy.
        if (hasBulkBuy) {
            val recyclerView = findCachedViewById(R.id.bulkBuyRecyclerView) as RecyclerView
            for (i in 0 until recyclerView.childCount) {
                recyclerView.getChildAt(i)?.let { clickableViewList.add(it) }
            }
        }
        return clickableViewList
    }

    /**
     * Called when the panel is shown. It allows bundle page reports from now on, then sends
     * exposure for the ad entry, the money state, the SVIP card, the bundle, the coin shop and the
     * sneak preview link. Finally it starts the SVIP countdown and redraws both shop adapters.
     */
    override fun refresh() {
        var serial = 1
        isDailyCoinsBundleShown = true

        val previewAd = chapterPreviewPage!!.previewAd
        if (previewAd != null && previewAd.isAdValid()) {
            // The serial encodes the ad type: a normal ad gives 2, a multi task keeps 1, a point
            // task gives 3, and any other type gives 0.
            if (previewAd.isNormalWatchAdType()) {
                serial = 2
            } else {
                if (previewAd.isWatchAdTaskTypeMulti()) {
                    // multi-task ads keep serial 1
                } else if (previewAd.isWatchAdTaskTypePoint()) {
                    serial = 3
                } else {
                    serial = 0
                }
            }

            val map = HashMap<String, Any?>()
            map["position"] = 50330000L
            map["modulename"] = "rewardAd"
            map["type"] = 6
            map["serial"] = serial
            SensorsDataHelper.reportCDExposure(map)

            AdMobAdsUtils.logAdEvent(
                "admob_enter_scene",
                "07",
                "screen_half_reward"
            )
        }

        // The money-enough and short-coin cases use different positions, and only the short-coin
        // case sends the user group as source.
        if (chapterPreviewPage!!.isMoneyEnough) {
            val map = HashMap<String, Any?>()
            map["position"] = 50250000L
            map["modulename"] = "阅读半屏页"
            map["bookname"] = bookInfo!!.name
            map["bookid"] = bookInfo!!.id
            map["chapterid"] = chapterInfo!!.chapter.id
            map["moduleid"] = UserManager.userGroupType
            SensorsDataHelper.reportCDExposure(map)
        } else {
            val map = HashMap<String, Any?>()
            map["position"] = 50270000L
            map["modulename"] = "阅读半屏页"
            map["bookname"] = bookInfo!!.name
            map["bookid"] = bookInfo!!.id
            map["chapterid"] = chapterInfo!!.chapter.id
            map["moduleid"] = UserManager.userGroupType
            map["source"] = chapterPreviewPage!!.userGroup
            SensorsDataHelper.reportCDExposure(map)
        }

        reportSvipCardExposure()
        reportDailyCoinsBundleExposure()
        reportCoinShopExposure()

        if (isAutoBuyNextChapter) {
            SensorsDataHelper.reportCDExposure(50400000L)
        }

        // Cost keys are collected after layout, through a post, so visible positions are measured
        // correctly.
        postVisibleExposure()

        // The live countdown starts here rather than in setup, so it runs only once the panel is
        // shown.
        refreshSVIPCardCountdown()

        mReadPageHintRechargeCoinAdapter.notifyDataSetChanged()

        mDailyCoinsBundleAdapter.notifyDataSetChanged()
    }

    /**
     * The post runs the collection after the current layout pass, when visible positions are
     * valid.
     */
    fun postVisibleExposure() {
        post { reportRechargeItemExpose() }
    }

    // Looks a child view up once and keeps it for later calls.
    fun findCachedViewById(id: Int): View? {
        var view = viewCache2[id]
        // A missing view is not cached, so an ID that is absent is looked up again on every call.
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache2[id] = view
            }
        }
        return view
    }

    override fun onPress() {}

    override fun onRelease() {}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
