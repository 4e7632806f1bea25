/*
 * Renders a chapter-end recharge card for a coins bundle and turns taps on it into payment,
 * gift-view and analytics events. bind stores the chapter's tag charge info and card.
 * updatePaymentList then resolves the selected payment method, updateSelectedCardInfo rewrites the
 * card's sku ids to match that method, and updateCardContent draws the card. onShow starts or
 * freezes the countdown and reports exposures, and onRelease stops the ticking and releases the
 * exposure helper. The state shared by these methods is fullCardInfo, selectedPayment and
 * countdownTicking: clicks, redraws and analytics all read whatever they last hold.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterEndTagChargeInfo
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.LocalReadPageChapterEndRechargeExposure
import com.tormelin.ereader.model.PaymentCorrespondingSkuItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.model.ReadPagePayRequestItem
import com.tormelin.ereader.ui.adapter.ReadPageChapterEndRechargePaymentListAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.ExposureUtil
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus
import org.json.JSONObject

/**
 * Views are inflated and click handlers wired once, in init; bind can run again later and only
 * replaces data and redraws into the same child views.
 */
class ReadPageChapterEndRechargeCoinsBundleView(context: Context) : AdditionalTxtLineView(context) {

    private val mReadBookControl: ReadBookControl by lazy { ReadBookControl.getInstance() }

    private val mPaymentListAdapter: ReadPageChapterEndRechargePaymentListAdapter by lazy { ReadPageChapterEndRechargePaymentListAdapter() }
    private var exposureHelper: RecyclerViewExposureSimpleHelper? = null
    /**
     * Starts unspecified and is replaced when a payment list is bound or a row is tapped;
     * analytics report an empty pmId as "google_pay".
     */
    private var selectedPayment: PaymentTypeInfo = PaymentTypeInfo(isUnspecified = true)

    /**
     * True only while updateCountdown's live countdown is running, so that a redraw by
     * updateCardContent restarts the ticking instead of freezing it.
     */
    private var countdownTicking = false

    /**
     * Set from the chapter's card on each bind, then replaced by copies carrying the selected
     * payment's sku id, itemId and code; the buy tap sends whatever this holds.
     */
    private var fullCardInfo: DailyCoinsBundleBCardInfo? = null

    private var tagChargeInfo: ChapterEndTagChargeInfo? = null
    private var chapterInfo: ReadPageChapterInfo? = null

    private var rootView: ViewGroup? = null
    private var titleView: TextView? = null
    private var paymentRecyclerView: RecyclerView? = null
    private var contentGroupView: ViewGroup? = null
    private var buyBtn: TextView? = null
    private var totalView: TextView? = null
    private var totalEndTextView: TextView? = null
    private var tagView: TextView? = null
    private var illustrateIconView: ImageView? = null
    private var firstSpaceView: View? = null
    private var secondSpaceView: View? = null
    private var countdownView: SimpleCountdownView? = null
    private var onceContentViewGroup: View? = null
    private var onceTextView: TextView? = null
    private var onceCoinsView: TextView? = null
    private var onceGiftCoinsView: TextView? = null
    private var onceGiftCoinsOriginTextView: TextView? = null
    private var finalContentViewGroup: View? = null
    private var finalTextView: TextView? = null
    private var finalGiftCoinsTextView: TextView? = null
    private var finalGiftCoinsOriginTextView: TextView? = null

    private var giftContentView: ImageView? = null
    private var contentMaskView: View? = null
    /**
     * Stays empty until a bind that carries card info; every analytics record and exposure event
     * includes it.
     */
    private var bookId: String = ""

    init {
        initView(context)
    }

    @SuppressLint("SetTextI18n")
    fun bind(
        bookInfo: ReadPageBookInfo,
        chapterInfo: ReadPageChapterInfo
    ) {
        // Without a book id nothing is stored, so the view keeps showing its previous card.
        if (chapterInfo.bookId.isNullOrBlank())
            return

        val tagInfo = chapterInfo.chapterEndPushPage?.chapterEndTagChargeInfo
        val info = tagInfo?.cardInfo
        // A chapter with no card info also leaves the previous data and drawing untouched.
        if (info != null) {
            bookId = bookInfo.id
            this@ReadPageChapterEndRechargeCoinsBundleView.chapterInfo = chapterInfo
            // The !! cannot fail here, because info was just read through this same chain and was
            // non-null.
            tagChargeInfo = chapterInfo.chapterEndPushPage!!.chapterEndTagChargeInfo
            fullCardInfo = tagChargeInfo!!.cardInfo

            tagChargeInfo?.let {
                titleView?.text = it.title
            }
            // The payment selection is resolved before drawing, so fullCardInfo already carries
            // the matching sku when updateCardContent reads it.
            updatePaymentList()
            updateCardContent()
        }
    }

    /**
     * Inflating with this as the root attaches the layout to this view, so the returned view is
     * this view and the children are found inside it.
     */
    private fun initView(context: Context) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.read_page_chapter_end_recharge_coins_bundle, this)
        rootView = view.findViewById(R.id.rootView)
        titleView = view.findViewById(R.id.titleView)
        paymentRecyclerView = view.findViewById(R.id.paymentRecyclerView)
        contentGroupView = view.findViewById(R.id.contentGroupView)
        buyBtn = view.findViewById(R.id.buyBtn)
        totalView = view.findViewById(R.id.totalView)
        totalEndTextView = view.findViewById(R.id.totalEndTextView)
        tagView = view.findViewById(R.id.tagView)
        firstSpaceView = view.findViewById(R.id.firstSpaceView)
        illustrateIconView = view.findViewById(R.id.illustrateIconView)
        secondSpaceView = view.findViewById(R.id.secondSpaceView)
        countdownView = view.findViewById(R.id.countdownView)
        onceContentViewGroup = view.findViewById(R.id.onceContentViewGroup)
        onceTextView = view.findViewById(R.id.onceTextView)
        onceCoinsView = view.findViewById(R.id.onceCoinsView)
        onceGiftCoinsView = view.findViewById(R.id.onceGiftCoinsView)
        onceGiftCoinsOriginTextView = view.findViewById(R.id.onceGiftCoinsOriginTextView)
        finalContentViewGroup = view.findViewById(R.id.finalContentViewGroup)
        finalTextView = view.findViewById(R.id.finalTextView)
        finalGiftCoinsTextView = view.findViewById(R.id.finalGiftCoinsTextView)
        finalGiftCoinsOriginTextView = view.findViewById(R.id.finalGiftCoinsOriginTextView)
        giftContentView = view.findViewById(R.id.giftContentView)
        contentMaskView = view.findViewById(R.id.contentMaskView)

        // A tap stores the row as the selection, re-points the card to that method's sku and
        // redraws, and only then reports the click with the new method.
        mPaymentListAdapter.setOnItemClickListener { _, _, position ->
            mPaymentListAdapter.getItem(position)?.let {
                mPaymentListAdapter.selectedPosition = position
                selectedPayment = it
                updateSelectedCardInfo()
                updateCardContent()

                val msgMap = hashMapOf<String, Any?>()
                msgMap["position"] = 50700400L
                msgMap["bookid"] = bookId
                msgMap["source"] = "1"
                // Only after selectedPayment has been replaced, so the report names the method
                // just tapped.
                msgMap["type"] = if (selectedPayment.pmId.isNullOrEmpty()) "google_pay" else selectedPayment.pmId
                msgMap["serial"] = fullCardInfo?.price ?: ""
                SensorsDataHelper.reportCDClick(msgMap)
            }
        }
        paymentRecyclerView?.adapter = mPaymentListAdapter
        // Exposure of payment rows is reported through reportPaymentExposure whenever the helper
        // sees rows come into view.
        exposureHelper =
            RecyclerViewExposureSimpleHelper(
                paymentRecyclerView,
                1,
                object : RecyclerViewExposureSimpleHelper.ExposureListener {
                    override fun onExposure(ids: ArrayList<Int>) {
                        reportPaymentExposure(ids)
                    }
                },
                null,
                false
            )

        // The buy tap does nothing until a card has been bound; otherwise it reports a click and
        // then posts a pay request for the current fullCardInfo.
        contentGroupView?.throttleClick({
            fullCardInfo?.let {
                // An empty or malformed cdTrackPosition makes the JSONObject constructor throw,
                // and the catch falls back to an empty object. optString then returns an empty
                // string, so no sendid key is added.
                val jsonObject = try {
                    val jsonStr = tagChargeInfo?.cdTrackPosition ?: ""
                    JSONObject(jsonStr)
                } catch (e: Exception) {
                    JSONObject()
                }
                val sendId = jsonObject.optString("sendid")
                val msgMap = hashMapOf<String, Any?>()
                msgMap["position"] = 50700300L
                msgMap["bookid"] = bookId
                msgMap["type"] = if (selectedPayment.pmId.isNullOrEmpty()) "google_pay" else selectedPayment.pmId
                msgMap["serial"] = it.price
                msgMap["source"] = 1
                if (!sendId.isNullOrBlank())
                    msgMap["sendid"] = sendId
                SensorsDataHelper.reportCDClick(msgMap)

                // The request carries the card's code plus a PayRequestItem built from the card's
                // id, itemId, shop item id and price as strings, the tag's pay source (empty when
                // missing) and the selected payment method.
                LiveEventBus.get<Any>("readPageChapterEndRechargeDoPay").post(
                    ReadPagePayRequestItem(
                        it.code,
                        PayRequestItem(
                            it.id,
                            it.itemId,
                            it.shopItemId.toString(),
                            it.price.toString(),
                            "",
                            "0",
                            tagChargeInfo?.paySource ?: "",
                            it.payCustomData
                        ),
                        selectedPayment,
                        105,
                        ""
                    )
                )
            }
        })
        // The icon and the gift image both post the card to the gift view event; they differ only
        // in the position they report.
        illustrateIconView?.throttleClick({
            fullCardInfo?.let {
                LiveEventBus.get<Any>("readPageShowDailyCoinsBundleGiftView").post(it)

                val msgMap = hashMapOf<String, Any?>()
                msgMap["position"] = 50700302L
                msgMap["bookid"] = bookId
                SensorsDataHelper.reportCDClick(msgMap)
            }
        })
        giftContentView?.throttleClick({
            fullCardInfo?.let {
                LiveEventBus.get<Any>("readPageShowDailyCoinsBundleGiftView").post(it)

                val msgMap = hashMapOf<String, Any?>()
                msgMap["position"] = 50700301L
                msgMap["bookid"] = bookId
                SensorsDataHelper.reportCDClick(msgMap)
            }
        })
        // Applies the day or night colours right after inflation, so the first bind draws on a
        // themed card.
        initView()
    }

    /**
     * Adapter positions without an item are skipped. Each record carries that row's own
     * method and the card price, and nothing is sent when no record was built.
     */
    private fun reportPaymentExposure(ids: ArrayList<Int>) {
        val list = ArrayList<String>()
        ids.forEach {
            val info = mPaymentListAdapter.getItem(it)
            if (info != null) {
                val msgMap = hashMapOf<String, Any?>()
                msgMap["position"] = 50700400L
                msgMap["bookid"] = bookId
                msgMap["source"] = "1"
                msgMap["type"] = if (info.pmId.isNullOrEmpty()) "google_pay" else info.pmId
                msgMap["serial"] = fullCardInfo?.price ?: ""
                // Each visible row becomes one JSON string, and all of them go out together in a
                // single exposure call.
                list.add(GsonUtil.toJsonStr(msgMap))
            }
        }
        if (list.isNotEmpty()) {
            SensorsDataHelper.reportCDExposure(50700400L, list)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateCardContent() {
        // Nothing is drawn until a card has been bound.
        val info = fullCardInfo ?: return
        // A struck-through original amount is shown only when isTla is set, the gift differs from
        // its origin value and an origin text exists; showing either origin line raises the
        // content group from 141 dp to 151 dp.
        val hasOceGiftOrigin =
            info.isTla && info.atOnceGetGift != info.atOnceGetGiftOrigin && !info.atOnceGetGiftOriginStr.isNullOrBlank()
        val hasGiftCoinsOrigin =
            info.isTla && info.finalMonthGetGift != info.finalMonthGetGiftOrigin && !info.finalMonthGetGiftOriginStr.isNullOrBlank()
        contentGroupView?.let {
            val layoutParams = it.layoutParams
            layoutParams.height =
                if (!hasOceGiftOrigin && !hasGiftCoinsOrigin) getDp(141) else getDp(151)
            it.layoutParams = layoutParams
        }

        buyBtn?.text = SpanUtil.sizedText(
            info.title,
            18
        )
        totalView?.text = info.totalStr + " "
        totalEndTextView?.text = resources.getString(R.string.simple_benefits_packet_total) + " "

        // Each amount line is hidden when its text is blank, so a card may show only some of the
        // once, gift and final rows.
        if (info.atOnceGetMoneyStr.isNullOrBlank()) {
            gone(onceCoinsView)
        } else {
            visible(onceCoinsView)
            onceCoinsView?.text = info.atOnceGetMoneyStr
        }

        if (info.atOnceGetGiftStr.isNullOrBlank()) {
            gone(onceGiftCoinsView)
            gone(onceGiftCoinsOriginTextView)
        } else {
            visible(onceGiftCoinsView)
            onceGiftCoinsView?.text = info.atOnceGetGiftStr
            if (hasOceGiftOrigin) {
                visible(onceGiftCoinsOriginTextView)
                // Assigning paintFlags replaces all of the existing flags, so anti-aliasing is set
                // again next to the strike-through.
                onceGiftCoinsOriginTextView?.paintFlags =
                    Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                onceGiftCoinsOriginTextView?.text = info.atOnceGetGiftOriginStr
            } else {
                gone(onceGiftCoinsOriginTextView)
            }
        }

        if (info.finalMonthGetGiftStr.isNullOrBlank()) {
            gone(finalContentViewGroup)
        } else {
            visible(finalContentViewGroup)
            // For example, a canSignDays of 30 shows the count, a space and the localized days
            // label.
            finalTextView?.text =
                info.canSignDays.toString() + " " + resources.getString(R.string.days)
            finalGiftCoinsTextView?.text = info.finalMonthGetGiftStr
            if (hasGiftCoinsOrigin) {
                visible(finalGiftCoinsOriginTextView)
                finalGiftCoinsOriginTextView?.paintFlags =
                    Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                finalGiftCoinsOriginTextView?.text = info.finalMonthGetGiftOriginStr
            } else {
                gone(finalGiftCoinsOriginTextView)
            }
        }
        // The casts assume both groups sit in a LinearLayout; their weights split the parent's
        // space between them.
        val onceContentLayoutParams =
            onceContentViewGroup?.layoutParams as LinearLayout.LayoutParams
        val finalContentLayoutParams =
            finalContentViewGroup?.layoutParams as LinearLayout.LayoutParams
        // Without extra rewards the weights are 161:124, so the once group gets about 56% of the
        // two groups' share. With the gift image shown they become 153:85 and the image takes part
        // of the row.
        if (info.extCardRewards.isNullOrEmpty()) {
            gone(giftContentView)
            onceContentLayoutParams.weight = 161f
            finalContentLayoutParams.weight = 124f
        } else {
            visible(giftContentView)
            onceContentLayoutParams.weight = 153f
            finalContentLayoutParams.weight = 85f
        }
        onceContentViewGroup?.layoutParams = onceContentLayoutParams
        finalContentViewGroup?.layoutParams = finalContentLayoutParams

        // The percent tag is hidden when extPercent is blank.
        if (info.extPercent.isNullOrBlank()) {
            gone(tagView)
        } else {
            visible(tagView)
            tagView?.text = info.extPercent + " "
        }

        // Whole seconds left, e.g. an end time 90,500 ms ahead gives 90. The countdown is only
        // drawn here until it starts ticking in onShow; after that it keeps ticking.
        val countdownDuration =
            (info.activityEndTime() - System.currentTimeMillis()) / 1000
        // Whichever countdown state is drawn, firstSpaceView shows only while the countdown is
        // hidden and secondSpaceView only while it is shown.
        if (countdownDuration > 0) {
            visible(countdownView)
            countdownView?.setCountdownText(countdownDuration)
            if (countdownTicking) countdownView?.startCountdown(countdownDuration) else countdownView?.stopCountdown()
            gone(firstSpaceView)
            visible(secondSpaceView)
        } else {
            gone(countdownView)
            countdownView?.stopCountdown()
            visible(firstSpaceView)
            gone(secondSpaceView)
        }

    }

    /**
     * Clearing the flag keeps a later updateCardContent from restarting the ticking; the exposure
     * helper is released along with it.
     */
    override fun onRelease() {
        countdownView?.stopCountdown()
        countdownTicking = false
        exposureHelper?.release()
    }

    /**
     * The countdown is settled first, then the card exposure is reported, then the visible payment
     * rows.
     */
    fun onShow() {
        updateCountdown()
        tagChargeInfo?.let {
            val jsonObject = try {
                // Any parse failure, including a missing value, is caught as Exception and falls
                // back to an empty object, so sendid is just left out.
                JSONObject(it.cdTrackPosition)
            } catch (e: Exception) {
                JSONObject()
            }
            val sendId = jsonObject.optString("sendid")
            val msgMap = hashMapOf<String, Any?>()
            msgMap["position"] = 50700300L
            msgMap["bookid"] = bookId
            msgMap["type"] = if (selectedPayment.pmId.isNullOrEmpty()) "google_pay" else selectedPayment.pmId
            msgMap["serial"] = fullCardInfo?.price ?: ""
            msgMap["source"] = 1
            if (!sendId.isNullOrBlank())
                msgMap["sendid"] = sendId
            SensorsDataHelper.reportCDExposure(msgMap)
        }
        // Posting waits until the list has been laid out, so visible positions are known.
        // runCatching drops any error, and a hidden list (zero or one method) reports nothing.
        paymentRecyclerView?.post {
            runCatching {
                if (paymentRecyclerView?.visibility == View.VISIBLE) {
                    reportPaymentExposure(ExposureUtil.getVisiblePositions(paymentRecyclerView))
                }
            }
        }
    }

    override fun refresh() {

    }

    override fun onPress() {

    }

    /**
     * There are four outcomes. needExpose with a positive actTime shows a frozen actTime value and
     * posts an exposure event, using chapter index -1 when no chapter is bound. A future end time
     * starts ticking. An end time already past with a positive actTime posts countdown-finished at
     * once. Anything else just hides the countdown.
     */
    private fun updateCountdown() {
        val info = fullCardInfo ?: return
        // Reset first, so only the ticking branch leaves it true.
        countdownTicking = false
        if (info.needExpose && info.actTime > 0) {
            visible(countdownView)
            countdownView?.setCountdownText(info.actTime)
            countdownView?.stopCountdown()
            LiveEventBus.get<Any>("readPageChapterEndRechargeExpose")
                .post(
                    LocalReadPageChapterEndRechargeExposure(
                        bookId,
                        chapterInfo?.chapterIndex ?: -1,
                        info.costKey
                    )
                )
            gone(firstSpaceView)
            visible(secondSpaceView)
        } else {
            // For example, an end time 2,400 ms in the past gives -2 seconds and falls through to
            // the actTime check.
            val now = System.currentTimeMillis()
            val countDownTime = (info.activityEndTime() - now) / 1000
            if (countDownTime > 0) {
                visible(countdownView)
                // When the ticking reaches zero, the chapter index is posted so that chapter can
                // react to the expiry.
                countdownView?.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                    override fun onFinish() {
                        chapterInfo?.let {
                            LiveEventBus.get<Any>("readPageChapterEndRechargeCountdownFinished")
                                .post(it.chapterIndex)
                        }
                    }
                })
                countdownView?.startCountdown(countDownTime)
                countdownTicking = true
                gone(firstSpaceView)
                visible(secondSpaceView)
            } else if (info.actTime > 0) {
                gone(countdownView)
                chapterInfo?.let {
                    LiveEventBus.get<Any>("readPageChapterEndRechargeCountdownFinished")
                        .post(it.chapterIndex)
                }
                visible(firstSpaceView)
                gone(secondSpaceView)
            } else {
                gone(countdownView)
                countdownView?.stopCountdown()
                visible(firstSpaceView)
                gone(secondSpaceView)
            }
        }
    }

    /**
     * A missing tag or a null payment list returns early and keeps the previous selection. An
     * empty list hides the list and makes the selection unspecified. A single method hides the
     * list and forces position 0.
     */
    private fun updatePaymentList() {
        val tagInfo = tagChargeInfo ?: return
        val paymentList = tagInfo.paymentList ?: return
        if (paymentList.isEmpty()) {
            gone(paymentRecyclerView)
            selectedPayment = PaymentTypeInfo(isUnspecified = true)
        } else {
            var position = mPaymentListAdapter.selectedPosition
            if (paymentList.size == 1) {
                gone(paymentRecyclerView)
                position = 0
            } else {
                if (paymentRecyclerView?.visibility != View.VISIBLE)
                    visible(paymentRecyclerView)
            }
            var selectedPosition = 0
            // The previous row is kept only when the new list has as many items as the adapter
            // currently holds. For example, row 2 of 3 survives a rebind with 3 methods, but a
            // rebind with 4 methods selects row 0.
            if (paymentList.size == mPaymentListAdapter.itemCount) {
                selectedPayment = paymentList[position]
                selectedPosition = position
            } else {
                selectedPayment = paymentList[0]
            }

            // Data is replaced only after the size comparison, which needs the old item count.
            mPaymentListAdapter.setNewData(paymentList)
            mPaymentListAdapter.selectedPosition = selectedPosition
            updateSelectedCardInfo()
        }
    }

    /**
     * If the method's minimum amount exceeds the card price, the card keeps its current sku ids.
     * Otherwise the first sku whose code equals the method's code supplies the id, itemId and
     * code.
     */
    private fun updateSelectedCardInfo() {
        tagChargeInfo ?: return
        val info = fullCardInfo ?: return
        if (selectedPayment.minMoney > info.price)
            return
        var correspondingSkuItem: PaymentCorrespondingSkuItem? = null
        for (item in info.correspondingSkuItemList) {
            if (item.code == selectedPayment.code) {
                correspondingSkuItem = item
                break
            }
        }
        // With no matching sku only the code changes, so the id and itemId from an earlier
        // selection or from bind carry over.
        fullCardInfo = if (correspondingSkuItem == null) {
            info.copy(code = selectedPayment.code)
        } else {
            info.copy(
                id = correspondingSkuItem.id,
                itemId = correspondingSkuItem.itemId,
                code = correspondingSkuItem.code
            )
        }
    }

    /**
     * Rebinds the payment rows and sets the theme. Night mode uses the night background, a fixed
     * grey title and the content mask; day mode uses the reader's text colour and hides the mask.
     */
    override fun initView() {
        mPaymentListAdapter.notifyDataSetChanged()
        if (mReadBookControl.isNight) {
            rootView?.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_night_bg)
            titleView?.setTextColor(Color.parseColor("#5e5e5e"))
            visible(contentMaskView)
        } else {
            rootView?.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_bg)
            titleView?.setTextColor(mReadBookControl.textColor)
            gone(contentMaskView)
        }
    }

    fun onReuse() {

    }

    /**
     * Returns an empty list, so the caller gets no clickable children; taps are handled by the
     * listeners set up at inflation.
     */
    override fun getClickableView(): ArrayList<View> = arrayListOf()
}
