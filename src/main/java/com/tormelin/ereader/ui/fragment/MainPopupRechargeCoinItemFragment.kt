/*
 * Shows one coin recharge pack in a full-screen bottom dialog, lets the user pick a payment method
 * and starts the purchase. doOnViewCreated restores the pack from the arguments, looks up the
 * views, wires the clicks, sets up the payment list and registers the observers. Two fields carry
 * the state: coinShopItem and selectedPayment. applyPaymentSku rewrites coinShopItem into the
 * variant that matches selectedPayment, and bindCoinItem then draws it, so every change runs them
 * in that order. The dialog closes on a recharge success event, on a refresh error, or on a
 * refresh that has no pack.
 */
package com.tormelin.ereader.ui.fragment

import state.ResourceState
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.systembar.SystemBar
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.invisible
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.MainPopupRechargeCoinItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.ReturnReadRechargeRecommendPaymentListAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.RecyclerViewExposureHelper
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader.viewmodel.RechargeRecommendViewModel
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Handles clicks for the close and buy buttons itself, through onClick.
 */
class MainPopupRechargeCoinItemFragment : BottomDialogFragment(), View.OnClickListener {
    private var paymentRecyclerView: RecyclerView? = null
    private var buyBtn: TextView? = null
    private var onlyCoinViewGroup: Group? = null
    private var normalCoinViewGroup: Group? = null
    private var coinOnlyUnitView: TextView? = null
    private var coinOnlyView: TextView? = null
    private var giftOrigView: TextView? = null
    private var giftUnitView: TextView? = null
    private var giftView: TextView? = null
    private var coinUnitView: TextView? = null
    private var coinView: TextView? = null
    private var plusIconView: ImageView? = null
    private var iconView: ImageView? = null
    private var countdownView: SimpleCountdownView? = null
    private var titleView: TextView? = null
    private var expTextView: TextView? = null
    private var closeBtn: ImageView? = null
    /**
     * Holds the pack that is shown and paid for. It is replaced by applyPaymentSku with a copy
     * carrying the chosen variant's fields, and by a successful refresh.
     */
    private var coinShopItem: CoinShopItem? = null
    /**
     * Null when the argument is missing or of another type. In that case there is no title, no
     * payment list and no tracking report built from it.
     */
    private val popupItem: MainPopupRechargeCoinItem? by lazy {
        arguments?.getSerializable("popupItem") as? MainPopupRechargeCoinItem
    }
    /**
     * Falls back to "0" when the argument is missing.
     */
    private val source: String by lazy { arguments?.getString("source") ?: "0" }

    private val viewModel by lazy {
        getViewModel(RechargeRecommendViewModel::class.java)
    }

    private val readBookControl by lazy {
        ReadBookControl.getInstance()
    }

    /**
     * Reads the night-mode flag once, when the adapter is first used.
     */
    private val paymentListAdapter by lazy {
        ReturnReadRechargeRecommendPaymentListAdapter(readBookControl.isNight)
    }

    /**
     * Starts as an unspecified placeholder until updatePaymentList picks a real method. Its code,
     * pmId and minMoney drive variant matching, tracking and payment.
     */
    private var selectedPayment: PaymentTypeInfo = PaymentTypeInfo(isUnspecified = true)

    /**
     * Does nothing if popupItem or its paymentList is null.
     */
    private fun updatePaymentList() {
        popupItem?.paymentList?.let { list ->
            if (list.isEmpty()) {
                // With no methods the list is hidden and the placeholder is restored.
                // applyPaymentSku is not called, so the pack keeps its current variant.
                paymentRecyclerView?.gone()
                selectedPayment = PaymentTypeInfo(isUnspecified = true)
            } else {
                var newPosition = paymentListAdapter.selectedPosition
                // A single method needs no chooser, so it is hidden and always selected.
                if (list.size == 1) {
                    paymentRecyclerView?.gone()
                    newPosition = 0
                } else {
                    if (paymentRecyclerView?.visibility != View.VISIBLE) {
                        paymentRecyclerView?.visible()
                    }
                }
                // Equal sizes keep the adapter's current position. Any other size, such as a first
                // fill, resets the selection to the first method.
                if (list.size == paymentListAdapter.itemCount) {
                    selectedPayment = list[newPosition]
                } else {
                    newPosition = 0
                    selectedPayment = list[0]
                }
                paymentListAdapter.setNewData(list)
                paymentListAdapter.selectPosition(newPosition)
                // Switches the pack to the selected method's variant. Callers must call
                // bindCoinItem afterwards to show it.
                applyPaymentSku()
            }
        }
    }

    /**
     * Draws coinShopItem into the views. It does nothing while the pack is null.
     */
    private fun bindCoinItem() {
        coinShopItem?.let { item ->
            if (!item.percentage.isNullOrBlank()) {
                expTextView?.visible()
                expTextView?.text = SpanUtil.sizedText(
                    item.percentage,
                    17)
            } else {
                expTextView?.gone()
            }
            updateCountdown()
            coinView?.text = item.detail
            coinOnlyView?.text = item.detail
            giftView?.text = item.extStr
            // The original gift amount, drawn struck through, appears only when it differs from
            // the current gift text. Otherwise it is blanked.
            if (item.extStr == item.originalGiftMoneyStr) {
                giftOrigView?.text = ""
            } else {
                giftOrigView?.text = item.originalGiftMoneyStr
            }
            // With no gift text only the coin amount is shown. Using invisible rather than gone
            // keeps the hidden group's space in the layout.
            if (item.extStr.isNullOrBlank()) {
                onlyCoinViewGroup?.visible()
                normalCoinViewGroup?.invisible()
            } else {
                onlyCoinViewGroup?.invisible()
                normalCoinViewGroup?.visible()
            }
            buyBtn?.text = SpanUtil.sizedText(
                item.title,
                20,
            )
        }

    }

    /**
     * Picks one of three countdown states. A pack that still needs exposure shows actTime as
     * stopped text and reports the exposure. Time left before activityEndTime starts a live
     * countdown. Otherwise the countdown is hidden.
     */
    private fun updateCountdown() {
        coinShopItem?.let { item ->
            if (item.needExpose && item.actTime > 0) {
                countdownView?.visible()
                countdownView?.setCountdownText(item.actTime)
                // Stopping here means a timer started by an earlier call does not keep ticking
                // over the static text.
                countdownView?.stopCountdown()
                viewModel.trackCountdownExpose(item.costKey)
            } else {
                val actTime =
                    TimeUnit.MILLISECONDS.toSeconds(item.activityEndTime() - System.currentTimeMillis())
                if (actTime > 0) {
                    countdownView?.visible()
                    countdownView?.setOnCountdownListener(object :
                        SimpleCountdownView.OnCountdownListener {
                        override fun onFinish() {
                            coinShopItem?.let {
                                viewModel.trackCountdownFinish(it.costKey, 1)
                            }
                        }
                    })
                    countdownView?.startCountdown(actTime)
                } else {
                    // An expired activity that had a positive actTime reports a finish before the
                    // countdown is hidden.
                    if (item.actTime > 0) {
                        countdownView?.gone()
                        countdownView?.stopCountdown()
                        coinShopItem?.let {
                            viewModel.trackCountdownFinish(it.costKey, 1)
                        }
                    } else {
                        countdownView?.gone()
                        countdownView?.stopCountdown()
                    }
                }
            }
        }

    }

    private fun bindViewEvents() {
        closeBtn?.setOnClickListener(this)
        buyBtn?.setOnClickListener(this)

        // Assigning the field replaces any other paint flags the view had, leaving only
        // strike-through and anti-aliasing.
        giftOrigView?.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
    }

    private fun initPaymentList() {
        // Reports the payment rows that become visible, through reportPaymentExposure, for as long
        // as the view lifecycle lasts.
        RecyclerViewExposureHelper(
            paymentRecyclerView,
            1,
            object : RecyclerViewExposureHelper.ExposureCallback {
                override fun onExposure(list: ArrayList<Int>) {
                    reportPaymentExposure(list)
                }
            },
            viewLifecycleOwner)
        // On a tap the selection and selectedPayment change first. applyPaymentSku then swaps the
        // variant before bindCoinItem runs, because binding first would show the previous method's
        // pack.
        paymentListAdapter.setOnItemClickListener { adapter, view, position ->
            paymentListAdapter.getItem(position)?.let { item ->
                paymentListAdapter.selectPosition(position)
                selectedPayment = item
                applyPaymentSku()
                bindCoinItem()
                //点击上报
                val trackMap = HashMap<String, Any>()
                trackMap["position"] = 50020103L
                // The source is fixed to "0" here. The dialog exposure and buy reports send the
                // source argument instead.
                trackMap["source"] = "0"
                val pmId = selectedPayment.pmId
                // A method without a pmId is reported as "google_pay".
                trackMap["type"] =
                    if (pmId.isNullOrEmpty()) "google_pay" else pmId
                trackMap["serial"] = coinShopItem?.price ?: ""
                SensorsDataHelper.reportCDClick(trackMap)
            }
        }
        paymentRecyclerView?.adapter = paymentListAdapter
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so none of them outlives the dialog's view.
     */
    private fun initData() {
        // The emitted data is ignored. The first update clears needExpose and stamps
        // lastUpdateTime, so updateCountdown leaves the static branch and runs the live countdown.
        // runCatching swallows any failure.
        viewModel.coinItemUpdateLiveData.observe(viewLifecycleOwner) { data ->
            kotlin.runCatching {
                coinShopItem?.let { item ->
                    if (item.needExpose) {
                        item.needExpose = false
                        item.lastUpdateTime = System.currentTimeMillis()
                    }
                    updateCountdown()
                }
            }
        }
        // Loading changes nothing. On success the new pack is first matched to the current method
        // and then drawn.
        viewModel.refreshRechargeLiveData.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ResourceState.Loading -> {

                }

                is ResourceState.ErrorState -> {
                    kotlin.runCatching {
                        // Any failure while dismissing is ignored.
                        dismiss()
                    }
                }

                is ResourceState.Success -> {
                    if (state.data?.coinShopItem == null) {
                        kotlin.runCatching {
                            dismiss()
                        }
                    } else {
                        coinShopItem = state.data?.coinShopItem
                        applyPaymentSku()
                        bindCoinItem()
                    }
                }
            }
        }
        // Any "rechargeSuccess" event closes the dialog, whatever the result holds.
        LiveEventBus.get<LocalRechargeResult>("rechargeSuccess")
            .observe(viewLifecycleOwner) { result: LocalRechargeResult? ->
                dismiss()
            }
        // Appends a trailing space, and an empty title becomes a single space.
        titleView?.text = "${popupItem?.title ?: ""} "
        // Runs before bindCoinItem so that selectedPayment is chosen and the pack already matches
        // it when it is drawn and reported.
        updatePaymentList()
        bindCoinItem()
        // cdTrackPosition is parsed as a JSON object and extended with the source and the method
        // type. Malformed or missing JSON throws, and the report is silently skipped.
        popupItem?.let { item ->
            launch {
                try {
                    val json = JSONObject(item.cdTrackPosition)
                    json.put("source", source)
                    json.put(
                        "type",
                        if (selectedPayment.pmId.isNullOrEmpty()) "google_pay" else selectedPayment.pmId
                    )
                    SensorsDataHelper.reportCDExposure(json.toString())
                } catch (_: Exception) {
                }
            }
        }
    }

    override fun doOnViewCreated(v: View, savedInstanceState: Bundle?) {
        // A pack in the arguments takes precedence over the field. If the argument is missing, the
        // field keeps whatever newInstance set.
        arguments?.let { coinShopItem = it.getSerializable("coinShopItem") as? CoinShopItem ?: coinShopItem }
        closeBtn = v.findViewById(R.id.closeBtn)
        expTextView = v.findViewById(R.id.expTextView)
        titleView = v.findViewById(R.id.titleView)
        countdownView = v.findViewById(R.id.countdownView)
        iconView = v.findViewById(R.id.iconView)
        plusIconView = v.findViewById(R.id.plusIconView)
        coinView = v.findViewById(R.id.coinView)
        coinUnitView = v.findViewById(R.id.coinUnitView)
        giftView = v.findViewById(R.id.giftView)
        giftUnitView = v.findViewById(R.id.giftUnitView)
        giftOrigView = v.findViewById(R.id.giftOrigView)
        coinOnlyView = v.findViewById(R.id.coinOnlyView)
        coinOnlyUnitView = v.findViewById(R.id.coinOnlyUnitView)
        normalCoinViewGroup = v.findViewById(R.id.normalCoinViewGroup)
        onlyCoinViewGroup = v.findViewById(R.id.onlyCoinViewGroup)
        buyBtn = v.findViewById(R.id.buyBtn)
        paymentRecyclerView = v.findViewById(R.id.paymentRecyclerView)
        // These run after every view lookup because each of them reads the view fields.
        bindViewEvents()
        initPaymentList()
        initData()
    }

    /**
     * Builds one JSON string per visible position that still has an item, skipping positions
     * without one. It sends the whole batch in one call, and only when there is at least one
     * entry.
     */
    private fun reportPaymentExposure(posList: ArrayList<Int>) {
        val reportList = ArrayList<String>()
        posList.forEach { pos ->
            paymentListAdapter.getItem(pos)?.let { item ->
                val trackMap = HashMap<String, Any>()
                trackMap["position"] = 50020103L
                trackMap["source"] = "0"
                val pmId = item.pmId
                trackMap["type"] =
                    if (pmId.isNullOrEmpty()) "google_pay" else pmId
                trackMap["serial"] = coinShopItem?.price ?: ""
                reportList.add(GsonUtil.toJsonStr(trackMap))
            }
        }
        if (reportList.isNotEmpty()) {
            SensorsDataHelper.reportCDExposure(50020103L, reportList)
        }
    }

    override fun onDestroyView() {
        // Stops the timer before the view goes away so it does not keep running on a destroyed
        // view. Failures are ignored.
        kotlin.runCatching { countdownView?.stopCountdown() }
        super.onDestroyView()
    }

    /**
     * Replaces coinShopItem with a copy for the selected method. If the method's minMoney exceeds
     * the pack price, for example minMoney 5 against price 4.99, the pack stays as it is.
     */
    private fun applyPaymentSku() {
        coinShopItem?.let { item ->
            if (selectedPayment.minMoney > item.price) {
                return
            }
            val sku =
                item.correspondingSkuItemList.firstOrNull { it.code == selectedPayment.code }?.run {
                    item.copy(
                        id = this.id,
                        tip = this.tip,
                        extStr = this.extStr,
                        itemId = this.itemId,
                        shopPayType = this.shopPayType,
                        percentage = this.percentage,
                        code = this.code
                    )
                } ?: item.copy(code = this.selectedPayment.code)
            this.coinShopItem = sku
        }

    }

    companion object {
        /**
         * Builds a dialog that the user cannot cancel. The pack is set directly and also kept in
         * the arguments.
         */
        fun newInstance(
            data: MainPopupRechargeCoinItem,
            source: String
        ) = MainPopupRechargeCoinItemFragment().apply {
            this.setCancelable(false)
            this.coinShopItem = data.coinShopItem
            // Kept in the arguments, so a dialog that the system re-creates has them too.
            this.arguments = Bundle().apply {
                putSerializable("popupItem", data)
                putSerializable("coinShopItem", data.coinShopItem)
                putString("source", source)
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_main_popup_recharge_coin_item
    }

    /**
     * Each start stretches the dialog window over the whole screen and makes both system bars
     * transparent.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            SystemBar.transparentStatusBar(this)
            SystemBar.transparentNavigationBar(this)
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> {
                SensorsDataHelper.reportCDClickPosition(70010000L)
                kotlin.runCatching {
                    dismiss()
                }
            }

            R.id.buyBtn -> {
                coinShopItem?.let {
                    // The click report needs popupItem, but the payment below runs even without
                    // it. A bad cdTrackPosition only drops the report.
                    popupItem?.let { item ->
                        launch {
                            try {
                                val json = JSONObject(item.cdTrackPosition)
                                json.put("source", source)
                                json.put(
                                    "type",
                                    if (selectedPayment.pmId.isNullOrEmpty()) "google_pay" else selectedPayment.pmId)
                                SensorsDataHelper.reportCDClick(json.toString())
                            } catch (_: Exception) {
                            }
                        }
                    }
                    // Takes the code of the selected method. While the placeholder is still
                    // selected, that is the placeholder's code.
                    val payType =
                        selectedPayment.code
                    val itemId = it.id
                    val subId = it.itemId
                    // The coin amount is sent empty and the no-discount price as "0", while the
                    // actual price is converted to text.
                    val shopItemCode = it.shopItemId.toString()
                    val realReadFePayPrice = it.price.toString()
                    val realReadCoin = ""
                    val realReadFePayPriceNoDiscounts = "0"
                    // Empty when there is no popupItem or no paySource.
                    val placeId = popupItem?.paySource ?: ""
                    val customData = it.payCustomData
                    // Passes the selected method together with the request, which is built from
                    // the pack variant chosen by applyPaymentSku.
                    PayBizManager.payByType(
                        activity,
                        398765,
                        payType,
                        PayRequestItem(
                            itemId,
                            subId,
                            shopItemCode,
                            realReadFePayPrice,
                            realReadCoin,
                            realReadFePayPriceNoDiscounts,
                            placeId,
                            customData,
                        ),
                        selectedPayment,
                        -1,
                        pageSource = "popInfo",
                        bookId = "")
                }
            }
        }
        // Runs for every click, after the branch for the view has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
