/*
 * Shows a non-cancelable bottom dialog offering one coin package, with a payment method list, a
 * countdown and a buy button. newInstance stores the recharge info and the starting item in the
 * arguments, and doOnViewCreated binds the views, applies the night theme and wires up two
 * view-model observers. The mutable coinShopItem is the shared state: picking a payment runs
 * selectSku, which swaps in the matching SKU's fields, and then bindItemText redraws from it. A
 * refresh result replaces the item, and an empty or failed refresh closes the dialog through
 * closeDialog, which also finishes the hosting activity. Exposure and click events go to the
 * tracking helper along the way.
 */
package com.tormelin.ereader.ui.fragment

import state.ResourceState
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.invisible
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.ReturnReadRechargeRecommendInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.adapter.ReturnReadRechargeRecommendPaymentListAdapter
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.RecyclerViewExposureHelper
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader.viewmodel.RechargeRecommendViewModel
import com.tormelin.ereader3.en.R

class ReturnReadRechargeRecommendCoinItemFragment : BottomDialogFragment(), View.OnClickListener {

    /**
     * Every lateinit view below is bound in doOnViewCreated; touching one before that throws.
     */
    lateinit var paymentRecyclerView: RecyclerView

    lateinit var buyBtn: TextView

    lateinit var onlyCoinViewGroup: Group
    lateinit var normalCoinViewGroup: Group

    lateinit var coinOnlyUnitView: TextView
    lateinit var coinOnlyView: TextView

    lateinit var giftOrigView: TextView
    lateinit var giftUnitView: TextView
    lateinit var giftView: TextView

    lateinit var coinUnitView: TextView
    lateinit var coinView: TextView

    lateinit var plusIconView: ImageView
    lateinit var iconView: ImageView

    lateinit var countdownView: SimpleCountdownView

    lateinit var titleView: TextView
    lateinit var expTextView: TextView
    lateinit var closeBtn: ImageView
    lateinit var topMaskView: View
    lateinit var rootView: ViewGroup

    /**
     * The offer being shown. It starts from newInstance or the arguments and is replaced by copies
     * from selectSku and by refresh results, so always read it fresh rather than caching it.
     */
    private var coinShopItem: CoinShopItem? = null

    /**
     * Read lazily from the arguments, so it is null if the fragment was built without newInstance.
     */
    private val rechargeInfo: ReturnReadRechargeRecommendInfo? by lazy {
        arguments?.getSerializable("rechargeInfo") as? ReturnReadRechargeRecommendInfo
    }

    /**
     * Each tag falls back to an empty string when absent, which closeDialog treats as "not set".
     */
    private val sourceKey: String by lazy { arguments?.getString("sourceKey") ?: "" }

    private val pageTag: String by lazy { arguments?.getString("pageTag") ?: "" }
    private val extraTag: String by lazy { arguments?.getString("extraTag") ?: "" }

    private val rechargeViewModel by lazy {
        getViewModel(RechargeRecommendViewModel::class.java)
    }

    private val readBookControl by lazy {
        ReadBookControl.getInstance()
    }

    /**
     * The night flag is read once, when the adapter is first used, so a theme switch while the
     * dialog is open does not restyle the list.
     */
    private val paymentListAdapter by lazy {
        ReturnReadRechargeRecommendPaymentListAdapter(readBookControl.isNight)
    }

    // Placeholder payment type until a real one is selected from the list
    private var selectedPayment: PaymentTypeInfo = PaymentTypeInfo(isUnspecified = true)

    override fun getLayoutResId(): Int {
        return R.layout.fragment_return_read_recharge_recommend_coin_item
    }

    /**
     * Returns without doing anything when there is no recharge info or payment list. An empty list
     * hides the list and resets the selection to unspecified.
     */
    private fun updatePaymentList() {
        val paymentTypeList = rechargeInfo?.paymentList ?: return
        if (paymentTypeList.isEmpty()) {
            paymentRecyclerView.gone()
            selectedPayment = PaymentTypeInfo(isUnspecified = true)
        } else {
            var selectedPosition = paymentListAdapter.selectedPosition
            // A single method is chosen implicitly, so the list is hidden and the selection forced
            // to the first entry.
            if (paymentTypeList.size == 1) {
                paymentRecyclerView.gone()
                selectedPosition = 0
            } else if (paymentRecyclerView.visibility != View.VISIBLE) {
                paymentRecyclerView.visible()
            }
            // The previous adapter selection is kept only if the new list has the same length as
            // the adapter's current data; any other length resets to the first entry. For example,
            // three methods replacing three keeps index 2, but three replacing two selects index
            // 0.
            val newSelectedPosition = if (paymentTypeList.size == paymentListAdapter.itemCount) {
                selectedPayment = paymentTypeList[selectedPosition]
                selectedPosition
            } else {
                selectedPayment = paymentTypeList[0]
                0
            }
            paymentListAdapter.setNewData(paymentTypeList)
            paymentListAdapter.selectPosition(newSelectedPosition)

            // Re-applies the chosen method to the item, so the text bound afterwards shows that
            // method's SKU.
            selectSku()
        }
    }

    /**
     * Redraws the texts and visibility from coinShopItem. It does nothing if there is no item.
     */
    private fun bindItemText() {
        val item = coinShopItem ?: return

        if (!item.percentage.isNullOrBlank()) {
            expTextView.visible()
            expTextView.setText(
                SpanUtil.sizedText(
                    item.percentage,
                    17
                )
            )
        } else {
            expTextView.gone()
        }
        refreshCountdown()
        coinView.text = item.detail
        coinOnlyView.text = item.detail
        giftView.text = item.extStr
        // The original gift amount is shown only when it differs from the current one; with the
        // strike-through set in doOnViewCreated it reads as a crossed-out old value.
        giftOrigView.text = if (item.extStr == item.originalGiftMoneyStr) "" else item.originalGiftMoneyStr
        // Without gift text, only the coin line shows. The other group is made invisible rather
        // than gone, so it still keeps its layout space.
        if (item.extStr.isNullOrBlank()) {
            onlyCoinViewGroup.visible()
            normalCoinViewGroup.invisible()
        } else {
            onlyCoinViewGroup.invisible()
            normalCoinViewGroup.visible()
        }
        buyBtn.text = SpanUtil.sizedText(
            item.title,
            20
        )
    }

    /**
     * Picks one of three countdown modes. If the item still needs exposing and has an actTime,
     * actTime is shown as static text with ticking stopped. If the end time is still ahead, a live
     * countdown runs. If the end time has passed, the view is hidden.
     */
    private fun refreshCountdown() {
        val item = coinShopItem ?: return
        if (item.needExpose && item.actTime > 0) {
            countdownView.visible()
            countdownView.setCountdownText(item.actTime)
            countdownView.stopCountdown()
            rechargeViewModel.trackCountdownExpose(item.costKey)
        } else {
            // Remaining whole seconds, truncated. For example, an end 90,500 ms ahead gives 90,
            // while 800 ms ahead gives 0 and takes the expired branch.
            val countdown = (item.activityEndTime() - System.currentTimeMillis()) / 1000
            if (countdown > 0) {
                countdownView.visible()
                countdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                    override fun onFinish() {
                        coinShopItem?.let {
                            rechargeViewModel.trackCountdownFinish(it.costKey, 1)
                        }
                    }
                })
                countdownView.startCountdown(countdown)
            } else if (item.actTime > 0) {
                countdownView.gone()
                countdownView.stopCountdown()
                coinShopItem?.let {
                    rechargeViewModel.trackCountdownFinish(it.costKey, 1)
                }
            } else {
                countdownView.gone()
                countdownView.stopCountdown()
            }
        }
    }

    /**
     * Turns the adapter positions that became visible into one JSON string each and sends them as
     * a single batch. Positions with no item are skipped, and nothing is sent if none remain.
     */
    private fun reportExposure(exposureList: ArrayList<Int>) {
        val list = ArrayList<String>()
        exposureList.forEach { index ->
            val payment = paymentListAdapter.getItem(index)
            if (payment != null) {
                val params = HashMap<String, Any>()
                params["position"] = 50020103L
                params["source"] = "0"
                // A blank method id is reported under a fixed default type name.
                params["type"] = payment.pmId.orEmpty().ifEmpty { "google_pay" }
                params["serial"] = coinShopItem?.price ?: ""
                list.add(GsonUtil.toJsonStr(params))
            }
        }

        if (list.isNotEmpty()) {
            SensorsDataHelper.reportCDExposure(50020103L, list)
        }
    }

    /**
     * The handled flag is read before dismissing, so the check below sees its state from before
     * this close.
     */
    private fun closeDialog() {
        val isDay0CloseLinkHandled = AppBizUtils.isDay0CloseLinkHandled()
        // A failing dismiss is swallowed so that the navigation and the activity finish below
        // still run.
        runCatching {
            dismiss()
        }
        // Without an extra action, the main screen is opened only once: the page tag must be set
        // and the flag not yet set, and the flag is then set. With an extra action, the flag is
        // set and that action is run instead.
        if (extraTag.isNullOrBlank()) {
            if (pageTag.isNotEmpty() && !isDay0CloseLinkHandled) {
                SensorsDataHelper.reportCDExposure(50010600L)
                MainActivity.start(context)
                AppBizUtils.setDay0CloseLinkHandled()
            }
        } else {
            AppBizUtils.setDay0CloseLinkHandled()
            NdActionUtil.handleAction(
                activity,
                extraTag
            )
        }
        // The host activity is finished in every branch, including when dismiss failed.
        activity?.finish()
    }

    /**
     * Points coinShopItem at the SKU that matches the selected payment code. It does nothing if
     * there is no item or if the item's price is below the method's minMoney, so the item keeps
     * its previous code in that case.
     */
    private fun selectSku() {
        val cur = coinShopItem ?: return

        if (selectedPayment.minMoney > cur.price) {
            return
        }

        val skuItem = cur.correspondingSkuItemList.firstOrNull {
            it.code == selectedPayment.code
        }
        val skuCode = selectedPayment.code
        // When no SKU matches, only the code changes, so fields copied from an earlier SKU stay in
        // place. A match overwrites id, itemId, the detail text, pay type, percentage and gift
        // text.
        coinShopItem = if (skuItem == null) {
            cur.copy(
                code = skuCode
            )
        } else {
            cur.copy(
                id = skuItem.id,
                itemId = skuItem.itemId,
                detail = skuItem.tip,
                shopPayType = skuItem.shopPayType,
                percentage = skuItem.percentage,
                extStr = skuItem.extStr,
                code = skuCode
            )
        }
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // The item in the arguments wins, so a re-created dialog gets it back; otherwise the value
        // set directly by newInstance stays.
        arguments?.let { coinShopItem = it.getSerializable("coinShopItem") as? CoinShopItem ?: coinShopItem }
        rootView = view.findViewById(R.id.rootView)
        topMaskView = view.findViewById(R.id.topMaskView)

        closeBtn = view.findViewById(R.id.closeBtn)
        expTextView = view.findViewById(R.id.expTextView)
        titleView = view.findViewById(R.id.titleView)
        countdownView = view.findViewById(R.id.countdownView)
        iconView = view.findViewById(R.id.iconView)
        plusIconView = view.findViewById(R.id.plusIconView)
        coinView = view.findViewById(R.id.coinView)
        coinUnitView = view.findViewById(R.id.coinUnitView)
        giftView = view.findViewById(R.id.giftView)
        giftUnitView = view.findViewById(R.id.giftUnitView)
        giftOrigView = view.findViewById(R.id.giftOrigView)

        coinOnlyView = view.findViewById(R.id.coinOnlyView)
        coinOnlyUnitView = view.findViewById(R.id.coinOnlyUnitView)

        normalCoinViewGroup = view.findViewById(R.id.normalCoinViewGroup)
        onlyCoinViewGroup = view.findViewById(R.id.onlyCoinViewGroup)
        buyBtn = view.findViewById(R.id.buyBtn)

        paymentRecyclerView = view.findViewById(R.id.paymentRecyclerView)

        closeBtn.setOnClickListener(this)
        buyBtn.setOnClickListener(this)

        giftOrigView.paintFlags =
            Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

        // Reports list items as they become visible; bound to the view lifecycle.
        RecyclerViewExposureHelper(
            paymentRecyclerView,
            1,
            object : RecyclerViewExposureHelper.ExposureCallback {
                override fun onExposure(exposureList: ArrayList<Int>) {
                    reportExposure(exposureList)
                }
            },
            viewLifecycleOwner
        )

        // The order matters here: the selection is set first, then selectSku derives the SKU from
        // it, bindItemText shows the result, and the click is reported with the item's price after
        // the swap.
        paymentListAdapter.setOnItemClickListener { adapter, _, position ->
            val data = paymentListAdapter.getItem(position) ?: return@setOnItemClickListener
            paymentListAdapter.selectPosition(position)
            selectedPayment = data

            selectSku()

            bindItemText()

            val params = HashMap<String, Any>()
            params["position"] = 50020103L
            params["source"] = "0"
            params["type"] = selectedPayment.pmId.orEmpty().ifEmpty { "google_pay" }
            params["serial"] = coinShopItem?.price ?: ""
            SensorsDataHelper.reportCDClick(params)
        }
        paymentRecyclerView.adapter = paymentListAdapter

        // Night styling is applied once, at creation.
        if (readBookControl.isNight) {
            val textColor = Color.parseColor("#deffffff")

            rootView.setBackgroundResource(R.drawable.return_read_recharge_recommend_night_bg)

            titleView.setTextColor(textColor)

            expTextView.setBackgroundResource(R.drawable.return_read_recharge_recommend_tag_night_bg)
            expTextView.setTextColor(
                Color.parseColor("#80ffffff")
            )

            closeBtn.setImageResource(R.drawable.return_read_recharge_recommend_close_icon_night)

            topMaskView.gone()

            countdownView.apply {
                setContentBg(
                    R.drawable.return_read_recharge_recommend_coin_item_countdown_night_bg
                )
                setContentTextColor(Color.parseColor("#b7a891"))
                setDividerDayTextColor(Color.parseColor("#b7a891"))
                setDividerTextColor(Color.parseColor("#b7a891"))
            }

            iconView.setImageResource(
                R.drawable.return_read_recharge_recommend_coin_item_icon_night
            )

            plusIconView.setImageResource(
                R.drawable.return_read_recharge_recommend_coin_item_plus_icon_night
            )

            coinView.setTextColor(
                textColor
            )
            giftView.setTextColor(
                textColor
            )
            coinOnlyView.setTextColor(
                textColor
            )

            val alphaTextColor = Color.parseColor("#61ffffff")
            coinUnitView.setTextColor(
                alphaTextColor
            )
            giftUnitView.setTextColor(
                alphaTextColor
            )
            giftOrigView.setTextColor(
                alphaTextColor
            )
            coinOnlyUnitView.setTextColor(
                alphaTextColor
            )

            buyBtn.setBackgroundResource(R.drawable.return_read_recharge_recommend_buy_btn_night_bg)
            buyBtn.setTextColor(
                textColor
            )
        }

        // On each item update, the first call clears needExpose and stamps lastUpdateTime, so
        // refreshCountdown moves from the static text to the live countdown. Failures are
        // swallowed.
        rechargeViewModel.coinItemUpdateLiveData.observe(viewLifecycleOwner) {
            runCatching {
                coinShopItem?.apply {
                    if (needExpose) {
                        needExpose = false
                        lastUpdateTime = System.currentTimeMillis()
                    }
                    refreshCountdown()
                }
            }
        }

        // Loading and other states are ignored. A success without an item, or an error, closes the
        // dialog and finishes the activity.
        rechargeViewModel.refreshRechargeLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is ResourceState.Loading -> {

                }

                is ResourceState.Success -> {
                    if (it.data?.coinShopItem == null) {
                        closeDialog()
                    } else {
                        // The new item arrives with its own code, so selectSku re-applies the
                        // current payment before redrawing.
                        this.coinShopItem = it.data?.coinShopItem
                        selectSku()
                        bindItemText()
                    }
                }

                is ResourceState.ErrorState -> {
                    closeDialog()
                }

                else -> {

                }
            }
        }
        // Both steps run after the observers are registered. updatePaymentList comes first so that
        // bindItemText draws the SKU of the chosen method.
        titleView.text = "${rechargeInfo?.title ?: ""} "
        updatePaymentList()
        bindItemText()

        // One exposure for the dialog itself, with the price of the item after the SKU swap, or an
        // empty serial if there is no item.
        val params = HashMap<String, Any>()
        params["position"] = 50020100L
        params["source"] = "0"
        params["serial"] = coinShopItem?.price ?: ""
        SensorsDataHelper.reportCDExposure(params)
    }

    /**
     * Buy reports two clicks and then starts payment; close reports one click and then runs
     * closeDialog.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.buyBtn -> {
                // Without an item, the buy tap is ignored, and nothing is reported or paid.
                val item = coinShopItem ?: return
                val params = HashMap<String, Any>()
                params["position"] = 50020101L
                params["source"] = "0"
                params["type"] = selectedPayment.pmId.orEmpty().ifEmpty { "google_pay" }
                params["serial"] = coinShopItem?.price ?: ""
                SensorsDataHelper.reportCDClick(params)

                SensorsDataHelper.reportCDClick(
                    rechargeInfo?.cdTrackPosition ?: ""
                )

                // The request is built from the item after selectSku, so the SKU ids match the
                // chosen method. The numeric ids become strings, and the coupon is fixed at "0".
                PayBizManager.payByType(
                    activity = activity,
                    payType = 398765,
                    type = selectedPayment.code,
                    payData = PayRequestItem(
                        payConfigId = item.id,
                        itemId = item.itemId,
                        shopItemId = item.shopItemId.toString(),
                        orderPrice = item.price.toString(),
                        hwItemId = "",
                        couponId = "0",
                        paySource = rechargeInfo?.paySource ?: "",
                        payCustomData = item.payCustomData
                    ),
                    selectedPayment,
                    rechargeType = 100,
                    pageSource = "returnRecommend",
                    source = sourceKey
                )
            }

            R.id.closeBtn -> {
                val params = HashMap<String, Any>()
                params["position"] = 50020102L
                params["source"] = "0"
                params["serial"] = coinShopItem?.price ?: ""
                SensorsDataHelper.reportCDClick(params)
                closeDialog()
            }
        }
    }

    /**
     * The countdown is stopped before the view goes away. If view setup never reached
     * countdownView, the uninitialized lateinit access throws and runCatching swallows it.
     */
    override fun onDestroyView() {
        runCatching {
            countdownView?.stopCountdown()
        }
        super.onDestroyView()
    }

    companion object {
        fun newInstance(
            sourceKey: String,
            rechargeInfo: ReturnReadRechargeRecommendInfo, pageTag: String,
            extraTag: String
        ): ReturnReadRechargeRecommendCoinItemFragment {
            // coinShopItem is set directly on the new instance before it is shown.
            return ReturnReadRechargeRecommendCoinItemFragment().apply {
                // Back presses and outside taps do not dismiss it, so the buttons and refresh
                // results are the only ways it closes.
                setCancelable(false)
                this.coinShopItem = rechargeInfo.coinShopItem
                // Kept in the arguments, so a dialog that the system re-creates has them too.
                arguments = Bundle().apply {
                    putString("sourceKey", sourceKey)
                    putSerializable("rechargeInfo", rechargeInfo)
                    putSerializable("coinShopItem", rechargeInfo.coinShopItem)
                    putString("pageTag", pageTag)
                    putString("extraTag", extraTag)
                }
            }
        }
    }
}
