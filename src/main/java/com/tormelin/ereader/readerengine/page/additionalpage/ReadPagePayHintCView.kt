/*
 * Builds and styles the paid-chapter prompt shown on a locked chapter. It has a fixed frame with
 * the balance, a refresh icon and an auto-bulk-buy toggle, plus a column of purchase areas that is
 * rebuilt for each chapter. The constructor inflates and styles the frame. bindBookAndChapter then
 * stores the book, chapter and preview page, empties the column, and adds one area per entry of
 * the preview page's item list, chosen by the entry's style number. Each setup method inflates its
 * own layout and keeps the views it needs in fields, so initView, called after the areas are
 * added, can recolor them for day or night mode. reportExposure also uses those fields to tell
 * which areas exist, while taps go to listener objects, LiveEventBus channels and
 * SensorsDataHelper click reports.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader3.en.R
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.widget.CommonGridSpaceItemDecoration
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.core.widget.VerticalImageSpan
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.model.ChapterPreviewAd
import com.tormelin.ereader.model.ChapterPreviewCouponInfo
import com.tormelin.ereader.model.ChapterPreviewNewHalfScreenItemBtn
import com.tormelin.ereader.model.ChapterPreviewNewHalfStatusInfo
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.ChapterPreviewSneakPreview
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.ui.adapter.ReadPagePayHintCBulkBuyListAdapter
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader.widget.MaskFrameLayout
import com.tormelin.ereader.widget.bindItemClick
import com.google.android.flexbox.FlexboxLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * Needs only a Context. All chapter data arrives later through bindBookAndChapter, so until the
 * first successful bind only the fixed frame is on screen, with whatever its layout holds.
 */
class ReadPagePayHintCView(
    context: Context
) : ReadPagePayHintBaseView(context) {
    /**
     * Holds views found by findViewCached, keyed by id. It is cleared on each bind because the
     * area views are inflated anew, and an entry kept from an earlier bind would point at a view
     * that is no longer in the column.
     */
    private val viewCache3 = mutableMapOf<Int, View?>()
    /**
     * The lateinit views here and further down belong to the fixed frame: initLayout looks them up
     * once during construction. The nullable fields belong to the per-chapter areas and stay null
     * until the matching setup method runs.
     */
    private lateinit var thankYouView: TextView
    private lateinit var contentGroupView: LinearLayout
    /**
     * Set by setupAutoBuyNextChapterArea and reset to null at the start of each bind.
     * reportExposure reports the auto-buy-next-chapter area only while this is non-null.
     */
    private var autoBuyNextChapterView: View? = null
    /**
     * Its selected state is what shouldShowHint returns. When no style 7 entry was bound, it is
     * null and shouldShowHint gives false.
     */
    private var autoBuyNextChapterCheckboxView: ImageView? = null
    private var autoBuyNextChapterHintView: TextView? = null
    private var bulkBuyAllGroupView: View? = null
    private var bulkBuyAllHintView: TextView? = null
    private var bulkBuyAllSecondHintView: TextView? = null
    private var bulkBuyAllOriCoinView: TextView? = null
    private var bulkBuyAllCoinView: TextView? = null
    private var bulkBuyAllTipView: TextView? = null
    private var bulkBuySingleRootView: View? = null
    private var bulkBuySingleUnlockHintView: TextView? = null
    private var bulkBuySingleCoinsView: TextView? = null
    private var bulkBuySingleCoinsHintView: TextView? = null
    private var bulkBuyRecyclerView: RecyclerView? = null
    /**
     * Kept so that the grid's item click and reportExposure read the same list that was handed to
     * the adapter, which holds at most four entries.
     */
    private var bulkBuyAdapter: ReadPagePayHintCBulkBuyListAdapter? = null
    /**
     * The coupon area's root is a MaskFrameLayout. setupUnlockChapterByCouponArea casts the
     * inflated layout to that type, so the layout's root has to be one.
     */
    private var unlockChapterByCouponRootView: MaskFrameLayout? = null
    private var unlockChapterByCouponHintView: TextView? = null
    private var unlockChapterByCouponQuestionView: ImageView? = null
    private var unlockChapterByCouponRemainingView: TextView? = null
    private var unlockChapterByCouponMaskView: View? = null
    private var fixedPriceView: View? = null
    private var fixedPriceGroupView: View? = null
    private var fixedPriceIconView: ImageView? = null
    private var fixedPriceHintView: TextView? = null
    private var fixedPriceSecondHintView: TextView? = null
    private var fixedPriceOriCoinView: TextView? = null
    private var fixedPriceCoinView: TextView? = null
    private var fixedPriceTipView: TextView? = null
    private var sneakPreviewUnlockGroupView: View? = null
    private var sneakPreviewUnlockHintView: TextView? = null
    private var sneakPreviewUnlockCoinView: TextView? = null
    private var sneakPreviewUnlockOriCoinView: TextView? = null
    private var sneakPreviewHintMaskView: View? = null
    private var sneakPreviewHintGroupView: MaskFrameLayout? = null
    private var sneakPreviewHintIconView: ImageView? = null
    private var sneakPreviewHintView: TextView? = null
    private var watchAdView: View? = null
    /**
     * Receives the value passed to setTextSizeScale as its progress, and is filled to 1f when the
     * ad task has a single step.
     */
    private var watchAdTaskBtnView: ReadPagePayHintWatchAdProgressView? = null
    private var watchAdTaskSubGroupView: View? = null
    private var watchAdTaskHintView: TextView? = null
    private var watchAdTaskIconView: ImageView? = null
    private var watchAdTaskProgressView: FlexboxLayout? = null
    private var watchAdTaskNumView: TextView? = null
    private var watchAdTaskMaskView: View? = null
    private var watchVideoAdHintView: TextView? = null
    private var watchVideoAdIconView: ImageView? = null
    private var watchVideoAdBtnView: View? = null
    private var watchVideoAdRemainingDaysView: TextView? = null
    private lateinit var coinView: TextView
    private lateinit var giftView: TextView
    private lateinit var balanceHintView: TextView
    private lateinit var balanceDividerView: View
    private lateinit var refreshIconView: ImageView
    private lateinit var autoBulkBuyGroupView: View
    private lateinit var autoBulkBuyHintView: TextView
    private lateinit var autoBulkBuyCheckboxView: ImageView
    /**
     * These three are written together, and only once bindBookAndChapter gets past its early
     * returns. Click handlers read them when the tap happens, so a tap always refers to the most
     * recently bound chapter.
     */
    internal var previewPage: ChapterPreviewPage? = null
    internal var chapterInfo: ReadPageChapterInfo? = null
    internal var bookInfo: ReadPageBookInfo? = null
    /**
     * Set to true by reportExposure once it has a bound book, chapter and preview page.
     */
    private var hasReportedExposure: Boolean = false

    /**
     * Runs initLayout during construction, so every lateinit frame field is assigned before any
     * other method of this view can be called.
     */
    init {
        initLayout(context)
    }

    /**
     * Returns without touching any field or view when the chapter's book id is null or blank, or
     * when there is no preview page or half-screen item. In those cases whatever the previous bind
     * put on screen stays there.
     */
    override fun bindBookAndChapter(book: ReadPageBookInfo, chapter: ReadPageChapterInfo) {
        if (chapter.bookId.isNullOrBlank() == true) {
            return
        }

        val previewPage = chapter.previewPage ?: return
        if (previewPage.halfScreenItem == null) {
            return
        }
        this.bookInfo = book
        this.chapterInfo = chapter
        this.previewPage = previewPage

        // 自动批量购买
        autoBulkBuyGroupView.setOnClickListener { view ->
            onAutoBulkBuyClicked(this, view)
        }
        // The auto-bulk-buy row is shown only when autoSubscribeNext exists and its needShow() is
        // true. updateAutoBulkBuyStatus then sets the checkbox from status, and hides the row
        // again when status is neither 0 nor 1.
        val autoBulkBuy = this.previewPage?.halfScreenItem?.autoSubscribeNext
        if (autoBulkBuy != null && autoBulkBuy.needShow()) {
            autoBulkBuyGroupView.isVisible = true
            autoBulkBuyHintView.text = autoBulkBuy.remark
            updateAutoBulkBuyStatus()
        } else {
            autoBulkBuyGroupView.isVisible = false
        }

        // 余额和刷新按钮
        coinView.text = this.previewPage!!.money.toString()
        // Both balances are shown with plain toString, with no grouping or units added. The !! on
        // previewPage cannot fail here because the field was assigned a few lines above.
        giftView.text = this.previewPage!!.giftMoney.toString()
        // The refresh listener is passed as it is rather than built per bind, so the same listener
        // object serves every chapter.
        refreshIconView.throttleClick(RefreshPreviewChapterClickListener)

        // 移除全部已有组件
        contentGroupView.removeAllViews()
        // The cache is cleared and the area fields are nulled before the loop because
        // reportExposure and shouldShowHint test these fields. An area missing from the new item
        // list must not still look present from the previous chapter.
        viewCache3.clear()
        autoBuyNextChapterView = null
        autoBuyNextChapterCheckboxView = null
        fixedPriceView = null
        sneakPreviewUnlockGroupView = null
        sneakPreviewHintGroupView = null
        unlockChapterByCouponRootView = null
        watchAdView = null
        watchVideoAdRemainingDaysView = null
        bulkBuyRecyclerView = null
        bulkBuyAllGroupView = null

        // 遍历添加组件
        val list =
            chapter.previewPage?.halfScreenItem?.halfScreenItemList ?: ArrayList()

        // Areas are appended in the item list's order, which becomes the on-screen order. A style
        // outside 1 to 7 is skipped, and a style whose payload is null adds nothing.
        for (item in list) {
            when (item.style) {
                1 -> {
                    // 固定价格
                    item.data.halfScreenBtn?.let {
                        setupFixedPriceArea(it)
                    }
                }

                2 -> {
                    // 批量购买列表
                    if (item.data.discountInfoList.size > 0) {
                        // Style 2 calls setupBulkBuyListArea only when there is at least one
                        // discount entry, so that method never gets an empty list from here.
                        setupBulkBuyListArea(item.data.discountInfoList)
                    }
                }

                3 -> {
                    // 优惠券解锁
                    item.data.chapterCouponInfo?.let {
                        setupUnlockChapterByCouponArea(it)
                    }
                }

                4 -> {
                    // 看广告
                    item.data.previewAd?.let {
                        setupWatchAdArea(it)
                    }
                }

                5 -> {
                    // 抢先看
                    setupSneakPreviewArea(item.data.halfScreenBtn, item.data.sneakPreview)
                }

                6 -> {
                    // 批量购买全部
                    item.data.halfScreenBtn?.let {
                        setupBulkBuyAllArea(it)
                    }
                }

                7 -> {
                    // 自动购买下一章
                    item.data.statusInfo?.let {
                        setupAutoBuyNextChapterArea(it)
                    }
                }
            }
        }

        // Called after the loop so the day or night colors reach the area views just created. The
        // earlier call from initLayout ran while those fields were still null.
        initView()
    }

    /**
     * 刷新自动批量购买状态
     */
    override fun refresh() {
        // Only redraws the auto-bulk-buy checkbox from the status in the stored preview page. The
        // purchase areas are not rebuilt.
        updateAutoBulkBuyStatus()
    }

    /**
     * 设置自动购买下一章
     */
    private fun setupAutoBuyNextChapterArea(info: ChapterPreviewNewHalfStatusInfo) {
        // Inflated with the column as parent but not attached, so the column supplies the layout
        // params. The view is added only at the end, once its fields are set.
        val layoutInflater = LayoutInflater.from(context)
        val autoBuyNextChapterViewInflate = layoutInflater.inflate(
            R.layout.read_page_pay_hint_auto_buy_next_chapter_view,
            contentGroupView,
            false
        )
        autoBuyNextChapterView = autoBuyNextChapterViewInflate
        autoBuyNextChapterCheckboxView =
            autoBuyNextChapterViewInflate.findViewById(R.id.autoBuyNextChapterView)
        autoBuyNextChapterHintView =
            autoBuyNextChapterViewInflate.findViewById(R.id.autoBuyNextChapterHintView)
        // The whole row takes the tap, not just the checkbox. onAutoBuyNextChapterClicked flips
        // the checkbox's selected state.
        autoBuyNextChapterView?.setOnClickListener { view ->
            onAutoBuyNextChapterClicked(
                this, view
            )
        }
        // A null or blank remark falls back to the app's own string resource.
        if (info.remark.isNullOrBlank()) {
            autoBuyNextChapterHintView?.text =
                resources.getString(R.string.auto_buy_next_chapter)
        } else {
            autoBuyNextChapterHintView?.text = info.remark
        }

        // 默认勾选
        autoBuyNextChapterCheckboxView?.isSelected = true

        // The checkbox was just selected, so after each bind that includes this area,
        // shouldShowHint returns true until the reader unticks it.
        contentGroupView.addView(autoBuyNextChapterViewInflate)
    }

    /**
     * 设置批量购买全部
     */
    private fun setupBulkBuyAllArea(btn: ChapterPreviewNewHalfScreenItemBtn) {
        // Each lookup result is stored in a field so that initView and reportExposure can reach
        // this area after the method returns.
        val layoutInflater = LayoutInflater.from(context)
        val bulkBuyAllViewInflate =
            layoutInflater.inflate(R.layout.read_page_pay_hint_c_bulk_buy_all_view, contentGroupView, false)
        bulkBuyAllGroupView = bulkBuyAllViewInflate.findViewById(R.id.bulkBuyAllGroupView)
        bulkBuyAllHintView = bulkBuyAllViewInflate.findViewById(R.id.bulkBuyAllHintView)
        bulkBuyAllSecondHintView = bulkBuyAllViewInflate.findViewById(R.id.bulkBuyAllSecondHintView)
        bulkBuyAllOriCoinView = bulkBuyAllViewInflate.findViewById(R.id.bulkBuyAllOriCoinView)
        bulkBuyAllCoinView = bulkBuyAllViewInflate.findViewById(R.id.bulkBuyAllCoinView)
        bulkBuyAllTipView = bulkBuyAllViewInflate.findViewById(R.id.bulkBuyAllTipView)

        bulkBuyAllHintView?.text = btn.title
        bulkBuyAllSecondHintView?.text = btn.unlockStr

        // When the original price is blank, this field shows the generic money string with no
        // strike-through. Otherwise it shows the original price struck through beside the current
        // price.
        bulkBuyAllOriCoinView?.apply {
            if (btn.originalPrice.isNullOrBlank()) {
                text = this@ReadPagePayHintCView.context.getString(R.string.money)
            } else {
                text = btn.originalPrice
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }

        bulkBuyAllCoinView?.text = btn.price

        // With blank discount text the tip is set to GONE, so it takes no space in the row.
        if (btn.discount.isNullOrBlank()) {
            bulkBuyAllTipView?.isGone = true
        } else {
            bulkBuyAllTipView?.text = btn.discount
            bulkBuyAllTipView?.isVisible = true
        }

        // The listener gets both the button data and this view.
        bulkBuyAllGroupView?.throttleClick(BulkBuyAllClickListener(btn, this))

        contentGroupView.addView(bulkBuyAllViewInflate)
    }

    /**
     * 批量购买列表（只有一个选项时，显示为单独样式）
     */
    private fun setupBulkBuyListArea(list: ArrayList<ChapterDiscountInfo>) {
        // A list of exactly one entry gets its own card layout. Two or more entries go into a grid
        // adapter instead.
        if (list.size == 1) {
            // 单独
            val layoutInflater = LayoutInflater.from(context)
            val bulkBuySingleViewInflate = layoutInflater.inflate(
                R.layout.read_page_pay_hint_c_bulk_buy_single_view,
                contentGroupView,
                false
            )
            bulkBuySingleRootView = bulkBuySingleViewInflate.findViewById(R.id.bulkBuySingleRootView)
            bulkBuySingleUnlockHintView =
                bulkBuySingleViewInflate.findViewById(R.id.bulkBuySingleUnlockHintView)
            bulkBuySingleCoinsView =
                bulkBuySingleViewInflate.findViewById(R.id.bulkBuySingleCoinsView)
            bulkBuySingleCoinsHintView =
                bulkBuySingleViewInflate.findViewById(R.id.bulkBuySingleCoinsHintView)
            // The listener is built from the whole list, which in this branch holds exactly one
            // entry.
            bulkBuySingleRootView!!.throttleClick(BulkBuyListClickListener(list))

            // With size 1, firstOrNull always yields that entry, so this return is not taken and
            // the card is always added.
            val currentBulkBuy = list.firstOrNull() ?: return
            bulkBuySingleUnlockHintView!!.text = currentBulkBuy.name
            bulkBuySingleCoinsView!!.text = currentBulkBuy.coin.toString()
            contentGroupView.addView(bulkBuySingleViewInflate)
        } else {
            // 分组
            val layoutInflater = LayoutInflater.from(context)
            val bulkBuyListViewInflate =
                layoutInflater.inflate(R.layout.read_page_pay_hint_c_bulk_buy_list_view, contentGroupView, false)
            bulkBuyRecyclerView = bulkBuyListViewInflate.findViewById(R.id.bulkBuyRecyclerView)

            val adapter = ReadPagePayHintCBulkBuyListAdapter()
            bulkBuyAdapter = adapter
            // Reports the tapped item's cdTrackPosition, then posts the item on the
            // "readPagePayViewBulkBuy" channel. The adapter is read from the field when the tap
            // happens, and a position with no item does nothing.
            adapter.bindItemClick({ _, _, position ->
                if (this@ReadPagePayHintCView.bulkBuyAdapter == null) {
                    return@bindItemClick
                }
                val item = this@ReadPagePayHintCView.bulkBuyAdapter!!.getItem(position)
                if (item != null) {
                    SensorsDataHelper.reportCDClick(item.cdTrackPosition)
                    LiveEventBus.get<ChapterDiscountInfo>("readPagePayViewBulkBuy").post(item)
                }
            })

            // Only the first four entries are shown. For example, six entries become subList(0,
            // 4), holding indexes 0 to 3, which fill a two-by-two grid.
            val newList = if (list.size > 4) {
                list.subList(0, 4)
            } else {
                list.toList()
            }

            bulkBuyRecyclerView?.apply {
                val layoutParams = layoutParams
                // A single entry gets a fixed 163dp width in one column. More entries take the
                // full width in two columns, spaced by CommonGridSpaceItemDecoration.
                if (newList.size == 1) {
                    layoutParams.width = 163.getDp()

                    this.layoutManager =
                        GridLayoutManager(this@ReadPagePayHintCView.context, 1, RecyclerView.VERTICAL, false)
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

                    this.layoutManager =
                        GridLayoutManager(this@ReadPagePayHintCView.context, 2, RecyclerView.VERTICAL, false)

                    // 设置列、行间距, added once: a later bind keeps the one there
                    if (itemDecorationCount == 0) this.addItemDecoration(CommonGridSpaceItemDecoration(2, 10, 9))
                }
                // The edited params are set back on the view so the new width takes effect.
                this.layoutParams = layoutParams
                this.adapter = adapter
            }

            // The data is set after the adapter is attached. reportExposure later reads this same
            // data through bulkBuyAdapter.
            adapter.setNewData(newList)

            contentGroupView.addView(bulkBuyListViewInflate)
        }
    }

    /**
     * The original price here is always struck through, whether or not a discount is shown. This
     * differs from setupBulkBuyAllArea, which skips the strike-through for a blank original price.
     */
    private fun setupFixedPriceArea(btn: ChapterPreviewNewHalfScreenItemBtn) {
        val layoutInflater = LayoutInflater.from(context)
        fixedPriceView =
            layoutInflater.inflate(R.layout.read_page_pay_hint_c_fixed_price_view, contentGroupView, false)
        fixedPriceGroupView = fixedPriceView?.findViewById(R.id.fixedPriceGroupView)
        fixedPriceIconView = fixedPriceView?.findViewById(R.id.fixedPriceIconView)
        fixedPriceHintView = fixedPriceView?.findViewById(R.id.fixedPriceHintView)
        fixedPriceSecondHintView = fixedPriceView?.findViewById(R.id.fixedPriceSecondHintView)
        fixedPriceOriCoinView = fixedPriceView?.findViewById(R.id.fixedPriceOriCoinView)
        fixedPriceCoinView = fixedPriceView?.findViewById(R.id.fixedPriceCoinView)
        fixedPriceTipView = fixedPriceView?.findViewById(R.id.fixedPriceTipView)

        // A tap on the group goes to onFixedPriceClicked together with the button data captured at
        // setup.
        fixedPriceGroupView?.throttleClick({
            onFixedPriceClicked(btn, it)
        })

        fixedPriceHintView?.text = btn.title
        fixedPriceSecondHintView?.text = btn.remark
        fixedPriceOriCoinView?.text = btn.originalPrice
        fixedPriceOriCoinView?.apply {
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        fixedPriceCoinView?.text = btn.price
        // Same rule as the bulk-buy-all tip: blank discount text removes the tip from layout.
        if (btn.discount.isNullOrBlank()) {
            fixedPriceTipView?.isGone = true
        } else {
            fixedPriceTipView?.text = btn.discount
            fixedPriceTipView?.isVisible = true
        }

        contentGroupView.addView(fixedPriceView)
    }

    /**
     * 设置优惠券解锁当前章节区域
     */
    private fun setupUnlockChapterByCouponArea(couponInfo: ChapterPreviewCouponInfo) {
        val layoutInflater = LayoutInflater.from(context)
        // The cast to MaskFrameLayout must succeed for this field to be set. It depends on the
        // root element of this layout.
        unlockChapterByCouponRootView =
            layoutInflater.inflate(R.layout.read_page_pay_hint_unlock_by_coupon_view, contentGroupView, false) as MaskFrameLayout
        unlockChapterByCouponHintView =
            unlockChapterByCouponRootView?.findViewById(R.id.unlockChapterByCouponHintView)
        unlockChapterByCouponQuestionView =
            unlockChapterByCouponRootView?.findViewById(R.id.unlockChapterByCouponQuestionView)
        unlockChapterByCouponRemainingView =
            unlockChapterByCouponRootView?.findViewById(R.id.unlockChapterByCouponRemainingView)
        unlockChapterByCouponMaskView =
            unlockChapterByCouponRootView?.findViewById(R.id.unlockChapterByCouponMaskView)

        // Reads chapterInfo when the tap happens, posts it on
        // "readPageUnlockCurrentChapterByCoupon", then reports a click with the user group (1 when
        // absent) and the book id (empty when absent). If no chapter is bound, the tap does
        // nothing.
        unlockChapterByCouponRootView?.throttleClick({
            val chapterInfo = this.chapterInfo
            if (chapterInfo != null) {
                LiveEventBus.get<ReadPageChapterInfo>("readPageUnlockCurrentChapterByCoupon")
                    .post(chapterInfo)

                val map = hashMapOf<String, Any>(
                    "position" to 50500400L,
                    "source" to (previewPage?.userGroup ?: 1),
                    "bookid" to (bookInfo?.id ?: ""),
                )
                SensorsDataHelper.reportCDClick(map)
            }
        })
        // The question icon has its own listener, separate from the root's unlock action. It opens
        // the coupon detail through onUnlockByCouponIconClicked.
        unlockChapterByCouponQuestionView?.throttleClick({
            onUnlockByCouponIconClicked(couponInfo, it)
        })
        // btnStr is the main label and subTitle fills the remaining-count line, each copied as is.
        unlockChapterByCouponHintView?.text = couponInfo.btnStr
        unlockChapterByCouponRemainingView?.text = couponInfo.subTitle

        contentGroupView.addView(unlockChapterByCouponRootView)
    }

    /**
     * 设置看广告区域
     */
    private fun setupWatchAdArea(ad: ChapterPreviewAd) {
        val layoutInflater = LayoutInflater.from(context)
        watchAdView =
            layoutInflater.inflate(R.layout.read_page_pay_hint_c_watch_ad_view, contentGroupView, false)
        watchVideoAdBtnView = watchAdView?.findViewById(R.id.watchVideoAdBtn)
        watchVideoAdIconView = watchAdView?.findViewById(R.id.watchVideoAdIconView)
        watchVideoAdHintView = watchAdView?.findViewById(R.id.watchVideoAdHintView)
        watchVideoAdRemainingDaysView = watchAdView?.findViewById(R.id.watchVideoAdRemainingDaysView)
        watchAdTaskBtnView = watchAdView?.findViewById(R.id.watchAdTaskBtn)
        watchAdTaskIconView = watchAdView?.findViewById(R.id.watchAdTaskIconView)
        watchAdTaskHintView = watchAdView?.findViewById(R.id.watchAdTaskHintView)
        watchAdTaskSubGroupView = watchAdView?.findViewById(R.id.watchAdTaskSubGroupView)
        watchAdTaskProgressView = watchAdView?.findViewById(R.id.watchAdTaskProgressView)
        watchAdTaskNumView = watchAdView?.findViewById(R.id.watchAdTaskNumView)
        watchAdTaskMaskView = watchAdView?.findViewById(R.id.watchAdTaskMaskView)

        // Two layouts share this area. A normal watch-ad type uses the video-ad button with two
        // title lines. Any other type uses the task button with a progress display.
        if (ad.isNormalWatchAdType()) {
            watchVideoAdBtnView?.isGone = true
            watchVideoAdHintView?.text = ad.titleFirstLine
            watchVideoAdRemainingDaysView?.text = ad.titleSecondLine

            watchVideoAdBtnView?.isVisible = true
            watchVideoAdBtnView?.throttleClick({
                onWatchAdBtnClicked(ad, it)
            })
        } else {
            watchVideoAdBtnView?.isGone = true

            watchAdTaskBtnView?.isVisible = true
            watchAdTaskBtnView?.throttleClick({
                onWatchAdTaskClicked(ad, it)
            })

            // The first title line is passed through SpanUtil.highlightText with a fixed highlight
            // color.
            watchAdTaskHintView?.text = SpanUtil.highlightText(ad.titleFirstLine, Color.parseColor("#f450a1"))
            if (ad.isWatchAdTaskTypeMulti()) {
                watchAdTaskIconView?.setImageResource(R.drawable.read_page_pay_hint_watch_ad_task_icon)

                // 显示进度条
                watchAdTaskSubGroupView?.isVisible = true
                // 进度条
                watchAdTaskProgressView?.removeAllViews()
                val layoutInflater = LayoutInflater.from(context)
                // Adds one segment per allowed watch. With currentWatchNum 2 and maxWatchNum 5,
                // segments 0 and 1 take the highlight color and segments 2 to 4 the muted one, and
                // the label reads "( 2/5 )". With maxWatchNum 0 no segment is added.
                for (i in 0 until ad.maxWatchNum) {
                    val progressView =
                        layoutInflater.inflate(
                            R.layout.read_page_pay_hint_watch_ad_task_progress_item,
                            watchAdTaskProgressView!!,
                            false
                        )
                    if (i < ad.currentWatchNum) {
                        progressView.setBackgroundColor(Color.parseColor("#f450a1"))
                    } else {
                        progressView.setBackgroundColor(Color.parseColor("#d0b9c6"))
                    }
                    watchAdTaskProgressView?.addView(progressView)
                }
                // 进度条数字
                watchAdTaskNumView?.text = ad.let {
                    val content = "( ${it.currentWatchNum}/${it.maxWatchNum} )"
                    SpanUtil.highlightText(
                        content,
                        Color.parseColor("#f450a1"),
                        listOf(0)
                    )
                }
            } else {
                // A task that is not multi-step shows its button fully filled, uses the star icon
                // and hides the segment row.
                watchAdTaskBtnView?.setProgress(1f)

                watchAdTaskIconView?.setImageResource(R.drawable.read_page_pay_hint_watch_ad_task_star)

                // 隐藏进度条
                watchAdTaskSubGroupView?.isGone = true
                watchAdTaskProgressView?.removeAllViews()
            }
        }

        // The area is added last, after both layouts have been set up.
        contentGroupView.addView(watchAdView)
    }

    /**
     *  设置抢先看区域
     */
    fun setupSneakPreviewArea(btn: ChapterPreviewNewHalfScreenItemBtn?, preview: ChapterPreviewSneakPreview?) {
        // Builds both halves of the sneak-preview area, the unlock button and the hint text. Each
        // half is hidden on its own when its data is null.
        val layoutInflater = LayoutInflater.from(context)
        val sneakPreviewView =
            layoutInflater.inflate(R.layout.read_page_pay_hint_c_sneak_preview, contentGroupView, false)
        sneakPreviewHintGroupView = sneakPreviewView.findViewById<MaskFrameLayout?>(R.id.sneakPreviewHintGroupView)
        sneakPreviewHintIconView = sneakPreviewView.findViewById<ImageView?>(R.id.sneakPreviewHintIconView)
        sneakPreviewHintView = sneakPreviewView.findViewById<TextView?>(R.id.sneakPreviewHintView)
        sneakPreviewHintMaskView = sneakPreviewView.findViewById<View?>(R.id.sneakPreviewHintMaskView)
        sneakPreviewUnlockGroupView = sneakPreviewView.findViewById(R.id.sneakPreviewUnlockGroupView)
        sneakPreviewUnlockHintView = sneakPreviewView.findViewById<TextView?>(R.id.sneakPreviewUnlockHintView)
        sneakPreviewUnlockOriCoinView =
            sneakPreviewView.findViewById<TextView?>(R.id.sneakPreviewUnlockOriCoinView)
        sneakPreviewUnlockCoinView = sneakPreviewView.findViewById<TextView?>(R.id.sneakPreviewUnlockCoinView)
        // Both listeners receive data that may be null. Each sits in a group that is hidden when
        // that data is null.
        sneakPreviewHintIconView?.throttleClick({
            onSneakPreviewIconClicked(preview, it)
        })
        sneakPreviewUnlockGroupView?.throttleClick({
            onSneakPreviewUnlockClicked(btn, it)
        })

        // A missing button makes the unlock row GONE, freeing its space. A missing preview only
        // makes the hint INVISIBLE, so it keeps its space.
        if (btn == null) {
            // 隐藏解锁
            sneakPreviewUnlockGroupView?.isGone = true
        } else {
            sneakPreviewUnlockGroupView?.isVisible = true
            sneakPreviewUnlockHintView?.text = btn.title
            sneakPreviewUnlockCoinView?.text = btn.price
            sneakPreviewUnlockOriCoinView?.text = btn.originalPrice
            // The original price is struck through only when isDiscount is true. Otherwise it is
            // shown plain beside the price.
            if (btn.isDiscount) {
                sneakPreviewUnlockOriCoinView?.apply {
                    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
            }
        }

        if (preview == null) {
            // 隐藏提示
            sneakPreviewHintGroupView?.isInvisible = true
        } else {
            sneakPreviewHintGroupView?.isVisible = true

            // 处理 desc 中以 [] 标出的高亮文本
            val fullTxt = preview.desc
            // The text between the first "[" and the first "]" becomes an underlined, colored
            // link. For example, desc "Read [Chapter 9] now" gives start 5, end 15, content
            // "Chapter 9", temp "Read Chapter 9 now" and text "Read Chapter 9 now >". The span
            // then covers "Chapter 9", and the final ">" is drawn as an arrow image.
            val start = fullTxt.indexOf("[")
            val end = fullTxt.indexOf("]")
            // If either bracket is missing, desc is shown unchanged and the hint text gets no tap
            // listener.
            if (start == -1 || end == -1) {
                sneakPreviewHintView?.text = fullTxt
            } else {
                val content = fullTxt.substring(start + 1, end)
                // Every bracket character is removed from the displayed text, not only the first
                // pair.
                val temp = fullTxt.replace("[", "").replace("]", "")
                val text = "$temp >"
                val temSpan = SpannableString(text)
                // The content is searched for in the cleaned text, and its first match gets the
                // underline span.
                val startIndex = temSpan.indexOf(content)
                if (startIndex != -1) {
                    val color = Color.parseColor("#9f7d45")
                    temSpan.setSpan(
                        PayHintUnderlineSpan(color),
                        startIndex,
                        startIndex + content.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Only this branch makes the hint text tappable, so onSneakPreviewTitleClicked
                    // is reached only when the bracketed part was found.
                    sneakPreviewHintView?.throttleClick({
                        onSneakPreviewTitleClicked(preview, it)
                    })

                    val drawable =
                        resources.getDrawable(R.drawable.read_page_pay_hint_sneak_preview_arrow)
                    // The bounds must be set before the drawable goes into the image span, or it
                    // has no size to draw with.
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    val imgSpan = VerticalImageSpan(drawable)
                    // The image span covers the last character, the ">" appended above, so the
                    // arrow is drawn in its place.
                    temSpan.setSpan(imgSpan, temSpan.length - 1, temSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    sneakPreviewHintView?.text = temSpan
                } else {
                    // If the bracketed text is not found in the cleaned string, the cleaned string
                    // is shown without underline, arrow or listener.
                    sneakPreviewHintView?.text = temp
                }
            }
        }

        // Added to the column whatever the button and preview were, matching the always-add rule
        // for style 5.
        contentGroupView.addView(sneakPreviewView)
    }

    /**
     * 自动批量购买的点击
     */
    @SensorsDataInstrumented
    private fun onAutoBulkBuyClicked(v: ReadPagePayHintCView, view: View) {
        // Posts the current status, not a flipped one, on "readPageUpdateAutoBulkBuyStatus". The
        // checkbox is not changed here; it is redrawn only when refresh or updateAutoBulkBuyStatus
        // runs. With no autoSubscribeNext, nothing is posted or reported.
        v.previewPage?.halfScreenItem?.autoSubscribeNext?.let {
            LiveEventBus.get<Int>("readPageUpdateAutoBulkBuyStatus")
                .post(it.status)

            val map = hashMapOf<String, Any>(
                "position" to 50500900L,
                "source" to (v.previewPage?.userGroup ?: 1),
                "bookid" to (v.bookInfo?.id ?: ""),
            )
            SensorsDataHelper.reportCDClick(map)
        }
        // Records the tapped view through the Sensors Analytics auto-track helper. This runs on
        // every tap, including when nothing was posted above.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * 更新选中内容
     */
    fun updateAutoBulkBuyStatus() {
        // Status 0 shows the row unchecked and 1 shows it checked. Any other status, or a missing
        // autoSubscribeNext, hides the row even if needShow() had made it visible in bind.
        when (previewPage?.halfScreenItem?.autoSubscribeNext?.status) {
            0 -> {
                autoBulkBuyGroupView.isVisible = true
                autoBulkBuyCheckboxView.isSelected = false
            }

            1 -> {
                autoBulkBuyGroupView.isVisible = true
                autoBulkBuyCheckboxView.isSelected = true
            }

            else -> autoBulkBuyGroupView.isVisible = false
        }
    }

    /**
     * 固定价格购买的点击
     */
    private fun onFixedPriceClicked(btn: ChapterPreviewNewHalfScreenItemBtn, view: View) {
        // Builds a FixedPriceClickListener for this button and view and calls it at once with the
        // tapped view.
        FixedPriceClickListener(btn, this)(view)
    }

    /**
     * 点击优惠券解锁的问号图标
     */
    private fun onUnlockByCouponIconClicked(
        couponInfo: ChapterPreviewCouponInfo,
        view: View
    ) {
        // Shows the coupon's detail text; does nothing when it is blank.
        CouponDetailClickListener(couponInfo)(view)
    }

    /**
     * 看广告的点击
     */
    private fun onWatchAdBtnClicked(ad: ChapterPreviewAd, view: View) {
        // Builds a WatchAdClickListener from the ad captured at setup and calls it at once with
        // the tapped view.
        WatchAdClickListener(ad, this)(view)
    }

    /**
     * 看广告任务的点击
     */
    private fun onWatchAdTaskClicked(ad: ChapterPreviewAd, view: View) {
        // Taps are ignored once currentWatchNum has reached maxWatchNum; with 5 of 5, for example,
        // nothing runs. The counts come from the ad object captured when the area was set up.
        if (ad.currentWatchNum >= ad.maxWatchNum) {
            return
        }

        WatchAdTaskClickListener(ad, this)(view)
    }

    /**
     * 点击抢先看的提示图标
     */
    private fun onSneakPreviewIconClicked(preview: ChapterPreviewSneakPreview?, view: View) {
        // Shows the preview's detail text; does nothing when there is no preview or it is blank.
        SneakPreviewDetailClickListener(preview, this)(view)
    }

    /**
     * 点击抢先看提示文本
     */
    private fun onSneakPreviewTitleClicked(preview: ChapterPreviewSneakPreview, view: View) {
        // Reached only from the underlined hint text, which exists only when the bracketed part of
        // desc was found.
        SneakPreviewNdActionClickListener(preview, this)(view)
    }

    /**
     * 抢先看购买解锁的点击
     */
    private fun onSneakPreviewUnlockClicked(btn: ChapterPreviewNewHalfScreenItemBtn?, view: View) {
        // btn may be null here. The unlock row is hidden in that case, so taps normally arrive
        // with a button.
        SneakPreviewUnlockClickListener(btn, this)(view)
    }

    /**
     * 自动购买下一章的点击
     */
    @SensorsDataInstrumented
    private fun onAutoBuyNextChapterClicked(
        v: ReadPagePayHintCView,
        view: View,
    ) {
        // Flips only the local checkbox state and posts nothing. The reader's choice stays in this
        // view and is read back through shouldShowHint. The click report runs only when the
        // checkbox exists.
        v.autoBuyNextChapterCheckboxView?.apply {
            isSelected = !isSelected

            // 上报埋点
            val map = hashMapOf<String, Any>(
                "position" to 50500800L,
                "source" to (v.previewPage?.userGroup ?: 1),
                "bookid" to (v.bookInfo?.id ?: ""),
            )
            SensorsDataHelper.reportCDClick(map)
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * 是否勾选了自动购买下一章
     */
    override fun shouldShowHint(): Boolean {
        // False when the current bind has no style 7 area, because the checkbox field was reset to
        // null.
        return this.autoBuyNextChapterCheckboxView?.isSelected ?: false
    }

    /**
     * 初始化
     */
    fun initLayout(context: Context) {
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.read_page_pay_hint_c_view, this)

        contentGroupView = findViewById(R.id.contentGroupView)
        thankYouView = findViewById(R.id.thankYouView)

        autoBulkBuyGroupView = findViewById(R.id.autoBulkBuyGroupView)
        autoBulkBuyCheckboxView = findViewById(R.id.autoBulkBuyCheckboxView)
        autoBulkBuyHintView = findViewById(R.id.autoBulkBuyHintView)
        balanceHintView = findViewById(R.id.balanceHintView)
        coinView = findViewById(R.id.coinView)
        balanceDividerView = findViewById(R.id.balanceDividerView)
        giftView = findViewById(R.id.giftView)
        refreshIconView = findViewById(R.id.refreshIconView)
        // The font loads inside runCatching, so a missing or unreadable asset leaves the thank-you
        // text in its default typeface instead of throwing out of construction.
        runCatching {
            val myTypeface =
                Typeface.createFromAsset(context.assets, "fonts/CotillionRegular.ttf")
            thankYouView.typeface = Typeface.create(myTypeface, Typeface.NORMAL)
        }

        // Every nullable area field is still null at this point, so only the fixed frame is
        // colored. bindBookAndChapter calls initView again once the areas exist.
        initView()
    }

    /**
     * 根据日间/夜间模式刷新各视图的颜色和背景
     */
    override fun initView() {
        // Every branch depends on mReadBookControl.isNight and textColor. Calling this again after
        // a mode change restyles every view currently held in the fields, and the safe calls skip
        // areas this bind did not add.
        if (mReadBookControl.isNight) {
            thankYouView.setTextColor(Color.parseColor("#61ffffff"))
            thankYouView.setBackgroundResource(R.drawable.read_page_pay_hint_c_thank_you_night_bg)
        } else {
            thankYouView.setTextColor(Color.parseColor("#99000000"))
            thankYouView.setBackgroundResource(R.drawable.read_page_pay_hint_c_thank_you_bg)
        }

        // The balance label gets the reader's text color with 0.6 as the alpha factor. Both
        // checkbox hints get it with 0.38. Both values go through CommonUtil.colorWithAlpha.
        val balanceHintColor = CommonUtil.colorWithAlpha(mReadBookControl.textColor, 0.6f)
        val hintTextColor = CommonUtil.colorWithAlpha(mReadBookControl.textColor, 0.38f)
        balanceHintView.setTextColor(balanceHintColor)
        coinView.setTextColor(mReadBookControl.textColor)
        balanceDividerView.setBackgroundColor(mReadBookControl.textColor)
        // An alpha of 128 out of 255 draws the divider at about half the strength of the text
        // color it was given.
        balanceDividerView.background.alpha = 128
        giftView.setTextColor(mReadBookControl.textColor)
        // The coin and gift icons sit on the right of their text, the third drawable slot, and are
        // picked by mode.
        when {
            mReadBookControl.isNight -> {
                coinView.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.read_page_pay_hint_balance_coin_night_icon,
                    0
                )
                giftView.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.read_page_pay_hint_balance_gift_night_icon,
                    0
                )
            }

            else -> {
                coinView.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.read_page_pay_hint_balance_coin_icon,
                    0
                )
                giftView.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.read_page_pay_hint_balance_gift_icon,
                    0
                )
            }
        }

        if (mReadBookControl.isNight) {
            refreshIconView.setImageResource(R.drawable.read_page_pay_hint_refresh_night)
        } else {
            refreshIconView.setImageResource(R.drawable.read_page_pay_hint_refresh)
        }

        if (mReadBookControl.isNight) {
            watchVideoAdBtnView?.setBackgroundResource(R.drawable.read_page_pay_hint_watch_video_ad_btn_bg_night)
            watchVideoAdIconView?.setImageResource(R.drawable.read_page_pay_hint_watch_video_ad_night_icon)
            watchVideoAdHintView?.setTextColor(Color.parseColor("#a25b14"))
            // The remaining-days text is fetched again through findViewCached and re-wrapped by
            // SpanUtil.highlightText in the highlight color for the current mode.
            watchVideoAdRemainingDaysView?.apply {
                setTextColor(Color.parseColor("#615c5f"))
                text = SpanUtil.highlightText(
                    (findViewCached(com.tormelin.app.ereader.R.id.watchVideoAdRemainingDaysView) as TextView).text,
                    Color.parseColor("#8c1e55")
                )
            }

            // In night mode the mask views over the ad task, sneak-preview hint and coupon areas
            // are shown. In day mode they are set to GONE.
            watchAdTaskMaskView?.isVisible = true
        } else {
            watchVideoAdBtnView?.setBackgroundResource(R.drawable.read_page_pay_hint_watch_video_ad_btn_bg)
            watchVideoAdIconView?.setImageResource(R.drawable.read_page_pay_hint_watch_video_ad_icon)
            watchVideoAdHintView?.setTextColor(Color.parseColor("#d98f45"))
            watchVideoAdRemainingDaysView?.apply {
                setTextColor(Color.parseColor("#a29a9e"))
                text = SpanUtil.highlightText(
                    (findViewCached(com.tormelin.app.ereader.R.id.watchVideoAdRemainingDaysView) as TextView).text,
                    Color.parseColor("#e56db0")
                )
            }

            watchAdTaskMaskView?.isGone = true
        }

        if (mReadBookControl.isNight) {
            sneakPreviewHintMaskView?.isVisible = true
            sneakPreviewUnlockGroupView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_content_night_bg)
            sneakPreviewUnlockHintView?.setTextColor(Color.parseColor("#deffffff"))
            sneakPreviewUnlockHintView?.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_c_sneak_preview_unlock_night_icon,
                0,
                0,
                0
            )
            sneakPreviewUnlockCoinView?.setTextColor(Color.parseColor("#deffffff"))
            sneakPreviewUnlockOriCoinView?.setTextColor(Color.parseColor("#61ffffff"))
        } else {
            sneakPreviewHintMaskView?.isGone = true
            sneakPreviewUnlockGroupView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_content_bg)
            sneakPreviewUnlockHintView?.setTextColor(Color.WHITE)
            sneakPreviewUnlockHintView?.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.read_page_pay_hint_c_sneak_preview_unlock_icon,
                0,
                0,
                0
            )
            sneakPreviewUnlockCoinView?.setTextColor(Color.WHITE)
            sneakPreviewUnlockOriCoinView?.setTextColor(Color.parseColor("#80ffffff"))
        }

        if (mReadBookControl.isNight) {
            fixedPriceGroupView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_content_night_bg)
            fixedPriceIconView?.setImageResource(R.drawable.read_page_pay_hint_c_fixed_price_night_icon)
            fixedPriceHintView?.setTextColor(Color.parseColor("#deffffff"))
            fixedPriceSecondHintView?.setTextColor(Color.parseColor("#61ffffff"))
            fixedPriceOriCoinView?.setTextColor(Color.parseColor("#61ffffff"))
            fixedPriceCoinView?.setTextColor(Color.parseColor("#deffffff"))
            fixedPriceTipView?.setTextColor(Color.parseColor("#553500"))
            fixedPriceTipView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_tip_night_bg)
        } else {
            fixedPriceGroupView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_content_bg)
            fixedPriceIconView?.setImageResource(R.drawable.read_page_pay_hint_c_fixed_price_icon)
            fixedPriceHintView?.setTextColor(Color.WHITE)
            fixedPriceSecondHintView?.setTextColor(Color.parseColor("#80ffffff"))
            fixedPriceOriCoinView?.setTextColor(Color.parseColor("#80ffffff"))
            fixedPriceCoinView?.setTextColor(Color.WHITE)
            fixedPriceTipView?.setTextColor(Color.parseColor("#8e5800"))
            fixedPriceTipView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_tip_bg)
        }

        if (mReadBookControl.isNight) {
            unlockChapterByCouponMaskView?.isVisible = true
        } else {
            unlockChapterByCouponMaskView?.isGone = true
        }

        if (mReadBookControl.isNight) {
            bulkBuyAllGroupView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_content_night_bg)
            bulkBuyAllHintView?.setTextColor(Color.parseColor("#deffffff"))
            bulkBuyAllSecondHintView?.setTextColor(Color.parseColor("#61ffffff"))
            bulkBuyAllOriCoinView?.setTextColor(Color.parseColor("#61ffffff"))
            bulkBuyAllCoinView?.setTextColor(Color.parseColor("#deffffff"))
            bulkBuyAllTipView?.setTextColor(Color.parseColor("#553500"))
            bulkBuyAllTipView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_tip_night_bg)
        } else {
            bulkBuyAllGroupView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_content_bg)
            bulkBuyAllHintView?.setTextColor(Color.WHITE)
            bulkBuyAllSecondHintView?.setTextColor(Color.parseColor("#80ffffff"))
            bulkBuyAllOriCoinView?.setTextColor(Color.parseColor("#80ffffff"))
            bulkBuyAllCoinView?.setTextColor(Color.WHITE)
            bulkBuyAllTipView?.setTextColor(Color.parseColor("#8e5800"))
            bulkBuyAllTipView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_58dp_height_tip_bg)
        }

        if (mReadBookControl.isNight) {
            bulkBuySingleRootView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_bulk_buy_single_item_bg_night)
            bulkBuySingleUnlockHintView?.setTextColor(Color.parseColor("#deffffff"))
            // The coin count and its hint keep the same color in both modes; only the card
            // background and title color change.
            bulkBuySingleCoinsView?.setTextColor(Color.parseColor("#ea328d"))
            bulkBuySingleCoinsHintView?.setTextColor(Color.parseColor("#ea328d"))
        } else {
            bulkBuySingleRootView?.setBackgroundResource(R.drawable.read_page_pay_hint_c_bulk_buy_single_item_bg)
            bulkBuySingleUnlockHintView?.setTextColor(Color.parseColor("#333333"))
            bulkBuySingleCoinsView?.setTextColor(Color.parseColor("#ea328d"))
            bulkBuySingleCoinsHintView?.setTextColor(Color.parseColor("#ea328d"))
        }

        if (mReadBookControl.isNight) {
            // Only the checkbox images change with the mode. The checked state stays in
            // isSelected, so switching modes keeps the tick.
            autoBuyNextChapterCheckboxView?.setImageResource(R.drawable.read_page_pay_hint_checkbox_night_bg)
        } else {
            autoBuyNextChapterCheckboxView?.setImageResource(R.drawable.read_page_pay_hint_checkbox_bg)
        }
        autoBuyNextChapterHintView?.setTextColor(hintTextColor)

        if (mReadBookControl.isNight) {
            autoBulkBuyCheckboxView.setImageResource(R.drawable.read_page_pay_hint_checkbox_night_bg)
        } else {
            autoBulkBuyCheckboxView.setImageResource(R.drawable.read_page_pay_hint_checkbox_bg)
        }
        autoBulkBuyHintView.setTextColor(hintTextColor)
    }

    /**
     * Hint texts passed in are ignored.
     */
    override fun setHintTexts(hintTextList: ArrayList<String>) {
    }

    /**
     * 上报各区域的曝光埋点
     */
    fun reportExposure() {
        // Without a bound book, chapter and preview page it returns before reporting anything.
        val b = bookInfo ?: return
        chapterInfo ?: return
        val p = previewPage ?: return
        hasReportedExposure = true

        // The base exposure sends type 0 when isMoneyEnough is true and 1 otherwise, together with
        // the user group and the book id.
        var map = hashMapOf<String, Any>(
            "position" to 50500000L,
            "source" to p.userGroup,
            "type" to if (p.isMoneyEnough) 0 else 1,
            "bookid" to b.id,
        )
        SensorsDataHelper.reportCDExposure(map)

        // Each area's report depends on whether its field was set during the current bind. The
        // sneak-preview checks use visibility instead, because that area is always added but can
        // hide each half.
        if (fixedPriceView != null) {
            map = hashMapOf(
                "position" to 50500100L,
                "source" to p.userGroup,
                "bookid" to b.id,
            )
            SensorsDataHelper.reportCDExposure(map)
        }
        if (sneakPreviewUnlockGroupView?.visibility == View.VISIBLE) {
            map = hashMapOf(
                "position" to 50500200L,
                "source" to p.userGroup,
                "bookid" to b.id,
            )
            SensorsDataHelper.reportCDExposure(map)
        }
        if (sneakPreviewHintGroupView != null && sneakPreviewHintGroupView?.visibility == View.VISIBLE) {
            // The hint report sends a single position code instead of the map the other reports
            // use.
            SensorsDataHelper.reportCDExposure(50400000L)
        }
        if (unlockChapterByCouponRootView != null) {
            map = hashMapOf(
                "position" to 50500400L,
                "source" to p.userGroup,
                "bookid" to b.id,
            )
            SensorsDataHelper.reportCDExposure(map)
        }
        if (watchAdView != null) {
            map = hashMapOf(
                "position" to 50500500L,
                "source" to p.userGroup,
                "bookid" to b.id,
            )
            SensorsDataHelper.reportCDExposure(map)
        }
        // Only the grid layout sets bulkBuyRecyclerView, so the single-card layout is not reported
        // here. Items with a blank cdTrackPosition are left out, and nothing is sent if none
        // remain.
        if (bulkBuyRecyclerView != null) {
            val adapter = bulkBuyAdapter
            if (adapter != null && adapter.data.size > 0) {
                val cdTrackPositionList = ArrayList<String>()
                for (item in adapter.data) {
                    if (!item.cdTrackPosition.isNullOrBlank()) {
                        cdTrackPositionList.add(item.cdTrackPosition)
                    }
                }
                if (cdTrackPositionList.isNotEmpty()) {
                    SensorsDataHelper.reportCDExposure(
                        50500600L,
                        cdTrackPositionList
                    )
                }
            }
        }
        if (bulkBuyAllGroupView != null) {
            map = hashMapOf(
                "position" to 50500700L,
                "source" to p.userGroup,
                "bookid" to b.id,
            )
            SensorsDataHelper.reportCDExposure(map)
        }
        if (autoBuyNextChapterView != null) {
            map = hashMapOf(
                "position" to 50500800L,
                "source" to p.userGroup,
                "bookid" to b.id,
            )
            SensorsDataHelper.reportCDExposure(map)
        }
        // This visibility reflects both needShow() in bind and the status check in
        // updateAutoBulkBuyStatus.
        if (autoBulkBuyGroupView.visibility == View.VISIBLE) {
            map = hashMapOf(
                "position" to 50500900L,
                "source" to p.userGroup,
                "bookid" to b.id,
            )
            SensorsDataHelper.reportCDExposure(map)
        }
    }

    /**
     * 更新看广告任务按钮的进度
     */
    override fun setTextSizeScale(progress: Float) {
        // Forwards the value as the progress of the watch-ad task button. Nothing happens when the
        // current bind has no such button.
        watchAdTaskBtnView?.setProgress(progress)
    }

    fun findViewCached(id: Int): View? {
        // Returns the cached view when there is one. Otherwise it looks the id up and caches the
        // result only if a view was found, so a missing id is looked up again on each call.
        return viewCache3[id] ?: run {
            val view = findViewById<View?>(id)
            view?.apply {
                viewCache3[id] = this
            }
            return view
        }
    }

    /**
     * 获取可点击的view
     */
    override fun getClickableView(): ArrayList<View> {
        // Returns a new empty list on each call, so callers get no clickable views from this
        // layout.
        return ArrayList()
    }

    /**
     * Press and release need no handling in this layout.
     */
    override fun onPress() {

    }

    override fun onRelease() {

    }
}
