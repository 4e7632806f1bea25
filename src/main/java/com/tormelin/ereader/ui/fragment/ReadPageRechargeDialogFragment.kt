/*
 * Shows a bottom-sheet recharge dialog over the reader. It loads a recharge page through the view
 * model, then fills in the balance, coin packs, a daily coin bundle (one card or a pager of cards,
 * chosen by pageStyle), an SVIP card and a payment-method list, and starts payment for whichever
 * item is tapped. The raw server lists stay in coinShopItems, dailyCoinsBundleItems,
 * dailyCoinsBundleCards and svipItem. refreshDisplayLists derives the display* lists and
 * svipCardInfo from them for the selected payment method, and the views read only those derived
 * values. Visible items that still need exposure send keys to the view model, and its reply runs
 * markExposed, which re-derives the lists and redraws them. A recharge-success event closes the
 * dialog, and so does any page result other than a Success carrying data.
 */
package com.tormelin.ereader.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterPreviewNewShopInfo
import com.tormelin.ereader.model.CoinShopDailyCoinsBundleItem
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.ReadPageRechargePage
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.pay.CoinShopActivity
import com.tormelin.ereader.pay.CoinShopBActivity
import com.tormelin.ereader.pay.CoinShopBundleCardBAdapter
import com.tormelin.ereader.pay.SpacesItemDecoration
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.ReadPageHintRechargeCoinAdapter
import com.tormelin.ereader.ui.adapter.ReadPageRechargeDialogPaymentListAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.ExposureUtil
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader.viewmodel.ReadPageRechargeDialogViewModel
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus
import state.ResourceState

/**
 * Implements View.OnClickListener so that onClick can handle the close, balance-refresh, SVIP buy
 * and SVIP question buttons wired in doOnViewCreated.
 */
class ReadPageRechargeDialogFragment : BottomDialogFragment(), View.OnClickListener {

    override fun getLayoutResId(): Int = R.layout.fragment_dialog_read_page_recharge

    /**
     * 15dp, converted once at construction with the application context. It becomes the side
     * padding of the pager's inner RecyclerView, so with clipToPadding off the neighbouring cards
     * show at the edges.
     */
    private val pagePaddingPx: Int = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 15f)
    private val readBookControl by lazy { ReadBookControl.getInstance() }
    private val viewModel: ReadPageRechargeDialogViewModel by lazy { ReadPageRechargeDialogViewModel() }
    private lateinit var rootView: View
    private lateinit var topMaskView: View
    private lateinit var closeBtn: ImageView

    private lateinit var titleView: TextView
    private lateinit var subTitleView: TextView

    private lateinit var balanceHintView: TextView
    private lateinit var balanceCoinView: TextView
    private lateinit var balanceGiftView: TextView
    private lateinit var balanceDividerView: View
    private lateinit var balanceRefreshBtn: ViewGroup
    private lateinit var balanceRefreshIconView: ImageView
    private lateinit var coinShopRecyclerView: RecyclerView

    private lateinit var dailyCoinsBundleGroupView: ViewGroup
    private lateinit var dailyCoinsBundleViewPager: ViewPager2
    private val cardAdapter: CoinShopBundleCardBAdapter by lazy {
        CoinShopBundleCardBAdapter()
    }

    private lateinit var paymentRecyclerView: RecyclerView
    private lateinit var svipCardMaskView: View
    private lateinit var svipCardGroupView: ViewGroup
    private lateinit var svipCardBackgroundView: ImageView
    private lateinit var svipCardTitleView: TextView
    private lateinit var svipCardSubTitleView: TextView
    private lateinit var svipCardBuyBtn: TextView
    private lateinit var svipCardQuestionBtn: ImageView
    private lateinit var svipCardTipMaskView: View
    private lateinit var svipCardTipView: TextView
    private lateinit var svipCardCountdownMaskView: View
    private lateinit var svipCardCountdownView: SimpleCountdownView

    /**
     * The SVIP card derived for the selected payment method, and the only value updateSvipCard
     * draws. Null hides the card. It is set by refreshDisplayLists, or copied unchanged from
     * svipItem when the page has no payment methods.
     */
    private var svipCardInfo: SVIPCardInfo? = null

    /**
     * Taken from each loaded page and sent as "source" in the page and payment-method tracking
     * maps.
     */
    private var userGroup: Int = 0
    /**
     * Raw lists are replaced on every bindPage by the lists held in newShopInfo. markExposed
     * changes needExpose and lastUpdateTime on these objects directly.
     */
    private var coinShopItems = ArrayList<CoinShopItem>()
    private var dailyCoinsBundleItems = ArrayList<CoinShopDailyCoinsBundleItem>()
    private var dailyCoinsBundleCards = ArrayList<DailyCoinsBundleBCardInfo>()
    private var svipItem: SVIPCardInfo? = null
    private var paymentTypes = ArrayList<PaymentTypeInfo>()
    private var newShopInfo: ChapterPreviewNewShopInfo? = null

    /**
     * Never reassigned, only cleared and refilled, by refreshDisplayLists or by the empty-payment
     * branch of updatePaymentList. They hold copies that are filtered and re-coded for
     * selectedPayment.
     */
    private var displayCoinShopItems = ArrayList<CoinShopItem>()
    private var displayDailyCoinsBundleItems = ArrayList<CoinShopDailyCoinsBundleItem>()
    private var displayDailyCoinsBundleCards = ArrayList<DailyCoinsBundleBCardInfo>()

    /**
     * Starts as an unspecified placeholder and goes back to one whenever a loaded page has no
     * payment methods. It is the payment type every startPay call uses.
     */
    private var selectedPayment = PaymentTypeInfo(isUnspecified = true)
    /**
     * True until reportPageExposure runs with a loaded page. onResume sets it again. If onResume
     * comes before the first load, reportPageExposure returns early and the flag stays true, so
     * bindPage sends the page exposure instead. Later reloads, with the flag false, do not repeat
     * it.
     */
    private var pendingExposure = true
    @Suppress("UNCHECKED_CAST")
    private val extraParams: HashMap<String, String> by lazy {
        arguments?.getSerializable("extraParams") as? HashMap<String, String> ?: HashMap()
    }
    private val bookId: String by lazy { arguments?.getString("bookId") ?: "" }
    private val chapterId: String by lazy { arguments?.getString("chapterId") ?: "" }
    private val channelId: String by lazy { arguments?.getString("channelId") ?: "" }
    /**
     * Falls back to -1 only when there are no arguments at all. A Bundle without the key reads as
     * 0.
     */
    private val entrySource: Int by lazy { arguments?.getInt("entrySource") ?: -1 }
    private val extParam: String by lazy { arguments?.getString("extParam") ?: "" }
    private val nightStyleEnabled: Boolean by lazy { arguments?.getBoolean("nightStyleEnabled") ?: false }
    private val enableHalfScreenCollect: Boolean by lazy {
        arguments?.getBoolean("enableHalfScreenCollect") ?: false
    }
    /**
     * Keeps reportReadHalfTimes to at most one call per fragment instance, even though bindPage
     * runs on every reload.
     */
    private var halfScreenCollectRequested = false

    /**
     * Created lazily, so it reads nightStyleEnabled from the arguments that newInstance sets. This
     * adapter follows that flag alone, while the payment adapter follows only the reader's night
     * mode.
     */
    private val hintCoinAdapter: ReadPageHintRechargeCoinAdapter by lazy {
        ReadPageHintRechargeCoinAdapter(
            nightStyleEnabled = nightStyleEnabled,
        )
    }

    /**
     * The reader's night flag is read once, when doOnViewCreated first touches this adapter.
     */
    private val paymentAdapter: ReadPageRechargeDialogPaymentListAdapter by lazy {
        ReadPageRechargeDialogPaymentListAdapter(readBookControl.isNight)
    }

    /**
     * Finds and wires every view first. Then it applies the night style, registers the observers
     * and asks for the page, so bindPage always runs on a fully bound view.
     */
    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        rootView = view.findViewById(R.id.rootView)
        topMaskView = view.findViewById(R.id.topMaskView)

        closeBtn = view.findViewById(R.id.closeBtn)
        closeBtn.setOnClickListener(this)

        titleView = view.findViewById(R.id.titleView)
        subTitleView = view.findViewById(R.id.subTitleView)

        balanceHintView = view.findViewById(R.id.balanceHintView)
        balanceCoinView = view.findViewById(R.id.balanceCoinView)
        balanceGiftView = view.findViewById(R.id.balanceGiftView)
        balanceDividerView = view.findViewById(R.id.balanceDividerView)
        balanceRefreshIconView = view.findViewById(R.id.balanceRefreshIconView)
        balanceRefreshIconView.setOnClickListener(this)
        balanceRefreshBtn = view.findViewById(R.id.balanceRefreshBtn)

        coinShopRecyclerView = view.findViewById(R.id.coinShopRecycleView)

        dailyCoinsBundleGroupView = view.findViewById(R.id.dailyCoinsBundleGroupView)
        dailyCoinsBundleViewPager = view.findViewById(R.id.dailyCoinsBundleViewPager)
        dailyCoinsBundleViewPager.apply {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            clipChildren = false
            // Keeps up to three pages on each side of the current card laid out, so the peeking
            // neighbours are already built.
            offscreenPageLimit = 3
            adapter = cardAdapter
            // ViewPager2 holds its pages in a RecyclerView at child 0. Padding, clipping and
            // spacing have to be set on that inner view to take effect per card.
            val rv = getChildAt(0) as RecyclerView
            rv.apply {
                clipToPadding = false
                clipChildren = false
                setPadding(pagePaddingPx, 0, pagePaddingPx, 0)
                val offset = DisplayUtil.dp2pxInt(requireContext(), 15f)
                addItemDecoration(SpacesItemDecoration(offset))
            }
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) = Unit

                override fun onPageScrollStateChanged(state: Int) = Unit
                // Runs each time a card becomes current, including after setCurrentItem(0). It
                // reports that card's exposure, plus a second exposure with its price as "serial"
                // when the card carries extCardRewards.
                override fun onPageSelected(position: Int) {
                    val item = cardAdapter.getItem(position)
                    if (item != null) {
                        SensorsDataHelper.reportCDExposure(
                            50600100L,
                            arrayListOf(item.cdTrackPosition)
                        )
                        // 如果有串赠礼，添加额外的串赠礼埋点
                        if (!item.extCardRewards.isNullOrEmpty()) {
                            val extraTrackMap = HashMap<String, Any>()
                            extraTrackMap["position"] = 40170102L
                            extraTrackMap["serial"] = item.price
                            SensorsDataHelper.reportCDExposureWithMapToSingleList(
                                40170102L,
                                extraTrackMap
                            )
                        }
                    }
                }
            })
        }
        // The id of the tapped view decides the action. Two ids open the gift explanation dialog
        // and report a click with different position values, the card root starts payment, and any
        // other id does nothing.
        cardAdapter.setCardActionListener(object : CoinShopBundleCardBAdapter.CardActionListener {
            override fun onCardClick(
                adapter: CoinShopBundleCardBAdapter,
                view: View,
                position: Int
            ) {
                // A position with no item, for example one that went stale after setItems, ends
                // the click here.
                val item = adapter.getItem(position) ?: return

                when (view.id) {
                    R.id.giftContentViewGroup -> {
                        // 打开礼品说明弹窗
                        DailyCoinsBundleGiftDialogFragment.newInstance(
                            readBookControl.isNight,
                            item
                        )
                            .show(
                                requireActivity().supportFragmentManager,
                                "dailyCoinsBundleGiftDialogFragment"
                            )
                        // 点击埋点
                        val trackMap = HashMap<String, Any>()
                        trackMap["position"] = 40170102L
                        trackMap["serial"] = item.price
                        SensorsDataHelper.reportCDClick(trackMap)
                    }

                    R.id.illustrateIconView -> {
                        // 打开礼品说明弹窗
                        DailyCoinsBundleGiftDialogFragment.newInstance(
                            readBookControl.isNight,
                            item
                        )
                            .show(
                                requireActivity().supportFragmentManager,
                                "dailyCoinsBundleGiftDialogFragment"
                            )

                        // 点击埋点
                        val trackMap = HashMap<String, Any>()
                        trackMap["position"] = 40170101L
                        trackMap["serial"] = item.price
                        SensorsDataHelper.reportCDClick(trackMap)
                    }

                    R.id.rootView -> { // 点击礼包发起支付
                        // The card is the payment-adjusted copy from displayDailyCoinsBundleCards,
                        // so its id, itemId and code match selectedPayment.
                        SensorsDataHelper.reportCDClick(item.cdTrackPosition)
                        startPay(
                            code = item.code,
                            payItem = PayRequestItem(
                                item.id, item.itemId, item.shopItemId.toString(),
                                item.price.toString(), "", "0",
                                newShopInfo?.paySource ?: "", item.payCustomData
                            ),
                            payCode = selectedPayment,
                            extraPayKey = "rechargeExtParamCoinBundle"
                        )
                    }
                }
            }

            override fun onCountdownEnd() {
                // A card's countdown ending reloads the whole page, so the server decides which
                // offers replace it.
                viewModel.getRechargePage(bookId, chapterId, extraParams)
            }
        })

        svipCardGroupView = view.findViewById(R.id.svipCardGroupView)
        svipCardBackgroundView = view.findViewById(R.id.svipCardBackgroundView)
        svipCardTitleView = view.findViewById(R.id.svipCardTitleView)
        svipCardSubTitleView = view.findViewById(R.id.svipCardSubTitleView)
        svipCardBuyBtn = view.findViewById(R.id.svipCardBuyBtn)
        svipCardBuyBtn.setOnClickListener(this)
        svipCardTipView = view.findViewById(R.id.svipCardTipView)
        svipCardCountdownView = view.findViewById(R.id.svipCardCountdownView)
        svipCardCountdownView.setAutoRelease(true)
        svipCardQuestionBtn = view.findViewById(R.id.svipCardQuestionBtn)
        svipCardQuestionBtn.setOnClickListener(this)
        svipCardMaskView = view.findViewById(R.id.svipCardMaskView)
        svipCardTipMaskView = view.findViewById(R.id.svipCardTipMaskView)
        svipCardCountdownMaskView = view.findViewById(R.id.svipCardCountdownMaskView)

        paymentRecyclerView = view.findViewById(R.id.paymentRecyclerView)
        // Payment rows get their own click handler. Choosing one re-derives every list without
        // reloading the page.
        paymentAdapter.setOnItemClickListener(this::onPaymentItemClick)
        paymentRecyclerView.adapter = paymentAdapter

        // Styles the views before any data arrives, so the first bindPage draws on views that
        // already carry the day or night look.
        updateNightStyle()
        observeViewModel()
        observeRechargeSuccess()
        // The first load. Each later call to getRechargePage (balance refresh, countdown end,
        // ended SVIP activity) runs bindPage again on the result.
        viewModel.getRechargePage(bookId, chapterId, extraParams)
    }

    /**
     * Applies exposure keys reported back by the view model. Matching coin items and cards get
     * needExpose cleared and lastUpdateTime stamped. The SVIP item is updated whenever it needs
     * exposure, without checking keys. The coin list, cards and SVIP card are then redrawn.
     */
    private fun markExposed(keys: ArrayList<String>) {
        // 处理svip卡
        if (svipItem?.needExpose == true) {
            svipItem!!.lastUpdateTime = System.currentTimeMillis()
            svipItem!!.needExpose = false
        }
        // 处理普通礼包
        coinShopItems.forEach { item ->
            if (item.needExpose == true && keys.contains(item.costKey)) {
                // 已经曝光，更新曝光时间并更改可曝光状态
                item.needExpose = false
                item.lastUpdateTime = System.currentTimeMillis()
            }


        }

        // 处理串赠
        dailyCoinsBundleCards.forEach { card ->
            if (card.needExpose == true && keys.contains(card.costKey)) {
                // 已经曝光，更新曝光时间并更改可曝光状态
                card.needExpose = false
                card.lastUpdateTime = System.currentTimeMillis()
            }

        }
        // The display lists hold copies made before these flags changed. Re-deriving them first is
        // what lets the adapters and updateSvipCard see the new needExpose values.
        refreshDisplayLists()
        updateSvipCard()
        hintCoinAdapter.setNewData(displayCoinShopItems)
        cardAdapter.setItems(displayDailyCoinsBundleCards)
    }

    /**
     * Requires data.newShopInfo to be non-null, because each !! read throws otherwise. It stores
     * the raw lists, sets the texts and rebuilds every section.
     */
    private fun bindPage(data: ReadPageRechargePage) {
        newShopInfo = data.newShopInfo
        userGroup = data.userGroup
        coinShopItems = newShopInfo!!.itemList
        dailyCoinsBundleItems = newShopInfo!!.dailyCoinsBundleList
        dailyCoinsBundleCards = newShopInfo!!.newDailyCoinsBundleList
        svipItem = newShopInfo!!.svipItem
        paymentTypes = newShopInfo!!.paymentList

        titleView.text = data.title
        subTitleView.text = data.subTitle
        balanceCoinView.text = data.userBalanceCoin.toString()
        balanceGiftView.text = data.userBalanceGift.toString()

        // Must come before the two layout steps. It fixes selectedPayment and fills the display
        // lists that updateDailyCoinsBundleLayout and setupCoinShop read.
        updatePaymentList()
        updateDailyCoinsBundleLayout()
        setupCoinShop()
        if (pendingExposure) {
            reportPageExposure()
        }

        // Only when the caller enabled it, and only on the first page that binds.
        if (enableHalfScreenCollect && !halfScreenCollectRequested) {
            halfScreenCollectRequested = true
            viewModel.reportReadHalfTimes(
                bookId = bookId,
                chapterId = chapterId,
                halfInfo = newShopInfo!!.halfScreenCollectInfo
            )
        }
    }

    private fun observeViewModel() {
        // A Success with data binds the page. A Success with null data, or any other state the
        // LiveData emits, closes the dialog.
        viewModel.user.observe(viewLifecycleOwner) { res ->
            if (res is ResourceState.Success<ReadPageRechargePage>) {
                val data = res.data
                if (data != null) {
                    bindPage(data)
                } else {
                    dismiss()
                }
            } else {
                dismiss()
            }
        }
        // Observed with the fragment itself as owner, unlike user, which follows
        // viewLifecycleOwner.
        viewModel.exposeRechargeCoinItemListObservable.observe(this) {
            markExposed(it)
        }
    }

    private fun observeRechargeSuccess() {
        // Any recharge-success event closes the dialog. dismissAllowingStateLoss still works after
        // the fragment's state has been saved.
        LiveEventBus.get<LocalRechargeResult>("rechargeSuccess")
            .observe(viewLifecycleOwner) { dismissAllowingStateLoss() }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showRulePopup(anchor: View, rule: String?) {
        // A null or blank rule shows no popup.
        if (rule.isNullOrBlank()) return
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        val screenWidth = DisplayUtil.getScreenWidth(anchor.context)
        // The distance from the anchor's right edge to the screen's right edge. For example, a
        // 1080px screen with the anchor at x 900 and 60px wide gives 120px, which becomes right
        // padding so the TOP|RIGHT popup ends where the anchor ends.
        val paddingRight = screenWidth - location[0] - anchor.width
        val contentView = LayoutInflater.from(anchor.context)
            .inflate(R.layout.pop_window_svip_card_view, null, false)
        contentView.setPadding(0, 0, paddingRight, 0)

        val popupWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        val ruleTextView = contentView.findViewById<TextView>(R.id.ruleView)
        ruleTextView.text = rule
        ruleTextView.background =
            ruleTextView.context.getDrawable(R.drawable.pop_window_svip_card_view_bg_bottom_right)
        // The y offset is minus the anchor's height minus 5dp.
        popupWindow.showAtLocation(anchor, Gravity.TOP or Gravity.RIGHT, 0, -anchor.height - 5.dp)
    }

    /**
     * Draws svipCardInfo. Null hides the group and stops here. Otherwise the card's height,
     * background and subtitle line count follow the paid or free type, and then one of four
     * countdown states is chosen.
     */
    private fun updateSvipCard() {
        val svipItem = svipCardInfo ?: run {
            svipCardGroupView.gone()
            return
        }

        svipCardGroupView.visible()

        val isPaidCard = !svipItem.isFree()
        svipCardGroupView.apply {
            val lp = this.layoutParams
            if (isPaidCard) {
                // Paid cards are sized from 75 and free cards from 88, both through
                // DisplayUtil.dp2pxIntInStrictDesignSize with 360.
                lp.height = DisplayUtil.dp2pxIntInStrictDesignSize(this.context, 360, 75f)
                svipCardBackgroundView.setImageDrawable(svipCardBackgroundView.context.getDrawable(R.drawable.svip_card_view_chargeable_bg))
            } else {
                lp.height = DisplayUtil.dp2pxIntInStrictDesignSize(this.context, 360, 88f)
                svipCardBackgroundView.setImageDrawable(svipCardBackgroundView.context.getDrawable(R.drawable.svip_card_view_free_bg))
            }
            this.layoutParams = lp
        }
        svipCardTitleView.text = svipItem.title
        svipCardSubTitleView.text = svipItem.subTitle.let {
            SpanUtil.coloredText(
                it,
                Color.parseColor("#ffc703"),
                false,
                false,
                DisplayUtil.sp2pxInt(svipCardSubTitleView.context, 12f)
            )
        }
        // The free card is taller, so its subtitle may wrap to two lines. The paid card keeps one.
        if (isPaidCard) {
            svipCardSubTitleView.maxLines = 1
        } else {
            svipCardSubTitleView.maxLines = 2
        }
        svipCardBuyBtn.text = svipItem.btnString

        // Seconds left until activityEndTime. For example, an end 90,000 ms ahead gives 90. The
        // value is zero or negative once the end has passed.
        val remainTime = (svipItem.activityEndTime() - System.currentTimeMillis()) / 1000
        // 活动中
        if (svipItem.needExpose && svipItem.actTime > 0) {
            svipCardCountdownView.visibility = View.VISIBLE
            svipCardCountdownView.setCountdownText(remainTime)
            svipCardCountdownView.stopCountdown()
        }
        // 活动倒计时
        else if (remainTime > 0) {
            svipCardCountdownView.visibility = View.VISIBLE
            // When the countdown finishes, the page reloads, and bindPage then draws whatever SVIP
            // state the server returns.
            svipCardCountdownView.setOnCountdownListener(object :
                SimpleCountdownView.OnCountdownListener {
                override fun onFinish() {
                    viewModel.getRechargePage(bookId, chapterId, extraParams)
                }
            })
            svipCardCountdownView.startCountdown(remainTime)
        }
        // 活动已结束
        else if (svipItem.actTime > 0) {
            viewModel.getRechargePage(bookId, chapterId, extraParams)
            svipCardCountdownView.visibility = View.GONE
            svipCardCountdownView.stopCountdown()
        }
        // 没有活动
        else {
            svipCardCountdownView.visibility = View.GONE
            svipCardCountdownView.stopCountdown()
        }

        // The tip and the countdown share one slot. The tip shows only when the countdown is
        // hidden and the tip text is not blank.
        if ((svipCardCountdownView.visibility != View.VISIBLE) && !svipItem.tipStr.isNullOrBlank()) {
            svipCardTipView.visible()
            svipCardTipView.text = svipItem.tipStr
        } else {
            svipCardTipView.gone()
        }
    }

    /**
     * With no payment methods, the selector is hidden and the raw lists are copied unfiltered into
     * the display lists. Otherwise it picks selectedPayment, rebinds the adapter and re-derives
     * the lists. For example, if index 2 of three methods was chosen and a reload again returns
     * three, index 2 stays. If the reload returns four, selection resets to 0.
     */
    private fun updatePaymentList() {
        if (paymentTypes.isEmpty()) {
            paymentRecyclerView.visibility = View.GONE
            selectedPayment = PaymentTypeInfo(isUnspecified = true)
            displayDailyCoinsBundleItems.clear()
            displayDailyCoinsBundleItems.addAll(dailyCoinsBundleItems)
            displayDailyCoinsBundleCards.clear()
            displayDailyCoinsBundleCards.addAll(dailyCoinsBundleCards)
            svipCardInfo = svipItem
            displayCoinShopItems.clear()
            displayCoinShopItems.addAll(coinShopItems)
            return
        }
        var nextSelectedIndex = paymentAdapter.selectedIndex
        // A single method is always selected and needs no selector row.
        if (paymentTypes.size == 1) {
            paymentRecyclerView.visibility = View.GONE
            nextSelectedIndex = 0
        } else if (paymentRecyclerView.visibility != View.VISIBLE) {
            paymentRecyclerView.visibility = View.VISIBLE
        }
        // Compares against the adapter's old item count, so this must run before setNewData below.
        if (paymentTypes.size == paymentAdapter.itemCount) {
            selectedPayment = paymentTypes[nextSelectedIndex]
        } else {
            nextSelectedIndex = 0
            selectedPayment = paymentTypes[nextSelectedIndex]
        }
        paymentAdapter.setNewData(paymentTypes)
        paymentAdapter.selectedIndex = nextSelectedIndex
        refreshDisplayLists()
    }

    /**
     * pageStyle 1 uses the SVIP card and the card pager. Any other value, including a missing
     * newShopInfo, uses the single bundle card, and the SVIP card is not refreshed on this path.
     */
    private fun updateDailyCoinsBundleLayout() {
        if (newShopInfo?.pageStyle == 1) { // 如果为B版
            updateSvipCard()
            updateDailyCoinsBundlePager()
        } else {
            updateDailyCoinsBundleSingle()
        }
    }

    /**
     * The single bundle view is always hidden here. The pager is hidden when there are no cards or
     * the SVIP card is showing, so the two never show together, which is why updateSvipCard runs
     * just before this.
     */
    private fun updateDailyCoinsBundlePager() {
        dailyCoinsBundleGroupView.visibility = View.GONE
        if (displayDailyCoinsBundleCards.isNullOrEmpty() || svipCardGroupView.visibility == View.VISIBLE) {
            dailyCoinsBundleViewPager.visibility = View.GONE
            return
        }
        dailyCoinsBundleViewPager.visibility = View.VISIBLE

        // A TLA card anywhere in the list makes the whole pager use the taller height (161 rather
        // than 152).
        val containTla = displayDailyCoinsBundleCards.any { it.isTla }
        val lp = dailyCoinsBundleViewPager.layoutParams
        if (containTla) {
            lp.height = DisplayUtil.dp2pxIntInStrictDesignSize(requireContext(), 360, 161f)
            dailyCoinsBundleViewPager.layoutParams = lp
        } else {
            lp.height = DisplayUtil.dp2pxIntInStrictDesignSize(requireContext(), 360, 152f)
            dailyCoinsBundleViewPager.layoutParams = lp

        }
        cardAdapter.setItems(displayDailyCoinsBundleCards)
        // Each refresh returns to the first card, which also fires onPageSelected for its
        // exposure.
        dailyCoinsBundleViewPager.setCurrentItem(0)
    }

    /**
     * Shows only the first daily bundle, restyled by its type. No bundle hides the group.
     */
    private fun updateDailyCoinsBundleSingle() {
        dailyCoinsBundleViewPager.visibility = View.GONE
        val dailyBundle = displayDailyCoinsBundleItems.getOrNull(0)
        if (dailyBundle == null) {
            dailyCoinsBundleGroupView.visibility = View.GONE
            return
        }
        dailyCoinsBundleViewPager.visibility = View.GONE
        dailyCoinsBundleGroupView.visibility = View.VISIBLE
        dailyCoinsBundleGroupView.apply {
            val dailyCoinsBundleCoinValueView = findViewById<TextView>(R.id.dailyCoinsBundleCoinValueView)
            val dailyCoinsBundleHint1View = findViewById<TextView>(R.id.dailyCoinsBundleHint1View)
            val dailyCoinsBundleHint2View = findViewById<TextView>(R.id.dailyCoinsBundleHint2View)
            val dailyCoinsBundleBuyBtn = findViewById<TextView>(R.id.dailyCoinsBundleBuyBtn)
            val dailyCoinsBundleCornerView = findViewById<TextView>(R.id.dailyCoinsBundleCornerView)
            // 根据 type 设置背景
            if (dailyBundle.type == 3) {
                // type == 3: 加赠版本
                this.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_bg_plus)
                dailyCoinsBundleCoinValueView.setTextColor(Color.parseColor("#ffd3a6"))
                dailyCoinsBundleHint1View.setTextColor(Color.parseColor("#ffd3a6"))
                dailyCoinsBundleHint2View.setTextColor(Color.parseColor("#ffd3a6"))
                dailyCoinsBundleBuyBtn.setTextColor(Color.parseColor("#2a2932"))
                dailyCoinsBundleBuyBtn.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_btn_bg_plus)
                dailyCoinsBundleCornerView.setTextColor(Color.parseColor("#ffd3a6"))
                dailyCoinsBundleCornerView.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_corner_plus)
            } else {
                // 非 3: 常规版本
                this.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_bg_normal)
                dailyCoinsBundleCoinValueView.setTextColor(Color.parseColor("#4b2f62"))
                dailyCoinsBundleHint1View.setTextColor(Color.parseColor("#e64b2f62"))
                dailyCoinsBundleHint2View.setTextColor(Color.parseColor("#e64b2f62"))
                dailyCoinsBundleBuyBtn.setTextColor(Color.parseColor("#4b2f62"))
                dailyCoinsBundleBuyBtn.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_btn_bg_normal)
                dailyCoinsBundleCornerView.setTextColor(Color.parseColor("#ffffff"))
                dailyCoinsBundleCornerView.setBackgroundResource(R.drawable.read_page_pay_hint_daily_coins_bundle_corner_normal)
            }

            dailyCoinsBundleCoinValueView.text = SpanUtil.sizedText(dailyBundle.coinsAllGet, 17)
            AppBizUtils.setHtmlText(dailyCoinsBundleHint1View, dailyBundle.coinsImmediatelyAvailable)
            AppBizUtils.setHtmlText(dailyCoinsBundleHint2View, dailyBundle.coinsDailyGet)
            dailyCoinsBundleBuyBtn.text = SpanUtil.sizedText(dailyBundle.btnTitle, 19)
            dailyCoinsBundleCornerView.text = dailyBundle.tip
            dailyCoinsBundleCornerView.text = "${dailyCoinsBundleCornerView.text} "

            // The click handler reads the bundle back from the tag. A missing or differently typed
            // tag does nothing.
            dailyCoinsBundleBuyBtn.tag = dailyBundle
            dailyCoinsBundleBuyBtn.throttleClick({
                val tagItem = it.tag as? CoinShopDailyCoinsBundleItem ?: return@throttleClick
                SensorsDataHelper.reportCDClick(tagItem.cdTrackPosition)
                startPay(
                    code = tagItem.code,
                    payItem = PayRequestItem(
                        tagItem.id, tagItem.itemId, tagItem.shopItemId, tagItem.price.toString(),
                        "", "0", newShopInfo?.paySource ?: "", tagItem.payCustomData
                    ),
                    payCode = selectedPayment,
                    extraPayKey = ""
                )
            })
        }
    }

    /**
     * An empty list hides the coin list and returns. Otherwise each call rebinds data, the click
     * and countdown callbacks, the footer, the layout manager and the scroll listener, and builds
     * a new exposure helper.
     */
    private fun setupCoinShop() {
        if (displayCoinShopItems.isEmpty()) {
            coinShopRecyclerView.gone()
            return
        }
        hintCoinAdapter.setNewData(displayCoinShopItems)
        hintCoinAdapter.setOnItemClickListener(this::onCoinItemClick)
        hintCoinAdapter.setCountdownCallback(object : ReadPageHintRechargeCoinAdapter.CountdownCallback {
            override fun onCountdownEnd() {
                viewModel.getRechargePage(bookId, chapterId, extraParams)
            }

        })
        // Cleared on every setup so that repeated calls, such as switching payment method, do not
        // stack footers.
        hintCoinAdapter.removeAllFooterView()

        if (newShopInfo?.shopEntranceIsShow == true) {
            val layoutInflater = LayoutInflater.from(context)
            val footView = layoutInflater.inflate(
                R.layout.read_page_hint_recharge_coin_foot_view,
                coinShopRecyclerView,
                false
            )
            footView.findViewById<View>(R.id.coinShopGotoBtn).throttleClick({
                val trackPosition = HashMap<String, Any>()
                trackPosition["position"] = 50600201L
                trackPosition["bookid"] = bookId
                trackPosition["chapterid"] = chapterId
                SensorsDataHelper.reportCDClick(trackPosition)

                // 根据用户类型跳转到对应的商店页面
                UserManager.user?.let { user ->
                    if (user.isCoinShopBUser()) {
                        // B版
                        CoinShopBActivity.start(
                            requireActivity(),
                            bookId = bookId,
                            extra = extParam,
                            payFrom = entrySource
                        )
                    } else {
                        // A版
                        CoinShopActivity.start(
                            requireActivity(),
                            bookId = bookId,
                            extra = extParam,
                            payFrom = entrySource
                        )
                    }
                }
            })
            hintCoinAdapter.addFooterView(footView, -1, LinearLayout.HORIZONTAL)
        }

        coinShopRecyclerView.visible()
        coinShopRecyclerView.apply {
            adapter = hintCoinAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
        // Removed first, so a later setup adds it once.
        coinShopRecyclerView.removeOnScrollListener(coinShopScrollListener)
        coinShopRecyclerView.addOnScrollListener(coinShopScrollListener)

        // For the reported positions, every item's track position is sent, but only items still
        // needing exposure contribute keys. Positions beyond the data, such as the footer, are
        // skipped.
        val listener = object : RecyclerViewExposureSimpleHelper.ExposureListener {
            override fun onExposure(exposedPositions: ArrayList<Int>) {
                val exposureKeys = ArrayList<String>()
                val cdTrackPositions = ArrayList<String>()
                exposedPositions.forEach { position ->
                    val item = hintCoinAdapter.data.getOrNull(position) ?: return@forEach
                    if (item.needExpose) {
                        exposureKeys.add(item.costKey)
                    }
                    cdTrackPositions.add(item.cdTrackPosition)
                }
                //  上报曝光
                if (exposureKeys.isNotEmpty()) {
                    viewModel.exposeRechargeCoinItemList(exposureKeys)
                }
                SensorsDataHelper.reportCDExposure(
                    50220000L,
                    cdTrackPositions
                )
            }
        }
        // The helper is built with the view lifecycle owner and is not stored here.
        RecyclerViewExposureSimpleHelper(
            coinShopRecyclerView, 50, listener, viewLifecycleOwner, false
        )
    }

    private fun onCoinItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Reads the payment-adjusted copy from the adapter, so the request uses the SKU ids and
        // code of the selected method.
        val item = hintCoinAdapter.data.getOrNull(position) ?: return
        SensorsDataHelper.reportCDClick(item.cdTrackPosition)
        startPay(
            code = item.code,
            payItem = PayRequestItem(
                item.id, item.itemId, item.shopItemId.toString(), item.price.toString(),
                "", "0", newShopInfo?.paySource ?: "", item.payCustomData
            ),
            payCode = selectedPayment,
            extraPayKey = ""
        )
    }

    /**
     * A null payCode falls back to selectedPayment. Every payment passes entrySource as
     * rechargeType and "half" as source.
     */
    private fun startPay(
        code: Int,
        payItem: PayRequestItem,
        payCode: PaymentTypeInfo?,
        extraPayKey: String,
    ) {
        PayBizManager.payByType(
            activity = requireActivity(),
            payType = 398765,
            type = code,
            payData = payItem,
            paymentType = payCode ?: selectedPayment,
            rechargeType = entrySource,
            source = "half",
            bookId = bookId
        )
    }

    /**
     * The click is tracked even when the position has no item. A valid item becomes the selection,
     * and all lists are re-derived and redrawn without reloading. For example, a method with
     * minMoney 5 drops every item priced below 5, and items that come into view are then sent for
     * exposure.
     */
    private fun onPaymentItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val trackPosition = HashMap<String, Any>()
        trackPosition["position"] = 50600300L
        trackPosition["source"] = userGroup
        trackPosition["bookid"] = bookId
        SensorsDataHelper.reportCDClick(trackPosition)
        val payCode = paymentAdapter.getItem(position) ?: return
        paymentAdapter.selectedIndex = position
        selectedPayment = payCode
        refreshDisplayLists()
        updateDailyCoinsBundleLayout()
        setupCoinShop()
        reportPendingExposure()
    }

    private val coinShopScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Only a scroll that has come to rest collects exposure, so a fling reports once, when
            // it stops.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                return
            }
            // Scrolling can only happen after setupCoinShop, but the check keeps a late callback
            // from touching an unassigned view.
            if (!this@ReadPageRechargeDialogFragment::coinShopRecyclerView.isInitialized) {
                return
            }
            val recycleView = coinShopRecyclerView

            if (recycleView.visibility != View.VISIBLE) {
                return
            }

            val exposedPositions = ExposureUtil.getVisiblePositions(recycleView)
            val exposureKeys = ArrayList<String>()
            exposedPositions.forEach { position ->
                val item = hintCoinAdapter.data.getOrNull(position) ?: return@forEach
                if (item.needExpose) {
                    exposureKeys.add(item.costKey)
                }
            }
            if (exposureKeys.isNotEmpty()) {
                viewModel.exposeRechargeCoinItemList(exposureKeys)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> dismiss()
            // Reloads the whole page rather than just the balance, so every section is rebuilt
            // through bindPage.
            R.id.balanceRefreshIconView -> viewModel.getRechargePage(bookId, chapterId, extraParams)
            R.id.svipCardQuestionBtn -> {
                svipCardInfo?.let { info ->
                    showRulePopup(v, info.ruleText)
                }
            }

            R.id.svipCardBuyBtn -> {
                svipCardInfo?.let { svip ->
                    SensorsDataHelper.reportCDClick(svip.cdTrackPosition)

                    startPay(
                        code = svip.code, payItem = PayRequestItem(
                            svip.id, svip.itemId, svip.shopItemId.toString(),
                            svip.price.toString(), "", "0",
                            newShopInfo?.paySource ?: "", svip.payCustomData
                        ), payCode = selectedPayment, extraPayKey = ""
                    )
                }
            }
        }
    }

    /**
     * Detaches listeners and stops the SVIP countdown before the view goes. The isInitialized
     * checks cover a view destroyed before doOnViewCreated assigned these fields.
     */
    override fun onDestroyView() {
        if (::coinShopRecyclerView.isInitialized) {
            coinShopRecyclerView.removeOnScrollListener(coinShopScrollListener)
        }
        hintCoinAdapter.setCountdownCallback(null)
        if (::svipCardCountdownView.isInitialized) {
            svipCardCountdownView.stopCountdown()
        }
        cardAdapter.setCardActionListener(null)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Re-arms page exposure for every resume. If no page has loaded yet, the report is left
        // for bindPage.
        pendingExposure = true
        reportPageExposure()
    }

    private fun updateNightStyle() {
        // Night styling needs both the caller's flag and the reader's night mode. It is applied
        // once, when the view is created.
        val nightMode = nightStyleEnabled && readBookControl.isNight
        if (nightMode) {
            rootView.setBackgroundResource(R.drawable.read_page_recharge_dialog_night_bg)
            topMaskView.visibility = View.GONE
            closeBtn.setImageResource(R.drawable.bulk_buy_dialog_close_night_icon)
            titleView.setTextColor(Color.parseColor("#deffffff"))
            subTitleView.setTextColor(Color.parseColor("#61ffffff"))

            balanceHintView.setTextColor(Color.parseColor("#61ffffff"))
            balanceCoinView.setTextColor(Color.parseColor("#61ffffff"))
            balanceGiftView.setTextColor(Color.parseColor("#61ffffff"))
            balanceCoinView.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_coin_night_icon,
                0
            )
            balanceGiftView.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_gift_night_icon,
                0
            )
            balanceDividerView.setBackgroundColor(Color.parseColor("#61ffffff"))
            balanceRefreshIconView.setImageResource(R.drawable.read_page_pay_hint_refresh_night)

            // Halves the opacity of the bundle and SVIP cards in night mode.
            dailyCoinsBundleGroupView.alpha = 0.5f
            dailyCoinsBundleViewPager.alpha = 0.5f
            svipCardGroupView.alpha = 0.5f

        } else {
            rootView.setBackgroundResource(R.drawable.read_page_recharge_dialog_bg)
            topMaskView.visibility = View.VISIBLE
            closeBtn.setImageResource(R.drawable.bulk_buy_dialog_close_icon)
            titleView.setTextColor(resources.getColor(R.color.main_text_color))
            subTitleView.setTextColor(Color.parseColor("#999999"))

            balanceHintView.setTextColor(Color.parseColor("#999999"))
            balanceCoinView.setTextColor(Color.parseColor("#333333"))
            balanceGiftView.setTextColor(Color.parseColor("#333333"))
            balanceCoinView.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_coin_icon,
                0
            )
            balanceGiftView.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.read_page_pay_hint_balance_gift_icon,
                0
            )
            balanceDividerView.setBackgroundColor(Color.parseColor("#999999"))
            balanceRefreshIconView.setImageResource(R.drawable.read_page_pay_hint_refresh)

            dailyCoinsBundleGroupView.alpha = 1f
            dailyCoinsBundleViewPager.alpha = 1f
            svipCardGroupView.alpha = 1f

        }

    }

    private fun reportPageExposure() {
        // Does nothing and keeps pendingExposure until a page has loaded. Each part below is
        // reported only when its section has content or is visible.
        val info = newShopInfo ?: return
        pendingExposure = false
        var trackPosition = HashMap<String, Any>()
        trackPosition["position"] = 50600000L
        trackPosition["source"] = userGroup
        trackPosition["bookid"] = bookId
        trackPosition["channelid"] = channelId
        SensorsDataHelper.reportCDExposure(trackPosition)

        // 上报充值中心入口曝光
        if (info.shopEntranceIsShow) {
            trackPosition = HashMap<String, Any>()
            trackPosition["position"] = 50600201L
            trackPosition["bookid"] = bookId
            trackPosition["chapterid"] = chapterId
            SensorsDataHelper.reportCDExposure(trackPosition)
        }

        // 支付方式曝光上报
        if (!info.paymentList.isNullOrEmpty()) {
            trackPosition = HashMap()
            trackPosition["position"] = 50600300L
            trackPosition["source"] = userGroup
            trackPosition["bookid"] = bookId
            SensorsDataHelper.reportCDExposure(trackPosition)
        }

        // svip活动曝光
        if (svipItem != null && svipCardGroupView.visibility == View.VISIBLE) {
            SensorsDataHelper.reportCDExposure(svipItem!!.cdTrackPosition)
        }

        // 每日金币包
        if (info.pageStyle == 0 && displayDailyCoinsBundleItems.isNotEmpty() && svipCardGroupView.visibility != View.VISIBLE) {
            val item = displayDailyCoinsBundleItems.first()
            SensorsDataHelper.reportCDExposure(item.cdTrackPosition)
        }

        // 金币礼包曝光上报
        if (displayCoinShopItems.isNotEmpty()) {
            val cdTrackPositions = ArrayList<String>()
            // The visible adapter positions are mapped into displayCoinShopItems. A footer
            // position falls outside the list and is skipped.
            val exposedPositions = ExposureUtil.getVisiblePositions(coinShopRecyclerView)
            exposedPositions.forEach { position ->
                val item = displayCoinShopItems.getOrNull(position) ?: return@forEach
                cdTrackPositions.add(item.cdTrackPosition)
            }
            SensorsDataHelper.reportCDExposure(50600200L, cdTrackPositions)
        }
        reportPendingExposure()
    }

    /**
     * Gathers the keys of everything on screen that still needs exposure: the SVIP card when
     * shown, the visible coin items and the current pager card. Nothing is sent when no keys are
     * found. markExposed receives the key lists that the view model emits.
     */
    private fun reportPendingExposure() {
        val exposureKeys = ArrayList<String>()
        val svipVisible = svipCardGroupView.visibility == View.VISIBLE
        if (svipVisible) {
            svipCardInfo?.takeIf { it.needExpose == true }?.let { exposureKeys.add(it.costKey) }
        }
        ExposureUtil.getVisiblePositions(coinShopRecyclerView).forEach { position ->
            val item = displayCoinShopItems.getOrNull(position)
            if (item != null && item.needExpose == true) {
                exposureKeys.add(item.costKey)
            }
        }
        val viewPagerVisible = dailyCoinsBundleViewPager.visibility == View.VISIBLE
        if (viewPagerVisible) {
            dailyCoinsBundleViewPager.let { vp ->
                cardAdapter.getItem(vp.currentItem)?.let { item ->
                    if (item.needExpose == true) {
                        exposureKeys.add(item.costKey)
                    }
                }
            }
        }
        if (exposureKeys.isNotEmpty()) {
            viewModel.exposeRechargeCoinItemList(exposureKeys)
        }
    }

    /**
     * For each source, items priced below selectedPayment.minMoney are dropped. Each kept item is
     * copied with the SKU whose code matches the selected method, or with only its code replaced
     * when none matches. For example, with minMoney 2.99, an item at 1.99 is dropped, and an item
     * at 4.99 whose SKUs have codes 10 and 20 takes the id, itemId and code of SKU 20 when code 20
     * is selected.
     */
    private fun refreshDisplayLists() {
        displayDailyCoinsBundleItems.clear()
        displayDailyCoinsBundleCards.clear()
        dailyCoinsBundleItems.forEach { item ->
            if (selectedPayment.minMoney > item.price) {
                return@forEach
            }
            val skuItem = item.correspondingSkuItemList.firstOrNull { it.code == selectedPayment.code }
            val copy = when {
                skuItem != null -> item.copy(
                    id = skuItem.id,
                    itemId = skuItem.itemId,
                    code = skuItem.code
                )

                else -> item.copy(code = selectedPayment.code)
            }
            displayDailyCoinsBundleItems.add(copy)
        }

        dailyCoinsBundleCards.forEach { card ->
            if (selectedPayment.minMoney > card.price) {
                return@forEach
            }
            val corresponding =
                card.correspondingSkuItemList.firstOrNull { it.code == selectedPayment.code }
            val copy = when {
                corresponding != null -> card.copy(
                    id = corresponding.id,
                    itemId = corresponding.itemId,
                    code = corresponding.code
                )

                else -> card.copy(code = selectedPayment.code)
            }
            displayDailyCoinsBundleCards.add(copy)
        }

        displayCoinShopItems.clear()
        coinShopItems.forEach { item ->
            if (selectedPayment.minMoney > item.price) {
                return@forEach
            }
            val skuItem = item.correspondingSkuItemList.firstOrNull { it.code == selectedPayment.code }
            val copy = when {
                // Coin items take more fields from their SKU than bundles do: the tip, extStr,
                // shopPayType and percentage as well.
                skuItem != null -> item.copy(
                    id = skuItem.id,
                    tip = skuItem.tip,
                    extStr = skuItem.extStr,
                    itemId = skuItem.itemId,
                    shopPayType = skuItem.shopPayType,
                    percentage = skuItem.percentage,
                    code = skuItem.code
                )

                else -> item.copy(code = selectedPayment.code)
            }
            displayCoinShopItems.add(copy)
        }

        // svip
        svipCardInfo = null
        svipItem?.let { item ->
            if (selectedPayment.minMoney > item.price) return@let
            val skuItem = item.correspondingSkuItemList.firstOrNull { it.code == selectedPayment.code }
            val copy = when {
                // Unlike the other copies, the SVIP copy keeps its own id and takes only itemId,
                // code, texts and svipType from the SKU.
                skuItem != null -> item.copy(
                    itemId = skuItem.itemId,
                    code = skuItem.code,
                    btnString = skuItem.btnString,
                    subTitle = skuItem.subTitle,
                    svipType = skuItem.svipType
                )

                else -> item.copy(code = selectedPayment.code)
            }
            svipCardInfo = copy
        }
    }

    companion object {
        /**
         * Values are stored in the arguments Bundle, and the fields read them from there.
         */
        fun newInstance(
            bookId: String,
            chapterId: String,
            channelId: String,
            entrySource: Int,
            extraParams: HashMap<String, String>,
            extParam: String,
            nightStyleEnabled: Boolean,
            enableHalfScreenCollect: Boolean
        ): ReadPageRechargeDialogFragment {
            val fragment = ReadPageRechargeDialogFragment()
            // Kept in the arguments, so a dialog that the system re-creates has them too.
            fragment.arguments = Bundle().apply {
                putString("bookId", bookId)
                putString("chapterId", chapterId)
                putString("channelId", channelId)
                putInt("entrySource", entrySource)
                putSerializable("extraParams", extraParams)
                putString("extParam", extParam)
                putBoolean("nightStyleEnabled", nightStyleEnabled)
                putBoolean("enableHalfScreenCollect", enableHalfScreenCollect)
            }
            // Lets the user cancel the dialog, for example with back.
            fragment.isCancelable = true
            return fragment
        }
    }
}
