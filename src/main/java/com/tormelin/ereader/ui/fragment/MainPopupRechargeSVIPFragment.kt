/*
 * Shows a full-screen, non-cancelable dialog that offers an SVIP card for purchase with a choice
 * of payment method. newInstance puts the popup data, the card and a source string into the
 * arguments, and doOnViewCreated restores the card, wires the views, fills the payment list and
 * binds the card text. Picking a payment changes selectedPayment; selectCorrespondingSku may then
 * replace cardInfo with a copy taken from a matching SKU, and bindCardInfo redraws. The buy button
 * sends the current cardInfo and selectedPayment to PayBizManager.payByType, and a
 * "rechargeSuccess" event on LiveEventBus closes the dialog.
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
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.systembar.SystemBar
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.util.StringUtil
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.MainPopupRechargeSVIP
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.ReturnReadRechargeRecommendSVIPPaymentListAdapter
import com.tormelin.ereader.util.RecyclerViewExposureHelper
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.launch
import org.json.JSONObject

class MainPopupRechargeSVIPFragment : BaseNoTitleDialogFragment(), View.OnClickListener {

    companion object {

        /**
         * Sets cardInfo directly and also stores it in the arguments; setCancelable(false) stops
         * the back key and outside taps from closing the dialog, so only closeBtn or a recharge
         * success dismisses it.
         */
        fun newInstance(svip: MainPopupRechargeSVIP, source: String): MainPopupRechargeSVIPFragment {
            val fragment = MainPopupRechargeSVIPFragment()
            fragment.setCancelable(false)

            fragment.cardInfo = svip.svipItem
            // Kept in the arguments, so a dialog that the system re-creates has them too.
            fragment.arguments = Bundle().apply {
                putSerializable("popupInfo", svip)
                putSerializable("cardInfo", svip.svipItem)
                putString("source", source)
            }
            return fragment
        }
    }

    private var paymentListView: RecyclerView? = null
    private var originalPriceView: TextView? = null
    private var priceView: TextView? = null
    private var buyBtn: View? = null
    private var contentView: TextView? = null
    private var titleView: TextView? = null
    private var tipView: TextView? = null
    private var closeBtn: ImageView? = null
    private var questionView: ImageView? = null

    /**
     * Mutable on purpose: selectCorrespondingSku swaps in copies, so bindCardInfo and the buy
     * request always read the SKU that matches the selected payment.
     */
    private var cardInfo: SVIPCardInfo? = null
    /**
     * Null when the arguments lack a MainPopupRechargeSVIP; then no exposure or click tracking
     * runs, refreshPaymentList does nothing and paySource is sent empty.
     */
    private val popupInfo: MainPopupRechargeSVIP? by lazy {
        arguments?.getSerializable("popupInfo") as? MainPopupRechargeSVIP
    }
    private val source: String by lazy { arguments?.getString("source") ?: "0" }

    private val paymentAdapter by lazy {
        ReturnReadRechargeRecommendSVIPPaymentListAdapter(false)
    }

    /**
     * Stays unspecified when the payment list is empty or missing; a null or empty pmId is
     * reported as "google_pay" in every tracking call.
     */
    private var selectedPayment = PaymentTypeInfo(isUnspecified = true)

    override fun getLayoutResId(): Int {
        return R.layout.fragment_main_popup_recharge_svip
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // Prefers the serialized card from the arguments and keeps the field set by newInstance
        // when that lookup yields nothing.
        arguments?.let { cardInfo = it.getSerializable("cardInfo") as? SVIPCardInfo ?: cardInfo }
        questionView = view.findViewById(R.id.questionView)
        closeBtn = view.findViewById(R.id.closeBtn)
        tipView = view.findViewById(R.id.tipView)
        titleView = view.findViewById(R.id.titleView)
        contentView = view.findViewById(R.id.contentView)
        buyBtn = view.findViewById(R.id.buyBtn)
        priceView = view.findViewById(R.id.buyBtnPriceView)
        originalPriceView = view.findViewById(R.id.buyBtnOriPriceView)
        paymentListView = view.findViewById(R.id.paymentRecyclerView)

        questionView?.setOnClickListener(this)
        closeBtn?.setOnClickListener(this)
        buyBtn?.setOnClickListener(this)

        // Title size by language id: ids 1, 2 and 14 give 39sp, id 7 gives 27sp, any other id
        // gives 33sp.
        val isB5 = CDLanguageBizManager.getCurrentLangId() == 1 || CDLanguageBizManager.getCurrentLangId() == 2
        titleView?.textSize = if (isB5) {
            39f
        } else if (CDLanguageBizManager.getCurrentLangId() == 7) {
            27f
        } else {
            if (CDLanguageBizManager.getCurrentLangId() == 14) {
                39f
            } else {
                33f
            }
        }

        originalPriceView?.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        // Visible payment rows are passed as adapter indices to reportPaymentExposure; the helper
        // is tied to viewLifecycleOwner.
        RecyclerViewExposureHelper(paymentListView, 1, object : RecyclerViewExposureHelper.ExposureCallback {
            override fun onExposure(indexList: ArrayList<Int>) {
                reportPaymentExposure(indexList)
            }
        }, viewLifecycleOwner)
        paymentAdapter.setOnItemClickListener { _, view, position ->
            onPaymentItemClick(view, position)
        }
        paymentListView?.adapter = paymentAdapter

        // Observing with viewLifecycleOwner drops the observer when the view is destroyed; any
        // recharge success, whatever its content, closes this dialog.
        LiveEventBus
            .get<LocalRechargeResult>("rechargeSuccess")
            .observe(viewLifecycleOwner) {
                dismiss()
            }
        // refreshPaymentList runs first because it can replace cardInfo through
        // selectCorrespondingSku, so bindCardInfo shows the SKU for the initially selected
        // payment.
        refreshPaymentList()
        bindCardInfo()

        popupInfo?.let {
            launch {
                try {
                    // cdTrackPosition must be a JSON object string; if parsing or reporting
                    // throws, the exception is swallowed and the exposure is simply not sent.
                    val data = JSONObject(it.cdTrackPosition)
                    data.put("source", source)
                    data.put("type", selectedPayment.pmId.let { pmId -> if (pmId.isNullOrEmpty()) "google_pay" else pmId })
                    SensorsDataHelper.reportCDExposure(data.toString())
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Layout and bar changes are applied here because the dialog window exists only once the
     * dialog is created; MATCH_PARENT on both axes makes the dialog fill the screen.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        window?.let {
            SystemBar.transparentStatusBar(it)
            SystemBar.transparentNavigationBar(it)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buyBtn -> {
                // With no cardInfo the buy tap does nothing. The click report needs popupInfo, but
                // the payment request is sent either way.
                cardInfo?.let { info ->
                    popupInfo?.let {
                        launch {
                            try {
                                val data = JSONObject(it.cdTrackPosition)
                                data.put("source", source)
                                data.put("type", selectedPayment.pmId.let { pmId -> if (pmId.isNullOrEmpty()) "google_pay" else pmId })
                                SensorsDataHelper.reportCDClick(data.toString())
                            } catch (e: Exception) {
                            }
                        }
                    }
                    // The request uses the cardInfo fields as they stand after any SKU swap, plus
                    // the selected payment's code and object.
                    PayBizManager.payByType(
                        activity,
                        398765,
                        selectedPayment.code,
                        PayRequestItem(
                            info.id,
                            info.itemId,
                            info.shopItemId.toString(),
                            info.price.toString(),
                            "",
                            "0",
                            popupInfo?.paySource.orEmpty(),
                            info.payCustomData
                        ),
                        selectedPayment,
                        -1,
                        "",
                        "popInfo",
                        ""
                    )
                }
            }
            R.id.closeBtn -> {
                SensorsDataHelper.reportCDClickPosition(70010000)
                // Any exception thrown by dismiss is swallowed, so a close tap cannot crash the
                // screen.
                runCatching {
                    dismiss()
                }
            }
            R.id.questionView -> {
                SensorsDataHelper.reportCDClickPosition(70010100)
                showRulePopup()
            }
        }
    }

    private fun showRulePopup() {
        // Returns without showing anything when there is no card or its rule text is null or
        // empty.
        val info = cardInfo ?: return
        if (info.ruleText.isNullOrEmpty()) return
        val screenPos = IntArray(2)
        questionView?.getLocationInWindow(screenPos)
        val popupView = LayoutInflater.from(questionView?.context)
            .inflate(R.layout.return_read_recharge_recommend_popup_window_view, null, false)
        val popupWindow = PopupWindow(
            popupView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        val ruleView = popupView.findViewById<TextView>(R.id.ruleView)
        ruleView.text = info.ruleText
        val ruleViewParam = ruleView.layoutParams as? ViewGroup.MarginLayoutParams
        // The rule text starts at the question icon's x position in the window plus 7.5f.dp, so it
        // lines up under the icon; e.g. an icon at x = 40 px with a density of 2 gives a left
        // margin of 55 px.
        ruleViewParam?.leftMargin = screenPos[0] + 7.5f.dp
        ruleView.layoutParams = ruleViewParam
        popupWindow.showAsDropDown(questionView)
    }

    private fun onPaymentItemClick(view: View, position: Int) {
        // A position with no adapter item is ignored. Otherwise the order matters: store the
        // payment, remap the SKU for it, then redraw and report, so the report's serial reflects
        // the updated card.
        val item = paymentAdapter.getItem(position)
        if (item != null) {
            paymentAdapter.selectPosition(position)
            selectedPayment = item
            selectCorrespondingSku()
            bindCardInfo()

            SensorsDataHelper.reportCDClick(
                hashMapOf<String, Any>(
                    "position" to 50020103L,
                    "source" to "2",
                    "type" to selectedPayment.pmId.let { if (it.isNullOrEmpty()) "google_pay" else it },
                    "serial" to (cardInfo?.price ?: "")
                )
            )
        }
    }

    private fun refreshPaymentList() {
        val paymentData = popupInfo
        // Returns with no changes when popupInfo or its payment list is null.
        val paymentList = paymentData?.paymentList ?: return
        if (paymentList.isEmpty()) {
            paymentListView?.gone()
            selectedPayment = PaymentTypeInfo(isUnspecified = true)
        } else {
            // Starts from the adapter's current selection so that a refresh with an unchanged list
            // keeps the user's choice.
            var finalPosition: Int = paymentAdapter.selectedPosition

            // The list is shown only when there is a real choice; with one method it is hidden and
            // that method is forced as the selection.
            if (paymentList.size > 1) {
                if (paymentListView?.visibility != View.VISIBLE) {
                    paymentListView?.visible()
                }
            } else {
                paymentListView?.gone()
                finalPosition = 0
            }
            // The old selection is kept only when the new list has as many entries as the adapter
            // holds. On the first call the adapter is empty, so a list of 3 methods differs from a
            // count of 0 and position 0 is chosen.
            if (paymentList.size == paymentAdapter.itemCount) {
                selectedPayment = paymentList[finalPosition]
            } else {
                finalPosition = 0
                selectedPayment = paymentList[0]
            }
            paymentAdapter.setNewData(paymentList)
            paymentAdapter.selectPosition(finalPosition)
            selectCorrespondingSku()
        }
    }

    private fun bindCardInfo() {
        val info = cardInfo ?: return
        tipView?.text = info.tipStr
        titleView?.text = info.title

        // Text between the first "[" and the first "]" is highlighted in red after the brackets
        // are removed; e.g. "Save [50%] today" becomes "Save 50% today" with "50%" coloured.
        // Subtitles without both brackets are shown unchanged.
        val leftIndex = info.subTitle.indexOf("[")
        val rightIndex = info.subTitle.indexOf("]")
        if (leftIndex != -1 && rightIndex != -1) {
            val activityContentStr: String = info.subTitle.substring(leftIndex + 1, rightIndex)
            val content = info.subTitle.replace("[", "").replace("]", "")
            val spannableString = SpannableString(content)
            // Searches the bracket-free text, so the first occurrence of the highlighted words
            // gets the span even if the same words appear earlier outside the brackets.
            val activityContentStrIndex: Int = spannableString.indexOf(activityContentStr)
            if (activityContentStrIndex != -1) {
                spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#e62f1b")),
                    activityContentStrIndex,
                    activityContentStrIndex + activityContentStr.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                contentView?.text = spannableString
            } else {
                contentView?.text = content
            }
        } else {
            contentView?.text = info.subTitle
        }

        // A button string with a digit gets a 14sp base and SpanUtil.sizedText with 20. Text
        // without digits is drawn plainly at 19sp.
        if (StringUtil.containsNumber(info.btnString)) {
            priceView?.textSize = 14f
            priceView?.text = SpanUtil.sizedText(
                info.btnString,
                20
            )
        } else {
            priceView?.textSize = 19f
            priceView?.text = info.btnString
        }
        // The struck-through original price is shown only for a non-null, non-blank originalTitle;
        // null or blank hides it.
        info.originalTitle?.let {
            if (it.isNotBlank()) {
                originalPriceView?.visible()
                originalPriceView?.text = info.originalTitle
            } else {
                originalPriceView?.gone()
            }
        } ?: run {
            originalPriceView?.gone()
        }
    }

    /**
     * Builds one JSON string per exposed payment row and sends them all in a single
     * reportCDExposure call; nothing is sent when no index resolves to an item.
     */
    private fun reportPaymentExposure(indexList: ArrayList<Int>) {
        val result = arrayListOf<String>()
        indexList.forEach {
            // Indices that resolve to no item are skipped.
            paymentAdapter.getItem(it)?.let { payment ->
                result.add(GsonUtil.toJsonStr(hashMapOf<String, Any?>().apply {
                    put("position", 50020103L)
                    put("source", "2")
                    put("type", payment.pmId.let { pmId -> if (pmId.isNullOrEmpty()) "google_pay" else pmId })
                    put("serial", cardInfo?.price ?: "")
                }))
            }
        }
        if (result.isNotEmpty()) {
            SensorsDataHelper.reportCDExposure(50020103, result)
        }
    }

    private fun selectCorrespondingSku() {
        val info = cardInfo ?: return
        // No remapping when the payment's minimum exceeds the card price; e.g. a minMoney of 5
        // against a price of 4.99 leaves cardInfo unchanged.
        if (selectedPayment.minMoney > info.price) return
        // The first SKU whose code equals the payment code wins. Its id, itemId, code, btnString,
        // subTitle and svipType replace the card's values, while price and the other fields stay
        // as they are.
        val sku = info.correspondingSkuItemList.firstOrNull { it.code == selectedPayment.code }
        cardInfo = if (sku != null) {
            info.copy(
                id = sku.id,
                itemId = sku.itemId,
                code = sku.code,
                btnString = sku.btnString,
                subTitle = sku.subTitle,
                svipType = sku.svipType
            )
        } else {
            // No matching SKU: the card keeps all its values except code, which becomes the
            // payment's code.
            info.copy(
                code = selectedPayment.code
            )
        }
    }
}
