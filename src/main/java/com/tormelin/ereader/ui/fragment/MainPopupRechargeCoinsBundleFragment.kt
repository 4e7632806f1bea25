/*
 * Shows a coins bundle offer as a full-screen bottom dialog, lets the user pick a payment method
 * and starts a purchase for the offered card. newInstance puts the bundle, card info and source
 * into the arguments. doOnViewCreated binds the views, wires the listeners and observers, fills
 * the payment list and coin figures, then sends an exposure event. Picking a method runs
 * refreshSku, which rewrites cardInfo to match that method, and then updateCoinsView redraws the
 * figures. The buy button pays with whatever cardInfo and selectedPayment hold at that moment, and
 * a "rechargeSuccess" event closes the dialog.
 */
package com.tormelin.ereader.ui.fragment

import state.ResourceState

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.systembar.SystemBar
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.invisible
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.MainPopupRechargeCoinsBundle
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.ReturnReadRechargeRecommendPaymentListAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader.util.RecyclerViewExposureHelper
import com.tormelin.ereader.viewmodel.RechargeRecommendViewModel
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.coroutines.launch

import org.json.JSONObject

import java.util.ArrayList
import java.util.HashMap

class MainPopupRechargeCoinsBundleFragment : BottomDialogFragment(), View.OnClickListener {
    companion object {
        fun newInstance(bundle: MainPopupRechargeCoinsBundle, source: String): MainPopupRechargeCoinsBundleFragment {
            val fragment = MainPopupRechargeCoinsBundleFragment().apply {
                // With isCancelable false, back presses and outside taps do not close the dialog.
                // It closes through the close button, the refresh observer or the recharge event.
                isCancelable = false
                this.cardInfo = bundle.cardInfo
                // Kept in the arguments, so a dialog that the system re-creates has them too.
                arguments = Bundle().apply {
                    putSerializable("bundle", bundle)
                    putSerializable("cardInfo", bundle.cardInfo)
                    putString("source", source)
                }
            }
            return fragment
        }
    }

    private lateinit var paymentRecyclerView: RecyclerView
    private lateinit var buyBtn: TextView
    private lateinit var giftContentTextView: TextView
    private lateinit var finalBottomTextView: TextView
    private lateinit var finalGiftCoinsOriginTextView: TextView
    private lateinit var finalGiftCoinsTextView: TextView
    private lateinit var onceGiftCoinsOriginTextView: TextView
    private lateinit var onceGiftCoinsView: TextView
    private lateinit var onceCoinsView: TextView
    private lateinit var finalTextView: TextView
    private lateinit var onceTextView: TextView
    private lateinit var finalContentViewGroup: ViewGroup
    private lateinit var onceContentViewGroup: ViewGroup
    private lateinit var questionView: ImageView
    private lateinit var countdownView: SimpleCountdownView
    private lateinit var totalEndTextView: TextView
    private lateinit var totalView: TextView
    private lateinit var contentRootView: ViewGroup
    private lateinit var titleView: TextView
    private lateinit var expTextView: TextView
    private lateinit var closeBtn: ImageView
    /**
     * Defaults to "0" when the arguments carry no source. Its value goes into the tracking JSON
     * built in reportSensorsDataFromServerNdAction.
     */
    private val source: String by lazy { arguments?.getString("source") ?: "0" }

    /**
     * Mutable card that the buy button sends. newInstance sets it, doOnViewCreated reloads it from
     * the arguments, a successful refresh replaces it, and refreshSku rewrites its id, itemId and
     * code.
     */
    private var cardInfo: DailyCoinsBundleBCardInfo? = null
    private val bundle: MainPopupRechargeCoinsBundle? by lazy {
        arguments?.getSerializable("bundle") as? MainPopupRechargeCoinsBundle
    }
    /**
     * Starts as an unspecified placeholder. updatePaymentList or a tap on a list item replaces it
     * with a real entry.
     */
    private var selectedPayment: PaymentTypeInfo = PaymentTypeInfo(isUnspecified = true)

    private val viewModelLazy = lazy {
        getViewModel(RechargeRecommendViewModel::class.java)
    }

    private val paymentListAdapterLazy = lazy {
        ReturnReadRechargeRecommendPaymentListAdapter(false)
    }

    fun getRechargeViewModel() = viewModelLazy.value

    fun getPaymentListAdapter() = paymentListAdapterLazy.value

    override fun getLayoutResId(): Int {
        return R.layout.fragment_main_popup_recharge_coins_bundle
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // The card stored in the arguments takes the place of the field when it is present and of
        // the right type. Otherwise the value set by newInstance stays. Any earlier SKU rewrite is
        // lost here, but updatePaymentList below applies it again.
        arguments?.let { cardInfo = it.getSerializable("cardInfo") as? DailyCoinsBundleBCardInfo ?: cardInfo }
        closeBtn = view.findViewById(R.id.closeBtn)
        expTextView = view.findViewById(R.id.expTextView)
        titleView = view.findViewById(R.id.titleView)
        contentRootView = view.findViewById(R.id.contentRootView)
        totalView = view.findViewById(R.id.totalView)
        totalEndTextView = view.findViewById(R.id.totalEndTextView)
        countdownView = view.findViewById(R.id.countdownView)
        questionView = view.findViewById(R.id.questionView)
        onceContentViewGroup = view.findViewById(R.id.onceContentViewGroup)
        finalContentViewGroup = view.findViewById(R.id.finalContentViewGroup)
        onceTextView = view.findViewById(R.id.onceTextView)
        finalTextView = view.findViewById(R.id.finalTextView)
        onceCoinsView = view.findViewById(R.id.onceCoinsView)
        onceGiftCoinsView = view.findViewById(R.id.onceGiftCoinsView)
        onceGiftCoinsOriginTextView = view.findViewById(R.id.onceGiftCoinsOriginTextView)
        finalGiftCoinsTextView = view.findViewById(R.id.finalGiftCoinsTextView)
        finalGiftCoinsOriginTextView = view.findViewById(R.id.finalGiftCoinsOriginTextView)
        finalBottomTextView = view.findViewById(R.id.finalBottomTextView)
        giftContentTextView = view.findViewById(R.id.giftContentTextView)
        buyBtn = view.findViewById(R.id.buyBtn)
        paymentRecyclerView = view.findViewById(R.id.paymentRecyclerView)

        closeBtn.setOnClickListener(this)
        buyBtn.setOnClickListener(this)
        questionView.setOnClickListener(this)
        giftContentTextView.setOnClickListener(this)

        // The helper passes the visible list positions to reportExposure. Its lifetime is bound to
        // viewLifecycleOwner.
        RecyclerViewExposureHelper(paymentRecyclerView,
            1,
            object : RecyclerViewExposureHelper.ExposureCallback {
                override fun onExposure(positions: ArrayList<Int>) {
                    reportExposure(positions)
                }
            }, viewLifecycleOwner)

        // refreshSku must run before updateCoinsView, so the redrawn card and the click report
        // below already carry the new method's SKU and price.
        getPaymentListAdapter().setOnItemClickListener { adapter, view, position ->
            val item = getPaymentListAdapter().getItem(position) ?: return@setOnItemClickListener
            getPaymentListAdapter().selectPosition(position)
            selectedPayment = item
            refreshSku()
            updateCoinsView()

            SensorsDataHelper.reportCDClick(HashMap<String, Any>().apply {
                this["position"] = 50020103L
                this["source"] = "1"
                this["type"] =
                    selectedPayment.pmId.takeIf { !it.isNullOrEmpty() } ?: "google_pay"
                this["serial"] = cardInfo?.price ?: ""
            })
        }
        paymentRecyclerView.adapter = getPaymentListAdapter()

        // On the first update for a card with needExpose set, the flag is cleared and
        // lastUpdateTime is stamped. updateCountdown then takes its running-countdown branch
        // instead of the static-text branch. Any exception inside the block is dropped.
        getRechargeViewModel().coinItemUpdateLiveData
            .observe(viewLifecycleOwner, Observer {
                runCatching {
                    cardInfo?.let {
                        if (it.needExpose) {
                            it.needExpose = false
                            it.lastUpdateTime = System.currentTimeMillis()
                        }
                        updateCountdown()
                    }
                }
            })

        // Loading does nothing. Success with a card replaces cardInfo, applies the current
        // method's SKU again and redraws. Success without a card, or an error, closes the dialog,
        // and any exception from dismiss is dropped.
        getRechargeViewModel().refreshRechargeLiveData
            .observe(viewLifecycleOwner, Observer {
                when (it) {
                    is ResourceState.Loading -> {
                    }

                    is ResourceState.Success -> {
                        if (it.data?.cardInfo != null) {
                            cardInfo = it.data?.cardInfo
                            refreshSku()
                            updateCoinsView()
                        } else {
                            runCatching {
                                dismiss() // 如果没有返回卡片信息也要关闭当前弹窗
                            }
                        }
                    }

                    is ResourceState.ErrorState -> {
                        runCatching {
                            dismiss()
                        }
                    }
                }
            })

        // Closes the dialog once a recharge succeeds. The observer is tied to the view lifecycle,
        // so it stops when the view is destroyed.
        LiveEventBus.get<LocalRechargeResult>("rechargeSuccess")
            .observe(viewLifecycleOwner, Observer {
                dismiss()
            })
        titleView.text = "${bundle?.title ?: ""} "
        totalEndTextView.text =
            resources.getString(R.string.simple_benefits_packet_total) + " "

        // updatePaymentList runs first so that selectedPayment and the SKU are set before the
        // figures are drawn and before the exposure event reads the method's pmId.
        updatePaymentList()
        updateCoinsView()

        bundle?.let { reportSensorsDataFromServerNdAction(it, true) }
    }

    /**
     * Does nothing when the bundle or its paymentList is null. An empty list hides the list and
     * resets to an unspecified method. A single entry is hidden and selected automatically. Two or
     * more entries are shown, and the selection is kept only when the list size equals the
     * adapter's current item count.
     */
    private fun updatePaymentList() {
        bundle?.paymentList?.let { list ->
            if (list.isEmpty()) {
                paymentRecyclerView.gone()
                selectedPayment = PaymentTypeInfo(isUnspecified = true)
            } else {
                var position = getPaymentListAdapter().selectedPosition
                if (list.size == 1) {
                    paymentRecyclerView.gone()
                    position = 0
                } else {
                    if (paymentRecyclerView.visibility != View.VISIBLE) {
                        paymentRecyclerView.visible()
                    }
                }
                // For example, if the adapter holds 3 items with index 2 selected, a new list of 3
                // keeps index 2, while a list of 4 falls back to index 0. On the first call the
                // adapter is empty, so index 0 is chosen.
                if (list.size == getPaymentListAdapter().itemCount) {
                    selectedPayment = list[position]
                } else {
                    position = 0
                    selectedPayment = list[position]
                }
                getPaymentListAdapter().setNewData(list)
                getPaymentListAdapter().selectPosition(position)
                refreshSku()
            }
        }
    }

    /**
     * With a null cardInfo, only the title is set. The instant-gift row and the final-month
     * section each hide when their display string is blank.
     */
    private fun updateCoinsView() {
        titleView.text = bundle?.title ?: ""
        cardInfo?.let { cardInfo ->
            buyBtn.text = SpanUtil.sizedText(cardInfo.title, 20)

            totalView.text = "${cardInfo.totalStr} "
            onceCoinsView.text = cardInfo.atOnceGetMoneyStr
            if (cardInfo.atOnceGetGiftStr.isNullOrBlank()) {
                onceGiftCoinsView.gone()
                onceGiftCoinsOriginTextView.gone()
            } else {
                onceGiftCoinsView.visible()
                onceGiftCoinsView.text = cardInfo.atOnceGetGiftStr

                // The struck-through original amount shows only for a TLA card whose gift differs
                // from its original value and whose original string is not blank. In every other
                // case it is hidden.
                if (cardInfo.isTla && cardInfo.atOnceGetGift != cardInfo.atOnceGetGiftOrigin) {
                    if (cardInfo.atOnceGetGiftOriginStr.isNullOrBlank()) {
                        onceGiftCoinsOriginTextView.gone()
                    } else {
                        onceGiftCoinsOriginTextView.visible()
                        // struck-through original amount
                        onceGiftCoinsOriginTextView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                        onceGiftCoinsOriginTextView.text = cardInfo.atOnceGetGiftOriginStr
                    }
                } else {
                    onceGiftCoinsOriginTextView.gone()
                }
            }
            if (cardInfo.finalMonthGetGiftStr.isNullOrBlank()) {
                finalContentViewGroup.gone()
            } else {
                finalContentViewGroup.visible()
                // Shows the sign-in day count followed by the localized "days" word.
                finalTextView.text = cardInfo.canSignDays.toString() +" "+requireContext().resources.getString(R.string.days)

                finalGiftCoinsTextView.text =
                    cardInfo.finalMonthGetGiftStr
                if (cardInfo.isTla && cardInfo.finalMonthGetGift != cardInfo.finalMonthGetGiftOrigin) {
                    if (cardInfo.finalMonthGetGiftOriginStr.isNullOrBlank()) {
                        finalGiftCoinsOriginTextView.gone()
                    } else {
                        finalGiftCoinsOriginTextView.visible()
                        finalGiftCoinsOriginTextView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                        finalGiftCoinsOriginTextView.text = cardInfo.finalMonthGetGiftOriginStr
                    }
                } else {
                    finalGiftCoinsOriginTextView.gone()
                }
                // Per-day gift, computed as finalMonthGetGift divided by canSignDays. For example,
                // 300 over 30 shows "10". If the division throws, such as an integer divide by
                // zero, it shows "0".
                finalBottomTextView.text = try {
                    (cardInfo.finalMonthGetGift / cardInfo.canSignDays)
                        .toString()
                } catch (e: Exception) {
                    "0"
                }
            }
            if (cardInfo.extCardRewards.isNullOrEmpty()) {
                // invisible, not gone, so the row keeps its space in the layout.
                giftContentTextView.invisible()
            } else {
                giftContentTextView.visible()
            }
            if (cardInfo.extPercent.isNullOrBlank()) {
                expTextView.gone()
            } else {
                expTextView.visible()
                expTextView.text =
                    SpanUtil.sizedText(cardInfo.extPercent ?: "", 17)
            }
            updateCountdown()
        }
    }

    /**
     * Has three cases. If the card still needs exposure and actTime is positive, it shows actTime
     * as static text, stops any running countdown and tracks the exposure. Otherwise it counts
     * down the seconds left until activityEndTime(), tracking the finish with 2. When no time is
     * left, it hides the countdown and tracks the finish only if actTime is positive.
     */
    private fun updateCountdown() {
        cardInfo?.run {
            if (needExpose && actTime > 0) {
                countdownView.visible()
                countdownView.setCountdownText(actTime)
                countdownView.stopCountdown()

                getRechargeViewModel().trackCountdownExpose(costKey)
            } else {
                // Whole seconds, truncated. For example, 90,500 ms left gives 90, and 999 ms gives
                // 0, which hides the countdown.
                val left = (activityEndTime() - System.currentTimeMillis()) / 1000
                if (left > 0) {
                    countdownView.visible()
                    countdownView.setOnCountdownListener(
                        object : SimpleCountdownView.OnCountdownListener {
                            override fun onFinish() {
                               cardInfo?.run {
                                   getRechargeViewModel().trackCountdownFinish(
                                       costKey,
                                       2
                                   )
                               }
                            }
                        })
                    countdownView.startCountdown(left)
                } else {
                    if (actTime > 0) {
                        countdownView.gone()
                        countdownView.stopCountdown()
                        cardInfo?.run {
                            getRechargeViewModel().trackCountdownFinish(
                                costKey,
                                2
                            )
                        }
                    } else {
                        countdownView.gone()
                        countdownView.stopCountdown()
                    }
                }
            }
        }
    }

    /**
     * Builds one JSON string per exposed payment item, using the same keys as the click report.
     * Positions the adapter cannot resolve are skipped, and nothing is sent if none resolve.
     */
    private fun reportExposure(exposurePositions: ArrayList<Int>) {
        val ml = ArrayList<String>()
        for (position in exposurePositions) {
            val item = getPaymentListAdapter().getItem(position) ?: continue
            ml.add(
                GsonUtil.toJsonStr(
                    HashMap<String, Any>().apply {
                        this["position"] = 50020103L
                        this["source"] = "1"
                        this["type"] =
                            item.pmId.takeIf { !it.isNullOrEmpty() } ?: "google_pay"
                        this["serial"] = cardInfo?.price ?: ""
                    }
                )
            )
        }
        if (ml.isNotEmpty()) {
            SensorsDataHelper.reportCDExposure(
                50020103L,
                ml
            )
        }
    }

    /**
     * Rewrites cardInfo so its id, itemId and code match the selected payment method. The buy
     * button sends exactly these fields.
     */
    private fun refreshSku() {
        cardInfo?.let { info ->
            if (selectedPayment.minMoney > info.price) {
                return
            }
            // Takes the first SKU whose code equals the selected method's code.
            val sku = info.correspondingSkuItemList.firstOrNull {
                it.code == selectedPayment.code
            }
            // No SKU matches the method code, so only code changes and the card's own id and
            // itemId are kept.
            if (sku == null) {
                cardInfo = info.copy(
                    code = selectedPayment.code
                )
            } else {
                cardInfo = info.copy(
                    id = sku.id,
                    itemId = sku.itemId,
                    code = sku.code
                )
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> {
                SensorsDataHelper.reportCDClickPosition(70010000L)

                runCatching { dismiss() }
            }

            R.id.buyBtn -> {
                // A tap does nothing until a card exists. The click event is tracked before
                // payment starts. The ids and code come from cardInfo as rewritten by refreshSku,
                // and the pay type comes from selectedPayment.code.
                if (cardInfo == null) return
                bundle?.let { reportSensorsDataFromServerNdAction(it, false) }
                PayBizManager.payByType(
                    activity,
                    398765,
                    type = selectedPayment.code,
                    payData = PayRequestItem(
                        cardInfo!!.id,
                        cardInfo!!.itemId,
                        cardInfo!!.shopItemId.toString(),
                        cardInfo!!.price.toString(),
                        "",
                        "0",
                        bundle?.paySource ?: "",
                        cardInfo!!.payCustomData
                    ),
                    paymentType = selectedPayment,
                    rechargeType = -1,
                    pageSource = "popInfo",
                    bookId = ""
                )
            }

            R.id.questionView, R.id.giftContentTextView -> {
                // The local copy lets the mutable property be smart-cast. The question icon and
                // the gift text both open the gift dialog for the current card.
                val cardInfo = cardInfo
                if (cardInfo != null) {
                    DailyCoinsBundleGiftDialogFragment.newInstance(
                        true,
                        cardInfo
                    ).show(parentFragmentManager, "dailyCoinsBundleGiftDialogFragment")
                }
            }
        }
    }

    override fun onDestroyView() {
        // Stops the countdown before the view is torn down. runCatching also covers the case where
        // the lateinit view was never bound.
        runCatching { countdownView?.stopCountdown() }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart. It is stretched to full screen in both directions,
        // with transparent status and navigation bars.
        dialog?.window?.let {
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            SystemBar.transparentStatusBar(it)
            SystemBar.transparentNavigationBar(it)
        }
    }

    /**
     * Takes the server-provided cdTrackPosition JSON, adds source and the current method's type,
     * and reports it as an exposure or a click depending on the flag. If the string is missing or
     * malformed, the JSON parse throws and the event is silently dropped.
     */
    private fun reportSensorsDataFromServerNdAction(
        it: MainPopupRechargeCoinsBundle,
        exposure: Boolean
    ) {
        launch {
            val trackPositionStr = it.cdTrackPosition
            try {
                var jsonObject = JSONObject(trackPositionStr)
                jsonObject.put("source", source)
                jsonObject.put("type",
                    selectedPayment.pmId.takeIf { pmId -> !pmId.isNullOrEmpty() } ?: "google_pay"
                )
                if (exposure) {
                    SensorsDataHelper.reportCDExposure(jsonObject.toString())
                } else {
                    SensorsDataHelper.reportCDClick(jsonObject.toString())
                }
            } catch (e: Exception) {
                // tracking failures are ignored
            }
        }
    }

}
