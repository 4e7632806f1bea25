/*
 * Shows a bottom dialog that offers one SVIP card together with a list of payment methods, then
 * either buys the card or closes and navigates on. `newInstance` packs everything into the
 * arguments, and `doOnViewCreated` reads them back, binds the views and sets the title size by
 * language. It then fills the payment list and draws the card. Two fields carry the state:
 * `selectedPayment` and `svipCardInfo`. Picking a payment sets the first, lets
 * `matchCorrespondingSku` swap the second for a matching SKU copy, and redraws. The buy button
 * hands both to `PayBizManager.payByType`, and the close button reports, dismisses, maybe follows
 * a link or opens `MainActivity`, and always finishes the host activity.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.util.StringUtil
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.ReturnReadRechargeRecommendInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.adapter.ReturnReadRechargeRecommendSVIPPaymentListAdapter
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.RecyclerViewExposureHelper
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader3.en.R

class ReturnReadRechargeRecommendSVIPFragment : BottomDialogFragment(), View.OnClickListener {

    companion object {

        fun newInstance(
            pageName: String,
            recommendInfo: ReturnReadRechargeRecommendInfo,
            sourceId: String,
            actionUrl: String,
        ): ReturnReadRechargeRecommendSVIPFragment {
            return ReturnReadRechargeRecommendSVIPFragment().apply {
                // Back and outside taps cannot close the dialog, so the close button and
                // `closeDialog` are the only way out.
                isCancelable = false
                // Set on the instance as well, so the field has a value even before the arguments
                // are read; `doOnViewCreated` prefers the serialized copy and falls back to this.
                this.svipCardInfo = recommendInfo.svipItem
                // Kept in the arguments, so a dialog that the system re-creates has them too.
                arguments = Bundle().apply {
                    putString("pageName", pageName)
                    putSerializable("recommendInfo", recommendInfo)
                    putSerializable("svipCardInfo", recommendInfo.svipItem)
                    putString("sourceId", sourceId)
                    putString("actionUrl", actionUrl)
                }
            }
        }
    }

    /**
     * Passed as `source` to `payByType`; it is empty when the argument is absent.
     */
    private val pageName: String by lazy { arguments?.getString("pageName") ?: "" }

    private lateinit var rootView: View
    private lateinit var questionView: ImageView
    private lateinit var closeBtn: ImageView
    private lateinit var maskView: View

    private lateinit var tipView: TextView
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView

    private lateinit var buyBtn: View
    private lateinit var buyBtnPriceView: TextView
    private lateinit var buyBtnOriPriceView: TextView

    private lateinit var paymentRecyclerView: RecyclerView

    /**
     * Not fixed after creation: `matchCorrespondingSku` replaces it with a copy, so ids, code and
     * texts may differ from `recommendInfo.svipItem` once a payment is picked.
     */
    private var svipCardInfo: SVIPCardInfo? = null
    private val recommendInfo: ReturnReadRechargeRecommendInfo? by lazy {
        arguments?.getSerializable("recommendInfo") as? ReturnReadRechargeRecommendInfo
    }

    private val sourceId: String by lazy { arguments?.getString("sourceId") ?: "" }
    private val actionUrl: String by lazy { arguments?.getString("actionUrl") ?: "" }

    // 阅读控制
    private val readBookControl: ReadBookControl by lazy {
        ReadBookControl.getInstance()
    }

    /**
     * The night flag is read once, when the adapter is first used, and does not follow later theme
     * changes.
     */
    private val paymentListAdapter by lazy {
        ReturnReadRechargeRecommendSVIPPaymentListAdapter(
            readBookControl.isNight
        )
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_return_read_recharge_recommend_svip
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // The copy from the arguments wins. A SKU swap made earlier is not saved back into the
        // arguments, so a re-created dialog starts again from the original card.
        arguments?.let { svipCardInfo = it.getSerializable("svipCardInfo") as? SVIPCardInfo ?: svipCardInfo }
        rootView = view.findViewById(R.id.rootView)
        questionView = view.findViewById(R.id.questionView)
        closeBtn = view.findViewById(R.id.closeBtn)
        maskView = view.findViewById(R.id.maskView)

        tipView = view.findViewById(R.id.tipView)
        titleView = view.findViewById(R.id.titleView)
        contentView = view.findViewById(R.id.contentView)

        buyBtn = view.findViewById(R.id.buyBtn)
        buyBtnPriceView = view.findViewById(R.id.buyBtnPriceView)
        buyBtnOriPriceView = view.findViewById(R.id.buyBtnOriPriceView)

        paymentRecyclerView = view.findViewById(R.id.paymentRecyclerView)

        // 点击事件设置
        questionView.setOnClickListener(this)
        closeBtn.setOnClickListener(this)
        buyBtn.setOnClickListener(this)
        // 布局适配
        val langId = CDLanguageBizManager.getCurrentLangId()
        // Language ids 1, 2 and 14 get 39f, id 7 gets 28f, and every other id gets 34f.
        val textSize = if (langId == 1 || langId == 2) {
            39f
        } else if (langId == 7) {
            28f
        } else if (langId == 14) {
            39f
        } else {
            34f
        }
        titleView.setTextSize(textSize)
        // Strikes through the original price, shown next to the current one.
        buyBtnOriPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)

        // Bound to `viewLifecycleOwner`, so exposure reporting stops when this view is destroyed;
        // visible rows go to `reportPaymentExposure`.
        RecyclerViewExposureHelper(
            paymentRecyclerView,
            1,
            object : RecyclerViewExposureHelper.ExposureCallback {
                override fun onExposure(visiblePositions: ArrayList<Int>) {
                    reportPaymentExposure(visiblePositions)
                }
            },
            viewLifecycleOwner,
        )
        // 支付方式列表
        paymentListAdapter.setOnItemClickListener { adapter, _, position ->
            val payment = paymentListAdapter.getItem(position)
            // The SKU is matched before `bindCardInfo`, so the redraw and the `serial` below both
            // use the swapped card.
            if (payment != null) {
                paymentListAdapter.selectPosition(position)
                selectedPayment = payment
                matchCorrespondingSku()
                bindCardInfo()

                // 埋点
                val clickSensorsData = hashMapOf<String, Any>()
                clickSensorsData["position"] = 50020103L
                clickSensorsData["source"] = "2"
                // A null or empty `pmId` is reported as "google_pay"; the buy click and the
                // exposure report use the same rule.
                clickSensorsData["type"] = selectedPayment.pmId.takeIf { !it.isNullOrEmpty() }?: "google_pay"
                clickSensorsData["serial"] = svipCardInfo?.price?: ""
                SensorsDataHelper.reportCDClick(clickSensorsData)
            }
        }
        paymentRecyclerView.adapter = paymentListAdapter

        // 需要适配mask高度
        if (readBookControl.isNight) {
            // Posted so `rootView` has been measured, because before layout its height would be 0.
            // `runCatching` drops any failure, for example when the view is already gone.
            rootView.post {
                runCatching {
                    maskView.updateLayoutParams<ViewGroup.LayoutParams> { height = rootView.height }
                    maskView.visible()
                }
            }
        }


        // This runs before `bindCardInfo` because it calls `matchCorrespondingSku`, which may
        // replace the card that is then drawn.
        refreshPaymentList()
        bindCardInfo()

        // 埋点
        val exposeSensorsData = hashMapOf<String, Any>()
        exposeSensorsData["position"] = 50020100L
        exposeSensorsData["source"] = "2"
        exposeSensorsData["serial"] = svipCardInfo?.price?: ""
        SensorsDataHelper.reportCDExposure(exposeSensorsData)
    }

    /**
     * Stays unspecified when `recommendInfo` or its list is null or empty, and is then passed to
     * `payByType` in that state.
     */
    private var selectedPayment = PaymentTypeInfo(isUnspecified = true)
    private fun refreshPaymentList() {
        // A null list returns without touching the views; an empty list hides the row and clears
        // the selection.
        val paymentList = recommendInfo?.paymentList ?: return
        if (paymentList.isEmpty()) {
            paymentRecyclerView.gone()
            selectedPayment = PaymentTypeInfo(isUnspecified = true)
        } else {
            // The old selection is kept only when the new list has as many items as the adapter.
            // For example, 3 items with position 2 selected followed by a new list of 3 keeps 2,
            // while a new list of 4 resets to 0. A single item is always position 0, and its row
            // is hidden.
            var oldPosition = paymentListAdapter.selectedPosition
            if (paymentList.size == 1) {
                paymentRecyclerView.gone()
                oldPosition = 0
            } else if (paymentRecyclerView.visibility != View.VISIBLE) {
                paymentRecyclerView.visible()
            }
            var newPosition = 0
            if (paymentList.size == paymentListAdapter.itemCount) {
                selectedPayment = paymentList[oldPosition]
                newPosition = oldPosition
            } else {
                selectedPayment = paymentList[0]
            }
            // The data is replaced before the selection is set, so the highlight applies to the
            // new items.
            paymentListAdapter.setNewData(paymentList)
            paymentListAdapter.selectPosition(newPosition)
            matchCorrespondingSku()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.questionView -> {
                showRulePopup()
            }

            R.id.closeBtn -> {
                // 埋点
                SensorsDataHelper.reportCDClick(hashMapOf<String, Any>().apply {
                    this["position"] = 50020102L
                    this["source"] = "2"
                    this["serial"] = svipCardInfo?.price?: ""
                })
                closeDialog()
            }

            R.id.buyBtn -> {
                // Without a card the tap does nothing, not even tracking.
                if (svipCardInfo == null) return
                // 埋点
                SensorsDataHelper.reportCDClick(hashMapOf<String, Any>().apply {
                    this["position"] = 50020101L
                    this["source"] = "2"
                    this["type"] = selectedPayment.pmId.takeIf { !it.isNullOrEmpty() }?: "google_pay"
                    this["serial"] = svipCardInfo!!.price
                })
                // A second click report that uses the track position from `recommendInfo`, or an
                // empty string.
                SensorsDataHelper.reportCDClick(recommendInfo?.cdTrackPosition?:"")
                // Every `PayRequestItem` field comes from the current, possibly swapped card, and
                // the channel comes from `selectedPayment.code`.
                PayBizManager.payByType(
                    this.activity,
                    398765,
                    selectedPayment.code,
                    PayRequestItem(
                        svipCardInfo!!.id,
                        svipCardInfo!!.itemId,
                        svipCardInfo!!.shopItemId.toString(),
                        svipCardInfo!!.price.toString(),
                        "",
                        "0",
                        recommendInfo?.paySource?:"",
                        svipCardInfo!!.payCustomData
                    ),
                    selectedPayment,
                    100,
                    pageSource = "returnRecommend",
                    source = pageName
                )
            }
        }
    }

    /**
     * Redraws every text from the current `svipCardInfo`; it does nothing when the card is null.
     */
    private fun bindCardInfo() {
        val mSVIPCardInfo = svipCardInfo?: return
        tipView.text = mSVIPCardInfo.tipStr
        titleView.text = mSVIPCardInfo.title

        // Only the first "[" and the first "]" mark the highlight, but every bracket is removed
        // from the shown text. For example, "Save [30%] today" shows "Save 30% today" with "30%"
        // in red.
        val bracketStart = mSVIPCardInfo.subTitle.indexOf("[")
        val bracketEnd = mSVIPCardInfo.subTitle.indexOf("]")

        if (bracketStart == -1 || bracketEnd == -1) {
            contentView.text = mSVIPCardInfo.subTitle
        } else {
            val boldTxt = mSVIPCardInfo.subTitle.substring(bracketStart + 1, bracketEnd)
            val tmpSpannableString = mSVIPCardInfo.subTitle.replace("[", "").replace("]", "")
            val hintSpannableString = SpannableString(tmpSpannableString)
            // This searches the cleaned text, so the first occurrence is coloured even when it
            // comes before the bracketed one.
            val styleStart = hintSpannableString.indexOf(boldTxt)
            // `styleStart` can be -1: "[a[b]" gives "a[b" as the highlight, but the cleaned text
            // is "ab", so it is shown plain.
            if (styleStart != -1) {
                hintSpannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#e62f1b")),
                    styleStart,
                    styleStart + boldTxt.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                contentView.text = hintSpannableString
            } else {
                contentView.text = tmpSpannableString
            }
        }

        // A button text that has a digit uses a base size of 14 and goes through
        // `SpanUtil.sizedText` with 20; other text is shown plainly at 20.
        if (StringUtil.containsNumber(mSVIPCardInfo.btnString)) {
            buyBtnPriceView.textSize = 14f
            buyBtnPriceView.text = SpanUtil.sizedText(
                mSVIPCardInfo.btnString,
                20
            )
        } else {
            buyBtnPriceView.textSize = 20f
            buyBtnPriceView.text = mSVIPCardInfo.btnString
        }
        // Null or blank hides the crossed-out price instead of showing an empty line.
        if (mSVIPCardInfo.originalTitle.isNullOrBlank()) {
            buyBtnOriPriceView.gone()
        } else {
            buyBtnOriPriceView.visible()
            buyBtnOriPriceView.text = mSVIPCardInfo.originalTitle
        }
    }

    /**
     * Builds one JSON string per visible row and skips positions without an item; nothing is sent
     * when no row maps to an item.
     */
    private fun reportPaymentExposure(visiblePositions: ArrayList<Int>) {
        val exposureList = arrayListOf<String>()
        visiblePositions.forEach {
            paymentListAdapter.getItem(it)?.apply {
                val sensorsData = hashMapOf<String, Any>()
                sensorsData["position"] = 50020103L
                sensorsData["source"] = "2"
                sensorsData["type"] = this.pmId.takeIf { text -> !text.isNullOrEmpty() }?: "google_pay"
                sensorsData["serial"] = svipCardInfo?.price?: ""
                exposureList.add(GsonUtil.toJsonStr(sensorsData))
            }
        }
        if (exposureList.isNotEmpty()) {
            SensorsDataHelper.reportCDExposure(50020103L, exposureList)
        }
    }

    /**
     * Shows nothing when there is no card or its rule text is null or empty. Each tap inflates a
     * new focusable popup below the question icon.
     */
    private fun showRulePopup() {
        val mSVIPCardInfo = svipCardInfo ?: return
        if (mSVIPCardInfo.ruleText.isNullOrEmpty()) return
        val location = IntArray(2)
        questionView.getLocationInWindow(location)
        val contentView = LayoutInflater.from(questionView.context)
            .inflate(R.layout.return_read_recharge_recommend_popup_window_view, null, false)
        val window = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        contentView.findViewById<TextView>(R.id.ruleView).text = mSVIPCardInfo.ruleText
        window.showAsDropDown(questionView)

    }

    /**
     * The handled flag is read before anything sets it. A non-blank `actionUrl` always wins and
     * marks the flag. Otherwise `MainActivity` opens only when `sourceId` is non-empty and the
     * flag was not already set. The host activity is finished in every case.
     */
    private fun closeDialog() {
        val isDay0CloseLinkHandled: Boolean = AppBizUtils.isDay0CloseLinkHandled()
        // A failing dismiss does not stop the navigation or the `finish` below.
        runCatching { dismiss() }
        if (actionUrl.isNotBlank()) {
            AppBizUtils.setDay0CloseLinkHandled()
            NdActionUtil.handleAction(activity, actionUrl)
        } else if (sourceId.isNotEmpty() && !isDay0CloseLinkHandled) {
            SensorsDataHelper.reportCDExposure(50010600L)
            MainActivity.start(context)
            AppBizUtils.setDay0CloseLinkHandled()
        }
        activity?.finish()
    }

    /**
     * The card stays unchanged when there is none, or when the payment's `minMoney` is above the
     * card price; for example, a `minMoney` of 5 against a price of 4 keeps the previous code.
     */
    private fun matchCorrespondingSku() {
        // Assigns the card to itself only to return early when it is null.
        svipCardInfo = svipCardInfo?: return
        if (selectedPayment.minMoney > svipCardInfo!!.price) { return }
        val correspondingSkuItem = svipCardInfo!!.correspondingSkuItemList?.firstOrNull { it.code == selectedPayment.code }
        // Without a SKU for this code, only `code` changes. With one, id, itemId, code, button
        // text, subtitle and svipType are taken from it, and the price and every other field stay
        // as before.
        svipCardInfo = if (correspondingSkuItem == null) {
            svipCardInfo?.copy(code = selectedPayment.code)
        } else {
            svipCardInfo?.copy(
                id = correspondingSkuItem.id,
                itemId = correspondingSkuItem.itemId,
                code = correspondingSkuItem.code,
                btnString = correspondingSkuItem.btnString,
                subTitle = correspondingSkuItem.subTitle,
                svipType = correspondingSkuItem.svipType
            )
        }

    }

}
