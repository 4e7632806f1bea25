/*
 * Renders a chapter-end recharge panel inside the reader: a chapter title, an optional list of
 * payment methods, and an SVIP card with a subtitle, struck-through original title, a tip or
 * countdown, and night-mode masks. bindChapter pulls the charge info and card from the chapter,
 * then updatePaymentList picks the selected payment and selectSkuItem swaps the card to the SKU
 * matching that payment's code, and updateSvipCard draws the result. Tapping a payment item
 * repeats that selection path, while tapping the card posts a pay request over LiveEventBus
 * instead of paying here. onExposed starts the live countdown and reports exposure, and onRelease
 * stops the countdown and releases the exposure helper. The countdownTicking flag links these
 * steps: updateSvipCard restarts a ticking countdown only after onExposed has set it.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterEndTagChargeInfo
import com.tormelin.ereader.model.LocalReadPageChapterEndRechargeExposure
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.model.ReadPagePayRequestItem
import com.tormelin.ereader.ui.adapter.ReadPageChapterEndRechargePaymentListAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader.util.ExposureUtil
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus
import org.json.JSONObject

/**
 * Chapter-end SVIP recharge line view whose view references are all looked up once in initView and
 * stay nullable, so every use goes through safe calls.
 */
class ReadPageChapterEndRechargeSVIPView(context: Context) : AdditionalTxtLineView(context) {
    private var exposureHelper: RecyclerViewExposureSimpleHelper? = null
    private var countdownMaskView: View? = null
    private var tipMaskView: View? = null
    private var contentMaskView: View? = null
    private var questionBtn: ImageView? = null
    private var countdownView: SimpleCountdownView? = null
    private var tipView: TextView? = null
    private var buyBtn: TextView? = null
    private var subTitleView: TextView? = null
    private var titleView: TextView? = null
    private var cardGroupView: ViewGroup? = null
    private var paymentRecyclerView: RecyclerView? = null
    private var chapterTitleView: TextView? = null
    private var rootView: ViewGroup? = null
    /**
     * Replaced by selectSkuItem with a copy carrying the chosen SKU, so it can differ from
     * tagChargeInfo.svipItem after a payment is chosen.
     */
    private var svipCardInfo: SVIPCardInfo? = null
    private var tagChargeInfo: ChapterEndTagChargeInfo? = null
    private var bookId: String = ""
    private var chapterInfo: ReadPageChapterInfo? = null

    private val readBookControl by lazy { ReadBookControl.getInstance() }

    private val paymentListAdapter: ReadPageChapterEndRechargePaymentListAdapter by lazy { ReadPageChapterEndRechargePaymentListAdapter() }

    /**
     * Placeholder until a payment list is bound; updatePaymentList resets it to this when the list
     * is empty.
     */
    private var selectedPayment: PaymentTypeInfo = PaymentTypeInfo(isUnspecified = true)

    /**
     * True only while updateCountdown has a live countdown running; onRelease and each
     * updateCountdown call clear it first.
     */
    private var countdownTicking = false

    /**
     * Runs after the property initializers above it, so the lazy adapter and control are ready
     * when initView uses them.
     */
    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.read_page_chapter_end_recharge_svip, this, true)
        rootView = view.findViewById(R.id.rootView)
        chapterTitleView = view.findViewById(R.id.titleView)
        paymentRecyclerView = view.findViewById(R.id.paymentRecyclerView)
        cardGroupView = view.findViewById(R.id.svipCardGroupView)
        titleView = view.findViewById(R.id.svipCardTitleView)
        subTitleView = view.findViewById(R.id.svipCardSubTitleView)
        buyBtn = view.findViewById(R.id.svipCardBuyBtn)
        tipView = view.findViewById(R.id.svipCardTipView)
        countdownView = view.findViewById(R.id.svipCardCountdownView)
        questionBtn = view.findViewById(R.id.svipCardQuestionBtn)
        contentMaskView = view.findViewById(R.id.svipCardContentMaskView)
        tipMaskView = view.findViewById(R.id.svipCardTipMaskView)
        countdownMaskView = view.findViewById(R.id.svipCardCountdownMaskView)
        // The adapter position is set before selectSkuItem and updateSvipCard, so the highlighted
        // item, selectedPayment and the redrawn card all agree.
        paymentListAdapter.setOnItemClickListener { _, _, position ->
            val item = paymentListAdapter.getItem(position)
            item?.let {
                paymentListAdapter.selectedPosition = position
                selectedPayment = item
                selectSkuItem()
                updateSvipCard()

                // 神策埋点
                val sensorsData = HashMap<String, Any>()
                sensorsData["position"] = 50700400L
                sensorsData["bookid"] = bookId
                sensorsData["source"] = "2"
                // A null or empty pmId is reported as "google_pay", the same fallback every report
                // in this class uses.
                sensorsData["type"] = selectedPayment.pmId.let { pmId -> if (pmId.isNullOrEmpty()) "google_pay" else pmId }
                // Falls back to an empty string when no card is bound, so the map value type
                // varies between Double and String.
                sensorsData["serial"] = svipCardInfo?.price?.toDouble() ?: ""

                // 上报点击事件
                SensorsDataHelper.reportCDClick(sensorsData)
            }
        }
        paymentRecyclerView?.adapter = paymentListAdapter
        // Exposure helper calls reportPaymentExposure with the adapter positions it reports as
        // exposed.
        exposureHelper = RecyclerViewExposureSimpleHelper(
            paymentRecyclerView,
            1,
            object : RecyclerViewExposureSimpleHelper.ExposureListener {
                override fun onExposure(positions: ArrayList<Int>) {
                    reportPaymentExposure(positions)
                }
            },
            null,
            false
        )

        cardGroupView?.let {
            // 开通svip
            it.throttleClick({
                // Card taps before bindChapter has supplied a card do nothing and report nothing.
                val svipInfo = svipCardInfo ?: return@throttleClick

                val trackInfo = tagChargeInfo?.cdTrackPosition ?: ""
                // An empty or malformed cdTrackPosition throws on parse and falls back to an empty
                // object, so sendid becomes "" and is left out of the report below.
                var trackJson = try {
                    JSONObject(trackInfo)
                } catch (e: Exception) {
                    JSONObject()
                }
                val sendid = trackJson.optString("sendid")

                val sensorsData = HashMap<String, Any>()
                sensorsData["position"] = 50700300L
                sensorsData["bookid"] = bookId
                sensorsData["type"] = selectedPayment.pmId.let { pmId -> if (pmId.isNullOrEmpty()) "google_pay" else pmId }
                sensorsData["serial"] = svipInfo.price
                sensorsData["source"] = 2
                if (sendid.isNotBlank()) {
                    sensorsData["sendid"] = sendid
                }

                // 上报点击事件
                SensorsDataHelper.reportCDClick(sensorsData)
                // Built from the current card, so after selectSkuItem it carries the matched SKU's
                // id, itemId and code; a missing paySource becomes an empty string.
                val payItem = PayRequestItem(
                    svipInfo.id,
                    svipInfo.itemId,
                    svipInfo.shopItemId.toString(),
                    svipInfo.price.toString(),
                    "",
                    "0",
                    tagChargeInfo?.paySource ?: "",
                    svipInfo.payCustomData
                )
                // Payment is handed to whatever observes this event key; this view only posts the
                // request and never waits for a result.
                LiveEventBus.get<Any>("readPageChapterEndRechargeDoPay").post(
                    ReadPagePayRequestItem(
                        svipInfo.code,
                        payItem,
                        selectedPayment,
                        105,
                        ""
                    )
                )
            })
        }

        questionBtn?.let {
            it.throttleClick({
                // The popup opens only with non-blank rule text, but the click is reported either
                // way.
                val svipInfo = svipCardInfo
                if (svipInfo != null && !svipInfo.ruleText.isNullOrBlank()) {
                    showRulePopup(it, svipInfo.ruleText)
                }

                // 上报点击事件
                val sensorsData = HashMap<String, Any>()
                sensorsData["position"] = 50700303L
                sensorsData["bookid"] = bookId
                SensorsDataHelper.reportCDClick(sensorsData)
            })
        }
        refresh()
    }

    /**
     * Opens a focusable popup under the question button whose right edge lines up with the
     * button's right edge.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun showRulePopup(
        v: View,
        ruleText: String?
    ) {
        if (ruleText.isNullOrBlank()) {
            return
        }

        val location = IntArray(2)
        v.getLocationInWindow(location)
        val screenWidth = DisplayUtil.getScreenWidth(v.context)
        // Distance from the button's right edge to the screen's right edge, e.g. screen 1080,
        // button at x 950 with width 60 gives 70, used as right padding below.
        val offset = screenWidth - location[0] - v.width

        val popView = LayoutInflater.from(v.context)
            .inflate(R.layout.pop_window_svip_card_view, null, false)
        popView.setPadding(0, 0, offset, 0)
        val popWindow = PopupWindow(
            popView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        val ruleView: TextView = popView.findViewById(R.id.ruleView)
        ruleView.text = ruleText
        popWindow.showAsDropDown(v)
    }

    /**
     * Builds one JSON string per exposed payment position and sends them in a single batch;
     * positions without an item are skipped and nothing is sent when none remain.
     */
    private fun reportPaymentExposure(items: ArrayList<Int>) {
        val array = ArrayList<String>()
        for (index in items) {
            val payment = paymentListAdapter.getItem(index) ?: continue
            val sensorsData = HashMap<String, Any>()
            sensorsData["position"] = 50700400L
            sensorsData["bookid"] = bookId
            sensorsData["source"] = "2"
            sensorsData["type"] = payment.pmId.let { pmId -> if (pmId.isNullOrEmpty()) "google_pay" else pmId }
            sensorsData["serial"] = svipCardInfo?.price?.toDouble() ?: ""
            array.add(GsonUtil.toJsonStr(sensorsData))
        }
        if (array.isNotEmpty()) {
            SensorsDataHelper.reportCDExposure(50700400L, array)
        }
    }

    /**
     * Needs both charge info and a card; otherwise the card is left unchanged.
     */
    private fun selectSkuItem() {
        tagChargeInfo ?: return
        val svipInfo = svipCardInfo ?: return

        // A payment whose minimum amount exceeds the card price keeps the current card, e.g.
        // minMoney 10 against price 4.99 returns early.
        if (selectedPayment.minMoney > svipInfo.price) {
            return
        }
        var selectedSku = svipInfo.correspondingSkuItemList.firstOrNull {
            it.code == selectedPayment.code
        }

        // With no matching SKU only the code is replaced, so id, button text and subtitle stay
        // whatever the previous card or SKU copy held.
        svipCardInfo = if (selectedSku == null) {
            svipInfo.copy(
                code = selectedPayment.code,
            )
        } else {
            svipInfo.copy(
                id = selectedSku.id,
                code = selectedSku.code,
                itemId = selectedSku.itemId,
                btnString = selectedSku.btnString,
                subTitle = selectedSku.subTitle,
                svipType = selectedSku.svipType
            )
        }
    }

    /**
     * Leaves all state untouched when the chapter has a blank bookId or no svipItem; the !! below
     * rely on that second check.
     */
    fun bindChapter(book: ReadPageBookInfo, chapterInfo: ReadPageChapterInfo) {
        if (chapterInfo.bookId.isNullOrBlank()) {
            return
        }
        val svipCardInfo =
            chapterInfo.chapterEndPushPage?.chapterEndTagChargeInfo?.svipItem ?: return
        // The reported book id comes from the book argument, not from the chapter.
        this.bookId = book.id

        this.chapterInfo = chapterInfo
        tagChargeInfo = chapterInfo.chapterEndPushPage!!.chapterEndTagChargeInfo
        this.svipCardInfo = tagChargeInfo!!.svipItem

        chapterTitleView?.text = tagChargeInfo?.title
        // The payment list is updated before drawing so that selectSkuItem has already picked the
        // SKU the card shows.
        updatePaymentList()
        updateSvipCard()
    }

    /**
     * A null payment list leaves the current selection and visibility unchanged, while an empty
     * list hides the picker and resets the selection.
     */
    private fun updatePaymentList() {
        val tagChargeInfo = tagChargeInfo ?: return
        val payList = tagChargeInfo.paymentList ?: return
        if (payList.isEmpty()) {
            paymentRecyclerView?.gone()
            selectedPayment = PaymentTypeInfo(isUnspecified = true)
            return
        }
        // The previous selection is kept only when the new list has the same size as the adapter's
        // current data, e.g. position 2 with 3 old and 3 new items stays 2, while 4 new items
        // resets to 0.
        var index = paymentListAdapter.selectedPosition
        // A single payment method needs no picker, so the list is hidden and that method is
        // selected.
        if (payList.size == 1) {
            // gone
            paymentRecyclerView?.gone()
            index = 0
        } else {
            // visible
            if (paymentRecyclerView?.visibility != View.VISIBLE) {
                paymentRecyclerView?.visible()
            }
        }

        if (payList.size == paymentListAdapter.itemCount) {
            selectedPayment = payList[index]
        } else {
            index = 0
            selectedPayment = payList[index]
        }
        // New data goes in before the selected position so the adapter highlights the right row of
        // the new list.
        paymentListAdapter.setNewData(payList)
        paymentListAdapter.selectedPosition = index

        selectSkuItem()
    }

    /**
     * Redraws the card from svipCardInfo; it does nothing until a card is bound.
     */
    private fun updateSvipCard() {
        val svipInfo = svipCardInfo ?: return
        titleView?.text = svipInfo.title

        val subTitle = svipInfo.subTitle
        val subTitleTextSize = DisplayUtil.sp2pxInt(context, 12f)
        val subTitleSpan = SpannableStringBuilder(SpanUtil.coloredText(
            subTitle,
            Color.parseColor("#ffc703"),
            false,
            false,
            subTitleTextSize
        ))

        val originalTitle = svipInfo.originalTitle
        if (!originalTitle.isNullOrBlank()) {
            subTitleSpan.append(" ${svipInfo.originalTitle}")

            // The appended original title is styled from its first occurrence to the end; since a
            // space always precedes it, start is at least 1 unless the subtitle already contains
            // that text earlier.
            val start = subTitleSpan.indexOf(originalTitle)

            if (start > 0) {
                val end = subTitleSpan.length

                // 中划线
                subTitleSpan.setSpan(StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                // 文字大小
                subTitleSpan.setSpan(AbsoluteSizeSpan(9, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                // 文字颜色
                subTitleSpan.setSpan(ForegroundColorSpan(Color.parseColor("#b3a6957f")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        subTitleView?.text = subTitleSpan

        // Seconds are truncated by integer division, e.g. an end 90,500 ms away gives 90.
        countdownView?.let {
            // 倒计时
            val expireSeconds = (svipInfo.activityEndTime() - System.currentTimeMillis()) / 1000
            // This only shows a fixed value until updateCountdown starts ticking once the page is
            // exposed; after that the countdown keeps ticking.
            if (expireSeconds > 0) {
                it.visible()
                countdownView?.setCountdownText(expireSeconds)
                // Before onExposed, only a fixed value is shown; after it, a redraw restarts
                // ticking from the fresh remaining time.
                if (countdownTicking) (countdownView)?.startCountdown(expireSeconds) else (countdownView)?.stopCountdown()
            } else {
                it.gone()
                (countdownView)?.stopCountdown()
            }
        }

        // 倒计时可见时不显示提示
        if (countdownView?.visibility == View.VISIBLE || svipInfo.tipStr.isNullOrBlank()) {
            tipView?.gone()
        } else {
            tipView?.visible()
            tipView?.text = svipInfo.tipStr
        }

        buyBtn?.text = svipInfo.btnString
        // Night masks appear only over a visible tip or countdown, so visibility must be settled
        // above before these checks.
        if (tipView?.visibility == View.VISIBLE && readBookControl.isNight) {
            tipMaskView?.visible()
        } else {
            tipMaskView?.gone()
        }
        if (countdownView?.visibility == View.VISIBLE && readBookControl.isNight) {
            countdownMaskView?.visible()
        } else {
            countdownMaskView?.gone()
        }
    }

    /**
     * Called from onExposed to decide between a static countdown, a live countdown, or an
     * immediate finished event.
     */
    private fun updateCountdown() {
        val svipInfo = svipCardInfo ?: return
        countdownTicking = false
        // A card that still needs exposing shows its actTime as fixed text, does not tick, and
        // posts an exposure event with chapter index -1 when no chapter is bound.
        if (svipInfo.needExpose && svipInfo.actTime > 0) {
            countdownView?.visible()
            (countdownView)?.setCountdownText(svipInfo.actTime)
            (countdownView)?.stopCountdown()
            LiveEventBus.get<Any>("readPageChapterEndRechargeExpose")
                .post(
                    LocalReadPageChapterEndRechargeExposure(
                        bookId,
                        chapterInfo?.chapterIndex?:-1,
                        svipInfo.costKey
                    )
                )
        } else {
            // 倒计时
            val expireSeconds = (svipInfo.activityEndTime() - System.currentTimeMillis()) / 1000
            if (expireSeconds > 0) {
                countdownView?.visible()

                (countdownView)?.setOnCountdownListener(object: SimpleCountdownView.OnCountdownListener {
                    override fun onFinish() {
                        chapterInfo?.let {
                            LiveEventBus.get<Any>("readPageChapterEndRechargeCountdownFinished")
                                .post(it.chapterIndex)
                        }
                    }
                })
                (countdownView)?.startCountdown(expireSeconds)
                countdownTicking = true
            } else {
                // An offer already past its end that has an actTime posts the finished event at
                // once instead of ticking.
                if (svipInfo.actTime > 0) {
                    countdownView?.gone()
                    chapterInfo?.let {
                        LiveEventBus.get<Any>("readPageChapterEndRechargeCountdownFinished")
                            .post(it.chapterIndex)
                    }
                } else {
                    countdownView?.gone()
                    (countdownView)?.stopCountdown()
                }
            }
        }
    }

    /**
     * The no-argument override only reapplies the theme; layout inflation is done by the private
     * initView(context).
     */
    override fun initView() {
        refresh()
    }

    /**
     * Reapplies day or night styling; notifyDataSetChanged lets the payment rows redraw for the
     * current mode.
     */
    override fun refresh() {
        paymentListAdapter.notifyDataSetChanged()
        if (readBookControl.isNight) {
            rootView?.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_night_bg)
            chapterTitleView?.setTextColor(Color.parseColor("#5e5e5e"))
            contentMaskView?.visible()
        } else {
            rootView?.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_bg)
            chapterTitleView?.setTextColor(readBookControl.textColor)
            contentMaskView?.gone()
        }
    }

    /**
     * Stops the countdown and clears the flag so a later updateSvipCard will not restart it.
     */
    override fun onRelease() {
        // 停止倒计时
        (countdownView)?.stopCountdown()
        countdownTicking = false
        exposureHelper?.release()
    }

    override fun onPress() {
    }

    override fun onRecycle() {
    }

    /**
     * updateCountdown runs first so the countdown state is set before exposure is reported.
     */
    fun onExposed() {
        updateCountdown()

        // 上报曝光事件
        val tagChargeInfo = tagChargeInfo
        if (tagChargeInfo != null) {
            val trackInfo = tagChargeInfo.cdTrackPosition
            var trackJson = try {
                JSONObject(trackInfo)
            } catch (e: Exception) {
                JSONObject()
            }
            val sendid = trackJson.optString("sendid")
            val sensorsData = HashMap<String, Any>()
            sensorsData["position"] = 50700300L
            sensorsData["bookid"] = bookId
            sensorsData["type"] = selectedPayment.pmId.let { pmId -> if (pmId.isNullOrEmpty()) "google_pay" else pmId }
            // Same payload shape as the card click report, with sendid read from cdTrackPosition
            // the same way.
            sensorsData["serial"] = svipCardInfo?.price?.toDouble() ?: ""
            sensorsData["source"] = 2
            if (sendid.isNotBlank()) {
                sensorsData["sendid"] = sendid
            }
            SensorsDataHelper.reportCDExposure(sensorsData)
        }
        (paymentRecyclerView)?.post(::postExposureCheck)
    }

    /**
     * Reports the payment rows currently visible, posted so it runs after the list has been laid
     * out.
     */
    private fun postExposureCheck() {
        // runCatching drops any exception from the check; the return inside leaves
        // postExposureCheck itself, since the lambda is inline.
        runCatching {
            if (paymentRecyclerView?.visibility != VISIBLE) {
                return
            }
            // The !! holds because a null list fails the visibility check above.
            val items = ExposureUtil.getVisiblePositions(paymentRecyclerView!!)
            reportPaymentExposure(items)
        }
    }

    /**
     * A new empty list is returned on each call, so this view offers no clickable areas through
     * this method.
     */
    override fun getClickableView(): ArrayList<View> {
        val list = arrayListOf<View>()
        return list
    }
}
