/*
 * Shows a coins-bundle offer from a recharge recommendation in a bottom dialog, lets the user pick
 * a payment method, and starts the purchase. newInstance packs the recommendation, its card and
 * the entry strings into the arguments. doOnViewCreated then binds the views, wires the listeners
 * and observers, and runs updatePaymentList before bindCardViews. Choosing a payment type calls
 * updateCorrespondingSku, which swaps cardInfo for a copy that carries the matching SKU, and then
 * rebinds the card. ViewModel updates either refresh cardInfo and the countdown or call
 * closeDialog, which dismisses the dialog, routes the user onward and finishes the host activity.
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
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.invisible
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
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

/**
 * Also serves as the click listener for closeBtn, buyBtn, questionView and giftContentTextView,
 * with onClick telling them apart by id. Every view field stays null until doOnViewCreated assigns
 * it, which is why each use goes through ?. calls.
 */
class ReturnReadRechargeRecommendCoinsBundleFragment : BottomDialogFragment(), View.OnClickListener {
    private var paymentRecyclerView: RecyclerView? = null
    private var buyBtn: TextView? = null
    private var giftContentTextView: TextView? = null
    private var finalBottomTextView: TextView? = null
    private var finalGiftCoinsOriginTextView: TextView? = null
    private var finalGiftCoinsTextView: TextView? = null
    private var onceGiftCoinsOriginTextView: TextView? = null
    private var onceGiftCoinsView: TextView? = null
    private var onceCoinsView: TextView? = null
    private var finalTextView: TextView? = null
    private var onceTextView: TextView? = null
    private var finalContentViewGroup: ViewGroup? = null
    private var onceContentViewGroup: ViewGroup? = null
    private var questionView: ImageView? = null
    private var countdownView: SimpleCountdownView? = null
    private var totalEndTextView: TextView? = null
    private var totalView: TextView? = null
    private var contentRootMaskView: View? = null
    private var contentRootView: ViewGroup? = null
    private var titleView: TextView? = null
    private var expTextView: TextView? = null
    private var closeBtn: ImageView? = null
    private var topMaskView: View? = null
    private var rootView: ViewGroup? = null


    /**
     * The current card, read by every binding and by the purchase. newInstance sets it,
     * doOnViewCreated sets it again from the arguments, and it is then replaced by
     * updateCorrespondingSku copies and by refresh results.
     */
    private var cardInfo: DailyCoinsBundleBCardInfo? = null
    /**
     * Null when the argument is absent or of another type; updatePaymentList then returns at once
     * and the title binds as empty.
     */
    private val rechargeInfo: ReturnReadRechargeRecommendInfo? by lazy {
        arguments?.getSerializable("rechargeInfo") as? ReturnReadRechargeRecommendInfo
    }
    /**
     * Each of these three defaults to an empty string when the argument is absent, so closeDialog
     * only has to test for blank or empty values.
     */
    private val extraInfo: String by lazy { arguments?.getString("extraInfo") ?: "" }
    private val entryPosition: String by lazy { arguments?.getString("entryPosition") ?: "" }
    private val entrySource: String by lazy { arguments?.getString("entrySource") ?: "" }

    private val mReadBookControl by lazy { ReadBookControl.getInstance() }
    private val mViewModel by lazy { getViewModel(RechargeRecommendViewModel::class.java) }
    /**
     * The night flag is read once, on the adapter's first access.
     */
    private val mPaymentListAdapter by lazy {
        ReturnReadRechargeRecommendPaymentListAdapter(mReadBookControl.isNight)
    }
    /**
     * Starts as an unspecified placeholder until updatePaymentList or an item click picks a real
     * entry. Its code and minMoney drive updateCorrespondingSku and payByType.
     */
    private var selectedPaymentType: PaymentTypeInfo = PaymentTypeInfo(isUnspecified = true)

    /**
     * Chooses the payment index and stores the chosen entry in selectedPaymentType. With one entry
     * the list is hidden and index 0 is used. With an empty list the list is hidden and the type
     * is reset, but the adapter and cardInfo are left as they were. For example, 3 entries against
     * an empty adapter (itemCount 0) give index 0, while 3 entries against an adapter already
     * showing 3 with index 2 selected keep index 2.
     */
    private fun updatePaymentList() {
        val list = rechargeInfo?.paymentList ?: return
        if (list.isEmpty()) {
            paymentRecyclerView?.gone()
            selectedPaymentType = PaymentTypeInfo(isUnspecified = true)
        } else {
            // Starts from the adapter's current selection, so a rebind with the same list keeps
            // the user's choice.
            var pos = mPaymentListAdapter.selectedPosition
            if (list.size == 1) {
                paymentRecyclerView?.gone()
                pos = 0
            } else {
                if (paymentRecyclerView?.visibility != View.VISIBLE) {
                    paymentRecyclerView?.visible()
                }
            }
            // Equal size is the only test for an unchanged list, so a different list of the same
            // length keeps the old index.
            if (list.size == mPaymentListAdapter.itemCount) {
                selectedPaymentType = list[pos]
            } else {
                pos = 0
                selectedPaymentType = list[pos]
            }
            // The new data is set before selectPosition so that the index refers to the new items.
            mPaymentListAdapter.setNewData(list)
            mPaymentListAdapter.selectPosition(pos)
            // Runs after selection so that cardInfo carries the SKU ids for the chosen payment
            // type before anything binds or pays.
            updateCorrespondingSku()
        }
    }

    /**
     * Writes every card text and visibility from cardInfo. The title is set even when there is no
     * card, and the method returns before the card views in that case. It is called at start-up,
     * after a payment item click and after a successful refresh, and it finishes by re-evaluating
     * the countdown.
     */
    private fun bindCardViews() {
        val dialogTitle = rechargeInfo?.title ?: ""
        titleView?.text = dialogTitle
        val model = cardInfo ?: return
        buyBtn?.text =
            SpanUtil.sizedText(model.title, 22)
        totalView?.text = "${model.totalStr} "
        onceCoinsView?.text = model.atOnceGetMoneyStr
        val atOnceGetGiftStr = model.atOnceGetGiftStr
        // A blank gift string hides both gift views. The struck-through original shows only when
        // isTla is true, the two amounts differ and the original string is not blank. For example,
        // with isTla true, atOnceGetGift 120 and atOnceGetGiftOrigin 100, the original shows with
        // a strike-through.
        if (atOnceGetGiftStr.isNullOrBlank()) {
            onceGiftCoinsView?.gone()
            onceGiftCoinsOriginTextView?.gone()
        } else {
            onceGiftCoinsView?.visible()
            onceGiftCoinsView?.text = model.atOnceGetGiftStr
            if (model.isTla && model.atOnceGetGift != model.atOnceGetGiftOrigin) {
                val originStr = model.atOnceGetGiftOriginStr
                if (originStr.isNullOrBlank()) {
                    onceGiftCoinsOriginTextView?.gone()
                } else {
                    onceGiftCoinsOriginTextView?.visible()
                    onceGiftCoinsOriginTextView?.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    onceGiftCoinsOriginTextView?.text = originStr
                }
            } else {
                onceGiftCoinsOriginTextView?.gone()
            }
        }
        val finalMonthGetGiftStr = model.finalMonthGetGiftStr
        if (finalMonthGetGiftStr.isNullOrBlank()) {
            finalContentViewGroup?.gone()
        } else {
            finalContentViewGroup?.visible()
            // The label combines canSignDays with the localized "days" string.
            finalTextView?.text = "${model.canSignDays} " + requireContext().resources.getString(R.string.days)
            finalGiftCoinsTextView?.text = model.finalMonthGetGiftStr
            // Applies the same strike-through rule as the one-off gift, here to the final-month
            // amounts.
            if (model.isTla && model.finalMonthGetGift != model.finalMonthGetGiftOrigin) {
                val originStr = model.finalMonthGetGiftOriginStr
                if (originStr.isNullOrBlank()) {
                    finalGiftCoinsOriginTextView?.gone()
                } else {
                    finalGiftCoinsOriginTextView?.visible()
                    finalGiftCoinsOriginTextView?.paintFlags =
                        Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    finalGiftCoinsOriginTextView?.text = originStr
                }
            } else {
                finalGiftCoinsOriginTextView?.gone()
            }
            // Division throws when canSignDays is 0; "0" is shown then
            var giftDay = "0"
            try {
                // Any other exception is swallowed too, which also leaves the text at "0".
                giftDay = (model.finalMonthGetGift / model.canSignDays).toString()
            } catch (e: Exception) {
            }
            finalBottomTextView?.text = giftDay
        }
        val extCardRewards = model.extCardRewards
        // invisible rather than gone, so the view keeps its space in the layout.
        if (extCardRewards.isNullOrEmpty()) {
            giftContentTextView?.invisible()
        } else {
            giftContentTextView?.visible()
        }
        val extPercent = model.extPercent
        if (!extPercent.isNullOrBlank()) {
            expTextView?.visible()
            expTextView?.text = SpanUtil.sizedText(model.extPercent, 17)
        } else {
            expTextView?.gone()
        }
        updateCountdown()
    }

    /**
     * Handles three cases in order. While the card still needs exposure and actTime is positive,
     * the countdown shows actTime as static text and an exposure is tracked. While the activity
     * end lies in the future, a live countdown runs. Otherwise the view is hidden, and a finish is
     * tracked only when actTime was positive.
     */
    private fun updateCountdown() {
        val model = cardInfo ?: return
        // needExpose is cleared by the coinItemUpdateLiveData observer, so this branch only
        // applies until the first update arrives.
        if (model.needExpose && model.actTime > 0) {
            countdownView?.visible()
            countdownView?.setCountdownText(model.actTime)
            countdownView?.stopCountdown()
            mViewModel.trackCountdownExpose(model.costKey)
            return
        }
        // Converts the milliseconds left into seconds. For example, an end time 90,000 ms from now
        // gives 90.
        val endDiff = (model.activityEndTime() - System.currentTimeMillis()) / 1000L
        if (endDiff > 0) {
            countdownView?.visible()
            // Each call installs a new listener, which replaces any earlier one, before the
            // countdown starts.
            countdownView?.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                override fun onFinish() {
                    cardInfo?.let {
                        mViewModel.trackCountdownFinish(it.costKey, 2)
                    }
                }
            })
            countdownView?.startCountdown(endDiff)
            return
        }
        if (model.actTime > 0) {
            countdownView?.gone()
            countdownView?.stopCountdown()
            cardInfo?.run {
                mViewModel.trackCountdownFinish(this.costKey, 2)
            }
        } else {
            countdownView?.gone()
            countdownView?.stopCountdown()
        }
    }

    /**
     * The order of steps matters. cardInfo is restored and the views are found first, then the
     * listeners, adapter and observers are attached, and only then do the initial payment
     * selection, card binding and exposure report run.
     */
    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // Keeps the value from newInstance when the argument is missing or of another type. A
        // dialog re-created by the system gets its card back only through this line.
        arguments?.let { cardInfo = it.getSerializable("cardInfo") as? DailyCoinsBundleBCardInfo ?: cardInfo }
        rootView = view.findViewById(R.id.rootView)
        topMaskView = view.findViewById(R.id.topMaskView)
        closeBtn = view.findViewById(R.id.closeBtn)
        expTextView = view.findViewById(R.id.expTextView)
        titleView = view.findViewById(R.id.titleView)
        contentRootView = view.findViewById(R.id.contentRootView)
        contentRootMaskView = view.findViewById(R.id.contentRootMaskView)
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

        closeBtn?.setOnClickListener(this)
        buyBtn?.setOnClickListener(this)
        questionView?.setOnClickListener(this)
        giftContentTextView?.setOnClickListener(this)

        // Forwards the list positions reported by the helper to reportPaymentExposure, for as long
        // as the view lifecycle lasts.
        RecyclerViewExposureHelper(
            paymentRecyclerView,
            1,
            object : RecyclerViewExposureHelper.ExposureCallback {
                override fun onExposure(exposurePositions: ArrayList<Int>) {
                    reportPaymentExposure(exposurePositions)
                }
            },
            viewLifecycleOwner
        )
        // Ignores positions with no item. Otherwise it stores the selection, remaps the SKU,
        // rebinds the card and reports the click, with an empty pmId reported as "google_pay" and
        // a missing price as "".
        mPaymentListAdapter.setOnItemClickListener { adapter, view, position ->
            val paymentInfo = mPaymentListAdapter.getItem(position)
            if (paymentInfo != null) {
                mPaymentListAdapter.selectPosition(position)
                selectedPaymentType = paymentInfo
                updateCorrespondingSku()
                bindCardViews()
                SensorsDataHelper.reportCDClick(hashMapOf<String, Any>(
                    "position" to 50020103L,
                    "source" to "1",
                    "type" to selectedPaymentType.pmId.let {
                        if (it.isNullOrEmpty()) "google_pay" else it
                    },
                    "serial" to (cardInfo?.price.run { if (this == null) "" else this })
                ))
            }
        }
        paymentRecyclerView?.adapter = mPaymentListAdapter
        // Night styling is applied once here; in day mode the layout's own drawables and colors
        // stay as they are.
        if (mReadBookControl.isNight) {
            val titleColor = Color.parseColor("#deffffff")
            rootView?.setBackgroundResource(R.drawable.return_read_recharge_recommend_night_bg)
            titleView?.setTextColor(titleColor)
            expTextView?.setBackgroundResource(R.drawable.return_read_recharge_recommend_tag_night_bg)
            expTextView?.setTextColor(Color.parseColor("#80ffffff"))
            closeBtn?.setImageResource(R.drawable.return_read_recharge_recommend_close_icon_night)
            topMaskView?.gone()
            // Posted so that it runs after layout, when contentRootView has a measured height;
            // before that the height would read 0.
            contentRootView?.post { setContentHeight() }
            buyBtn?.setBackgroundResource(R.drawable.return_read_recharge_recommend_buy_btn_night_bg)
            buyBtn?.setTextColor(titleColor)
        }
        // The first update after exposure clears needExpose and stamps lastUpdateTime, so
        // updateCountdown moves from the static text to a running countdown or to the expired
        // state. runCatching swallows any failure in this step.
        mViewModel.coinItemUpdateLiveData.observe(viewLifecycleOwner) {
            runCatching {
                cardInfo?.let {
                    if (it.needExpose) {
                        it.needExpose = false
                        it.lastUpdateTime = System.currentTimeMillis()
                    }
                    updateCountdown()
                }
            }
        }
        // Loading is ignored. A success without a card, or an error, closes the dialog, which also
        // finishes the activity. A new card is remapped to the selected payment type before it is
        // bound.
        mViewModel.refreshRechargeLiveData.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ResourceState.Loading<*> -> {}
                is ResourceState.Success -> {
                    if (state.data?.cardInfo == null) {
                        closeDialog()
                    } else {
                        cardInfo = state.data.cardInfo
                        updateCorrespondingSku()
                        bindCardViews()
                    }
                }

                is ResourceState.ErrorState -> {
                    closeDialog()
                }
            }
        }
        // bindCardViews, called further down in this method, sets the title text again.
        val dialogTitle = rechargeInfo?.title ?: ""
        titleView?.text = "$dialogTitle "
        totalEndTextView?.text =
            resources.getString(R.string.simple_benefits_packet_total) + " "
        // Runs before bindCardViews so that cardInfo already carries the SKU for the selected
        // payment type.
        updatePaymentList()
        bindCardViews()
        // Reported once each time the view is created, with the price as serial, or "" when there
        // is no card.
        SensorsDataHelper.reportCDExposure(
            hashMapOf<String, Any>(
                "position" to 50020100L,
                "source" to "1",
                "serial" to (cardInfo?.price.run { if (this == null) "" else this })
            )
        )
    }

    // Night mode: the mask over the content takes the content's height
    private fun setContentHeight() {
        // The !! accesses throw if the view was torn down before the posted call ran; runCatching
        // swallows that.
        runCatching {
            val lp = contentRootMaskView!!.layoutParams
            lp.height = contentRootView!!.height
            contentRootMaskView!!.layoutParams = lp
            contentRootMaskView?.visible()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> {
                SensorsDataHelper.reportCDClick(
                    hashMapOf<String, Any>(
                        "position" to 50020102L,
                        "source" to "1",
                        "serial" to (cardInfo?.price.run { if (this == null) "" else this })
                    )
                )
                closeDialog()
            }

            R.id.buyBtn -> {
                // With no card, the click does nothing at all, not even tracking.
                val finalCard = cardInfo ?: return
                SensorsDataHelper.reportCDClick(hashMapOf<String, Any>(
                    "position" to 50020101L,
                    "source" to "1",
                    "type" to (selectedPaymentType.pmId.let {
                        if (it.isNullOrEmpty()) "google_pay" else it
                    }),
                    "serial" to finalCard.price
                ))
                // A second report using the recommendation's own track position, or "" when there
                // is none.
                SensorsDataHelper.reportCDClick(rechargeInfo?.cdTrackPosition ?: "")
                // The ids passed here come from cardInfo, which updateCorrespondingSku may have
                // replaced with those of the SKU for the selected payment type.
                PayBizManager.payByType(
                   activity,
                    398765,
                    selectedPaymentType.code,
                    PayRequestItem(
                        payConfigId = finalCard.id,
                        itemId = finalCard.itemId,
                        shopItemId = finalCard.shopItemId.toString(),
                        orderPrice = finalCard.price.toString(),
                        hwItemId = "",
                        couponId = "0",
                        paySource = rechargeInfo?.paySource ?: "",
                        payCustomData = finalCard.payCustomData
                    ),
                    selectedPaymentType,
                    100,
                    pageSource = "returnRecommend",
                    source = extraInfo,
                )
            }

            // Both views open the same gift-details dialog for the current card and do nothing
            // when there is no card.
            R.id.questionView, R.id.giftContentTextView -> {
                val finalCard = cardInfo ?: return
                DailyCoinsBundleGiftDialogFragment.newInstance(true, finalCard).show(
                    parentFragmentManager,
                    "dailyCoinsBundleGiftDialogFragment"
                )
            }
        }
    }

    /**
     * Swaps cardInfo for a copy that carries the first SKU whose code matches the selected payment
     * type, or only that type's code when no SKU matches. It leaves the card untouched when the
     * type's minMoney exceeds the price; for example, minMoney 10 against price 5 keeps the
     * previous ids and code. The arguments keep the original card.
     */
    private fun updateCorrespondingSku() {
        val model = cardInfo ?: return
        if (selectedPaymentType.minMoney > model.price) {
            return
        }
        val correspondingItem = model.correspondingSkuItemList.firstOrNull {
            it.code == selectedPaymentType.code
        }
        cardInfo = if (correspondingItem == null) {
            model.copy(code = selectedPaymentType.code)
        } else {
            model.copy(
                id = correspondingItem.id,
                itemId = correspondingItem.itemId,
                code = correspondingItem.code
            )
        }

    }

    /**
     * dismiss is wrapped so that a failure there cannot stop the routing. The host activity is
     * finished on every path.
     */
    fun closeDialog() {
        // Read before anything in this method sets the flag, so this call's own
        // setDay0CloseLinkHandled cannot affect the check.
        val isDay0CloseLinkHandled = AppBizUtils.isDay0CloseLinkHandled()
        runCatching {
            dismiss()
        }
        // With an action link, open it; otherwise fall back to the main screen once
        if (entrySource.isNullOrBlank()) {
            // The main screen opens only when entryPosition is non-empty and the flag is not yet
            // set. Setting it afterwards makes later closes skip this branch.
            if (!entryPosition.isNullOrEmpty() && !isDay0CloseLinkHandled) {
                SensorsDataHelper.reportCDExposure(50010600L)
                MainActivity.start(context)
                AppBizUtils.setDay0CloseLinkHandled()
            }
        } else {
            // The flag is also marked when an entry action runs, so a later close without an entry
            // source will not open the main screen.
            AppBizUtils.setDay0CloseLinkHandled()
            NdActionUtil.doAction(activity, entrySource)
        }

        activity?.finish()
    }

    override fun onDestroyView() {
        runCatching {
            // Stops the countdown before the view is destroyed; any failure in doing so is
            // swallowed.
            countdownView?.stopCountdown()
        }
        super.onDestroyView()

    }

    /**
     * Builds one JSON string for each exposed position that has an item and skips positions
     * without one. All of them go out in a single report, and nothing is sent when none remain.
     */
    private fun reportPaymentExposure(
        exposurePositions: ArrayList<Int>,
    ) {
        val list = ArrayList<String>()
        exposurePositions.forEach { pos ->
            val payment = mPaymentListAdapter.getItem(pos)
            if (payment != null) {
                val map = hashMapOf<String, Any>(
                    "position" to 50020103L,
                    "source" to "1",
                    "type" to (payment.pmId.let {
                        if (it.isNullOrEmpty()) "google_pay" else it
                    }),
                    "serial" to (cardInfo?.price.run { if (this == null) "" else this })
                )
                list.add(GsonUtil.toJsonStr(map))
            }
        }
        if (list.isNotEmpty()) {
            SensorsDataHelper.reportCDExposure(50020103L, list)
        }
    }

    companion object {

        /**
         * The dialog is made non-cancelable, so it closes only through closeDialog or a direct
         * dismiss. cardInfo is set directly and is also stored in the arguments.
         */
        fun newInstance(
            extraInfo: String,
            rechargeInfo: ReturnReadRechargeRecommendInfo,
            entryPosition: String,
            entrySource: String
        ): ReturnReadRechargeRecommendCoinsBundleFragment {
            return ReturnReadRechargeRecommendCoinsBundleFragment().also {
                it.isCancelable = false
                it.cardInfo = rechargeInfo.cardInfo
                // Kept in the arguments, so a dialog that the system re-creates has them too.
                it.arguments = Bundle().apply {
                    putString("extraInfo", extraInfo)
                    putSerializable("rechargeInfo", rechargeInfo)
                    putSerializable("cardInfo", rechargeInfo.cardInfo)
                    putString("entryPosition", entryPosition)
                    putString("entrySource", entrySource)
                }
            }
        }

    }

    /**
     * Layout inflated for this dialog.
     */
    override fun getLayoutResId(): Int {
        return R.layout.fragment_return_read_recharge_recommend_coins_bundle
    }
}
