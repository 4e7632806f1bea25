/*
 * Renders an end-of-chapter coin recharge card inside the reader's page and relays its clicks and
 * exposures to analytics and to the event bus. bindData stores the chapter's charge info and coin
 * item. It then runs refreshPaymentList, which picks a payment method and swaps in the matching
 * SKU through updateSelectedCoinItem. Only after that does refreshPriceTag draw the tag,
 * countdown, coin and gift texts. onShow starts the real countdown and reports exposures, while
 * refresh stops ticking and releases the exposure helper. The selected payment, the current coin
 * item and the countdownTicking flag are shared state that every refresh method reads.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterEndTagChargeInfo
import com.tormelin.ereader.model.CoinShopItem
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
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus
import org.json.JSONObject

class ReadPageChapterEndRechargeCoinItemView @JvmOverloads constructor(
    context: Context
) : AdditionalTxtLineView(context) {

    /**
     * Resolved on first use; initView reads its night flag and text colour to theme the card.
     */
    private val mReadBookControl: ReadBookControl by lazy { ReadBookControl.getInstance() }

    private val mPaymentListAdapter: ReadPageChapterEndRechargePaymentListAdapter by lazy {
        ReadPageChapterEndRechargePaymentListAdapter()
    }

    /**
     * Starts as an unspecified method, so the analytics type falls back to the default string
     * until a list is bound or a row is tapped.
     */
    private var selectedPayment = PaymentTypeInfo(isUnspecified = true)

    /**
     * True only while refreshCountdown has a live countdown running; refreshPriceTag reads it to
     * decide between restarting and stopping the view, and refresh clears it.
     */
    private var countdownTicking = false

    private lateinit var rootView: ViewGroup
    private lateinit var titleView: TextView
    private lateinit var paymentRecyclerView: RecyclerView
    private lateinit var cardGroupView: ViewGroup
    private lateinit var cornerGroupView: ViewGroup
    private lateinit var countdownView: SimpleCountdownView
    private lateinit var tipView: TextView
    private lateinit var buyBtn: TextView
    private lateinit var contentGroupView: ViewGroup
    private lateinit var coinView: TextView
    private lateinit var plusView: ImageView
    private lateinit var giftGroupView: ViewGroup
    private lateinit var giftView: TextView
    private lateinit var maskView: View

    private var exposureHelper: RecyclerViewExposureSimpleHelper? = null

    var bookId = ""

    /**
     * Replaced by a copy whenever updateSelectedCoinItem finds a matching SKU, so the price, code
     * and texts shown may differ from the item originally bound.
     */
    private var coinShopItem: CoinShopItem? = null
    private var chargeInfo: ChapterEndTagChargeInfo? = null
    private var chapterInfo: ReadPageChapterInfo? = null

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.read_page_chapter_end_recharge_coin_item, this)

        rootView = view.findViewById(R.id.rootView)
        titleView = view.findViewById(R.id.titleView)
        paymentRecyclerView = view.findViewById(R.id.paymentRecyclerView)
        cardGroupView = view.findViewById(R.id.cardGroupView)
        cornerGroupView = view.findViewById(R.id.cornerGroupView)
        countdownView = view.findViewById(R.id.countdownView)
        tipView = view.findViewById(R.id.tipView)
        buyBtn = view.findViewById(R.id.buyBtn)
        contentGroupView = view.findViewById(R.id.contentGroupView)
        coinView = view.findViewById(R.id.coinView)
        plusView = view.findViewById(R.id.plusView)
        giftGroupView = view.findViewById(R.id.giftGroupView)
        giftView = view.findViewById(R.id.giftView)
        maskView = view.findViewById(R.id.maskView)

        // A row tap must update the selection, then swap the coin item, then redraw, in that
        // order; redrawing first would show the previous SKU's texts.
        mPaymentListAdapter.setOnItemClickListener { adapter, view, position ->
            val paymentItem = mPaymentListAdapter.getItem(position)
            if (paymentItem != null) {
                mPaymentListAdapter.selectedPosition = position
                selectedPayment = paymentItem
                updateSelectedCoinItem()
                refreshPriceTag()

                val postMap = HashMap<String, Any?>()
                postMap["position"] = 50700400L
                postMap["bookid"] = bookId
                postMap["source"] = "0"
                // An empty or null pmId is reported as the fallback type, so unspecified methods
                // still produce a value.
                postMap["type"] = selectedPayment.pmId.takeIf { !it.isNullOrEmpty() } ?: "google_pay"
                postMap["serial"] = coinShopItem?.price ?: ""
                SensorsDataHelper.reportCDClick(postMap)
            }
        }
        paymentRecyclerView.adapter = mPaymentListAdapter

        exposureHelper = RecyclerViewExposureSimpleHelper(
            paymentRecyclerView, 1, object : RecyclerViewExposureSimpleHelper.ExposureListener {
                override fun onExposure(visibleItems: ArrayList<Int>) {
                    reportPaymentExposure(visibleItems)
                }
            }, null, false
        )

        // The click is ignored until bindData has supplied a coin item.
        cardGroupView.throttleClick({
            val shopItem = coinShopItem
            if (shopItem != null) {
                // Malformed or missing tracking JSON falls back to an empty object; optString then
                // yields an empty string and no sendid key is added.
                val extData = try {
                    JSONObject(chargeInfo?.cdTrackPosition ?: "")
                } catch (e: Exception) {
                    JSONObject()
                }
                val sendId = extData.optString("sendid")

                val postMap = HashMap<String, Any?>()
                postMap["position"] = 50700300L
                postMap["bookid"] = bookId
                postMap["type"] = selectedPayment.pmId.takeIf { !it.isNullOrEmpty() } ?: "google_pay"
                postMap["serial"] = shopItem.price
                postMap["source"] = 0
                sendId.takeIf { !it.isNullOrBlank() }?.let {
                    postMap["sendid"] = sendId
                }
                SensorsDataHelper.reportCDClick(postMap)

                // The payment itself is not started here; a pay request built from the current,
                // possibly SKU-adjusted, coin item and the selected method is posted for a bus
                // listener to handle.
                LiveEventBus.get<ReadPagePayRequestItem>("readPageChapterEndRechargeDoPay")
                    .post(
                        ReadPagePayRequestItem(
                            shopItem.code, PayRequestItem(
                                shopItem.id,
                                shopItem.itemId,
                                shopItem.shopItemId.toString(),
                                shopItem.price.toString(),
                                "",
                                "0",
                                chargeInfo?.paySource ?: "",
                                shopItem.payCustomData
                            ), selectedPayment, 105, ""
                        )
                    )
            }
        })

        // Runs last so the theme is applied after every view reference is bound.
        initView()
    }

    fun bindData(bookInfo: ReadPageBookInfo, chapterInfo: ReadPageChapterInfo) {
        // Binding is skipped entirely when the chapter has no book id or no coin item, leaving any
        // earlier state and views untouched.
        if (!chapterInfo.bookId.isNullOrBlank() && chapterInfo.chapterEndPushPage?.chapterEndTagChargeInfo?.coinShopItem != null) {//有数据
            // The stored id comes from the book info, not from the chapter's own book id that was
            // checked above.
            bookId = bookInfo.id
            this.chapterInfo = chapterInfo
            chargeInfo = chapterInfo.chapterEndPushPage!!.chapterEndTagChargeInfo
            coinShopItem = chargeInfo!!.coinShopItem

            chargeInfo?.let {
                titleView.text = it.title
            }
            //支付方式列表
            refreshPaymentList()
            refreshPriceTag()
        }
    }

    private fun postPaymentExposure() {
        // Any exception while reading visible positions is swallowed, and nothing is reported
        // while the list is hidden, which includes the one-item case.
        runCatching {
            val paymentRecyclerView2 = paymentRecyclerView
            if (paymentRecyclerView2.visibility == View.VISIBLE) {
                val visibleItems = ExposureUtil.getVisiblePositions(paymentRecyclerView)
                reportPaymentExposure(visibleItems)
            }
        }
    }

    fun refreshPaymentList() {
        val paymentList = chargeInfo?.paymentList
        // A null list leaves the previous selection and adapter data as they were; only an empty
        // list resets to the unspecified method.
        if (paymentList == null) {
            return
        } else {
            if (paymentList.isEmpty()) {//无数据
                gone(paymentRecyclerView)
                selectedPayment = PaymentTypeInfo(isUnspecified = true)
            } else {//有数据
                var newSelectedIndex = mPaymentListAdapter.selectedPosition
                // With a single method the list is hidden and that method is forced; for example,
                // a list of one entry yields index 0 whatever was selected before.
                if (paymentList.size == 1) {//数据只有一个
                    gone(paymentRecyclerView)
                    newSelectedIndex = 0
                } else {//数据大于1
                    if (paymentRecyclerView.visibility != View.VISIBLE) {
                        visible(paymentRecyclerView)
                    }
                }

                // An equal size is taken as the same list, so the user's earlier choice is kept;
                // any size change resets the selection to the first entry.
                if (paymentList.size == mPaymentListAdapter.itemCount) {//同样的数据
                    selectedPayment = paymentList[newSelectedIndex]
                } else {
                    selectedPayment = paymentList[0]
                    newSelectedIndex = 0
                }
                mPaymentListAdapter.setNewData(paymentList)
                mPaymentListAdapter.selectedPosition = newSelectedIndex
                // Only the coin item is updated here; callers must still call refreshPriceTag to
                // redraw its texts.
                updateSelectedCoinItem()
            }
        }
    }

    fun refreshCountdown() {
        // Does nothing until a coin item is bound.
        val shopItem = coinShopItem ?: return
        countdownTicking = false
        // When exposure is requested with an activity time, actTime is shown as static text
        // without ticking, and an exposure event with book id, chapter index (-1 if unknown) and
        // cost key is posted.
        if (shopItem.needExpose && shopItem.actTime > 0) {
            visible(countdownView)
            countdownView.setCountdownText(shopItem.actTime)
            countdownView.stopCountdown()
            LiveEventBus.get<LocalReadPageChapterEndRechargeExposure>("readPageChapterEndRechargeExpose")
                .post(
                    LocalReadPageChapterEndRechargeExposure(
                        bookId,
                        chapterInfo?.chapterIndex ?: -1,
                        shopItem.costKey
                    )
                )
        } else {
            // activityEndTime is compared against milliseconds, so dividing by 1000 gives whole
            // seconds, truncated; an end 90,500 ms away gives 90, while 999 ms gives 0 and counts
            // as expired.
            val timeDelta = (shopItem.activityEndTime() - System.currentTimeMillis()) / 1000
            if (timeDelta > 0L) {
                visible(countdownView)
                // When the countdown reaches zero, the chapter index is posted so listeners can
                // react to the offer ending.
                countdownView.setOnCountdownListener(object :
                    SimpleCountdownView.OnCountdownListener {
                    override fun onFinish() {
                        chapterInfo?.let {
                            LiveEventBus.get<Int>("readPageChapterEndRechargeCountdownFinished")
                                .post(it.chapterIndex)
                        }
                    }
                })
                countdownView.startCountdown(timeDelta)
                countdownTicking = true
            } else {
                // An already expired activity with actTime set hides the countdown and posts the
                // finished event at once, without waiting for a tick.
                if (shopItem.actTime > 0) {
                    gone(countdownView)
                    chapterInfo?.let {
                        LiveEventBus.get<Int>("readPageChapterEndRechargeCountdownFinished")
                            .post(it.chapterIndex)
                    }
                } else {
                    gone(countdownView)
                    countdownView.stopCountdown()
                }

            }
        }
        //刷新背景
        if (tipView.visibility == View.VISIBLE && countdownView.visibility == View.VISIBLE) {//两边都显示
            tipView.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_coin_item_tip_right_bg)
        } else if (tipView.visibility == View.VISIBLE) {
            tipView.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_coin_item_tip_left_bg)
        }
        if (tipView.visibility == View.VISIBLE ||
            countdownView.visibility == View.VISIBLE
        ) {
            // A 7 dp top padding leaves room for the tip or countdown above the content and is
            // removed when both are hidden.
            contentGroupView.setPadding(0, 7.dp, 0, 0)
        } else {
            contentGroupView.setPadding(0, 0, 0, 0)
        }
    }

    fun refreshPriceTag() {
        // Draws nothing until a coin item is bound; every text comes from the current, possibly
        // SKU-adjusted, item.
        val shopItem = coinShopItem ?: return

        if (!shopItem.percentage.isNullOrBlank()) {
            visible(tipView)
            tipView.text = shopItem.percentage
        } else {
            gone(tipView)
        }

        // This only draws a static remaining time until refreshCountdown starts ticking from
        // onShow; after that the countdown keeps ticking.
        val timeDelta = (shopItem.activityEndTime() - System.currentTimeMillis()) / 1000
        if (timeDelta > 0L) {
            visible(countdownView)
            countdownView.setCountdownText(timeDelta)
            // Keeps the view's ticking state in step with refreshCountdown, so a redraw after a
            // row tap does not freeze or start a countdown on its own.
            if (countdownTicking) countdownView.startCountdown(timeDelta) else countdownView.stopCountdown()
        } else {
            gone(countdownView)
            countdownView.stopCountdown()
        }

        // Repeats the background and padding rules of refreshCountdown, because the tip's
        // visibility may have just changed.
        if (tipView.visibility == View.VISIBLE && countdownView.visibility == View.VISIBLE) {
            tipView.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_coin_item_tip_right_bg)
        } else if (tipView.visibility == View.VISIBLE) {
            tipView.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_coin_item_tip_left_bg)
        }
        if (tipView.visibility == View.VISIBLE ||
            countdownView.visibility == View.VISIBLE
        ) {
            contentGroupView.setPadding(0, 7.dp, 0, 0)
        } else {
            contentGroupView.setPadding(0, 0, 0, 0)
        }

        coinView.text = shopItem.detail
        // The plus sign and gift group are shown or hidden together, based only on whether extra
        // text is present.
        if (shopItem.extStr.isNullOrBlank()) {
            gone(plusView)
            gone(giftGroupView)
        } else {
            visible(plusView)
            visible(giftGroupView)
            giftView.text = shopItem.extStr
        }

        buyBtn.text = shopItem.title
    }

    /**
     * 更新选中支付方式对应的金币ITEM
     */
    fun updateSelectedCoinItem() {
        // Returns without change when no charge info or coin item is bound.
        if (chargeInfo == null) return
        val shopItem = coinShopItem ?: return
        // A method whose minimum exceeds the item price leaves the coin item untouched; for
        // example, a minimum of 5 against a price of 4.99 returns here.
        if (selectedPayment.minMoney > shopItem.price) return

        var targetCorrespondingSkuItem: PaymentCorrespondingSkuItem? = null
        // The first SKU whose code equals the selected method's code wins.
        for (skuItem in shopItem.correspondingSkuItemList) {
            if (skuItem.code == selectedPayment.code) {
                targetCorrespondingSkuItem = skuItem
                break
            }
        }
        // With no matching SKU only the code is changed, so the other texts stay those of the
        // current item.
        if (targetCorrespondingSkuItem == null) {
            coinShopItem = shopItem.copy(
                code = selectedPayment.code
            )
        } else {
            // Price and the SKU list are kept from the current item, so repeated selections keep
            // matching against the same list.
            coinShopItem = shopItem.copy(
                id = targetCorrespondingSkuItem.id,
                tip = targetCorrespondingSkuItem.tip,
                extStr = targetCorrespondingSkuItem.extStr,
                itemId = targetCorrespondingSkuItem.itemId,
                shopPayType = targetCorrespondingSkuItem.shopPayType,
                percentage = targetCorrespondingSkuItem.percentage,
                code = targetCorrespondingSkuItem.code
            )
        }
    }

    override fun initView() {
        // The adapter is redrawn so its rows can pick up the current theme too.
        mPaymentListAdapter.notifyDataSetChanged()

        // Night mode uses a fixed dim title colour and shows the mask over the card; day mode
        // follows the reader's text colour.
        if (mReadBookControl.isNight) {
            rootView.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_night_bg)
            titleView.setTextColor(Color.parseColor("#5e5e5e"))
            visible(maskView)
        } else {
            rootView.setBackgroundResource(R.drawable.read_page_chapter_end_recharge_bg)
            titleView.setTextColor(mReadBookControl.textColor)
            gone(maskView)
        }
    }

    override fun refresh() {
        // Stops the live countdown and clears the flag, so a later refreshPriceTag only draws
        // static text until onShow runs again.
        countdownView.stopCountdown()
        countdownTicking = false
        exposureHelper?.release()
    }

    fun onShow() {
        // The countdown is refreshed first, so the ticking state is correct before any later
        // redraw.
        refreshCountdown()

        chargeInfo?.let {
            val extData = try {
                JSONObject(it.cdTrackPosition.orEmpty())
            } catch (e: Exception) {
                JSONObject()
            }
            val sendId = extData.optString("sendid")

            val postMap = HashMap<String, Any?>()
            postMap["position"] = 50700300L
            postMap["bookid"] = bookId
            postMap["type"] = selectedPayment.pmId.takeIf { !it.isNullOrEmpty() } ?: "google_pay"
            postMap["serial"] = coinShopItem?.price ?: ""
            postMap["source"] = 0
            sendId.takeIf { !it.isNullOrBlank() }?.let {
                postMap["sendid"] = sendId
            }
            SensorsDataHelper.reportCDExposure(postMap)
        }

        // Posting defers the payment exposure until after layout, so visible positions can be read
        // from measured rows.
        paymentRecyclerView.post {
            postPaymentExposure()
        }
    }

    override fun onPress() {
    }

    override fun onRelease() {
    }

    /**
     * Returns an empty list, so the card exposes no clickable regions through this hook; its own
     * click listeners still apply.
     */
    override fun getClickableView(): ArrayList<View> {
        return ArrayList()
    }

    /**
     * Indices with no adapter item are skipped, and nothing is sent when none remain. Every entry
     * carries the type of its own row.
     */
    fun reportPaymentExposure(visibleItems: ArrayList<Int>) {
        val postMessageList = ArrayList<String>()
        for (curIndex in visibleItems) {
            mPaymentListAdapter.getItem(curIndex)?.let { item ->
                val postMap = HashMap<String, Any?>()
                postMap["position"] = 50700400L
                postMap["bookid"] = bookId
                postMap["source"] = "0"
                postMap["type"] = item.pmId.takeIf { !it.isNullOrEmpty() }
                    ?: "google_pay"
                postMap["serial"] = coinShopItem?.price ?: ""
                // Each row is serialised to a JSON string, so one report call carries every
                // visible method.
                postMessageList.add(GsonUtil.toJsonStr(postMap))
            }
        }
        if (postMessageList.isNotEmpty()) {
            SensorsDataHelper.reportCDExposure(50700400L, postMessageList)
        }
    }

}
