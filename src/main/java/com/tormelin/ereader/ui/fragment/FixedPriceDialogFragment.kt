/*
 * Shows a full-screen, non-cancelable dialog that offers one product at a fixed price, using data
 * from FixedPriceViewModel. doOnViewCreated binds the views, attaches the observers and then
 * requests dialog info for productId. Each info update redraws the views and reports one exposure
 * per resume. The buy button either opens buyLink or starts an in-place purchase behind a progress
 * dialog. A successful purchase notifies the host activity, when it implements OnPurchaseListener,
 * and then closes the dialog.
 */
package com.tormelin.ereader.ui.fragment

import state.ResourceState
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.FixedPriceDialogInfo
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.FixedPriceViewModel
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus

class FixedPriceDialogFragment : BaseNoTitleDialogFragment(), View.OnClickListener {

    /**
     * Created on first access and held by this fragment instance itself.
     */
    private val viewModel: FixedPriceViewModel by lazy {
        FixedPriceViewModel()
    }

    private lateinit var closeView: ImageView
    private lateinit var fixedPriceCoinView: TextView
    private lateinit var fixedPriceOriCoinView: TextView
    private lateinit var fixedPriceDiscountView: TextView
    private lateinit var subTitleView: TextView
    private lateinit var buyBtnView: TextView
    private lateinit var balanceCoinView: TextView
    private lateinit var balanceGiftView: TextView
    private lateinit var moreRechargeView: TextView

    /**
     * Null until the first info arrives. Until then, clicks on buy or more-recharge and
     * updateViews do nothing.
     */
    private var dialogInfo: FixedPriceDialogInfo? = null

    /**
     * Set only by newInstance. It is passed unchanged to every view-model call.
     */
    private var productId: String = ""

    // Whether the next loaded dialog info should be reported as an exposure
    private var canRefresh: Boolean = true

    /**
     * Cleared in both dismiss and onDestroyView, so no purchase result reaches the host after the
     * dialog is closing.
     */
    private var listener: OnPurchaseListener? = null

    private lateinit var progressDialog: SimpleProgressDialog

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_fixed_price
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        progressDialog = SimpleProgressDialog(view.context)
        subTitleView = view.findViewById(R.id.subTitleView)

        fixedPriceCoinView = view.findViewById(R.id.fixedPriceCoinView)

        fixedPriceOriCoinView = view.findViewById(R.id.fixedPriceOriCoinView)

        // Assigning the flags replaces any the view already had, leaving only strike-through and
        // anti-aliasing for the original price.
        fixedPriceOriCoinView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

        fixedPriceDiscountView = view.findViewById(R.id.fixedPriceDiscountView)

        buyBtnView = view.findViewById(R.id.buyBtnView)
        buyBtnView.setOnClickListener(this)

        moreRechargeView = view.findViewById(R.id.moreRechargeView)
        moreRechargeView.setOnClickListener(this)

        balanceCoinView = view.findViewById(R.id.balanceCoinView)

        balanceGiftView = view.findViewById(R.id.balanceGiftView)

        closeView = view.findViewById(R.id.closeBtn)
        closeView.setOnClickListener(this)

        // Observers are attached before the request below, so its response goes through
        // fixedPriceDialogInfoListener.
        startObserveViewModel()
        viewModel.getFixedPriceDialogInfo(productId)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is OnPurchaseListener) {
            listener = context
        }
    }

    override fun onResume() {
        super.onResume()
        // On the first resume dialogInfo is still null, so the flag stays true and the first load
        // reports the exposure. On later resumes the exposure is reported here and the flag is
        // cleared so the listener does not report it again.
        canRefresh = true
        dialogInfo?.let {
            canRefresh = false
            viewModel.handleExposure(productId, it.status)
        }
    }

    override fun onStart() {
        super.onStart()

        val window = dialog?.window
        // Stretches the dialog window to fill the screen in both directions.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun dismiss() {
        progressDialog.dismiss()

        listener = null
        super.dismiss()
    }

    override fun onDestroyView() {
        progressDialog.dismiss()
        listener = null
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.moreRechargeView -> {
                dialogInfo?.let {
                    NdActionUtil.executeAction(activity, it.toMoreReChargeLink)
                }
            }

            R.id.buyBtnView -> {
                dialogInfo?.let {
                    // Status 0 buys in place: a click is recorded, a progress dialog is shown and
                    // the purchase is requested. Any other status, for example 1, only opens
                    // buyLink.
                    if (it.status != 0) {
                        NdActionUtil.executeAction(activity, it.buyLink)
                    } else {
                        viewModel.handleClick(productId)
                        progressDialog.show()
                        viewModel.fixedPriceBuyBook(productId)
                    }

                }
            }

            R.id.closeBtn -> {
                dismiss()
            }
        }
    }

    private fun updateViews() {
        dialogInfo?.let {
            subTitleView.text = it.subTitle
            val discountStr = it.discountStr
            // The discount label is hidden for a null or empty string, so no empty badge appears.
            if (discountStr.isNullOrEmpty()) {
                fixedPriceDiscountView.visibility = View.GONE
            } else {
                fixedPriceDiscountView.visibility = View.VISIBLE
                fixedPriceDiscountView.text = it.discountStr
            }
            fixedPriceCoinView.text = it.fixedPriceCoins
            fixedPriceOriCoinView.text = it.fixedPriceOriginCoins
            buyBtnView.text = it.buyBtnStr
            balanceCoinView.text = it.userBalanceCoin.toString()
            balanceGiftView.text = it.userBalanceGift.toString()

            val toBalanceREcharge = it.toMoreReChargeLink
            // The more-recharge entry is shown only when a link exists to open.
            if (toBalanceREcharge.isNullOrEmpty()) {
                moreRechargeView.visibility = View.GONE
            } else {
                moreRechargeView.visibility = View.VISIBLE
            }
        }
    }

    private fun startObserveViewModel() {
        val fixedPriceDialogInfoListener: (FixedPriceDialogInfo) -> Unit = {

            progressDialog.dismiss()

            dialogInfo = it

            updateViews()

            if (canRefresh) {
                dialogInfo?.let {
                    canRefresh = false

                    viewModel.handleExposure(productId, it.status)
                }
            }
        }

        viewModel.fixedPriceDialogInfo.observe(viewLifecycleOwner, Observer(fixedPriceDialogInfoListener))

        // Every buy result dismisses the progress dialog first. On success, a non-empty message is
        // toasted, the host is told and the dialog closes. On error, a non-blank message is
        // toasted and the dialog stays open. Any other state is ignored.
        val fixedPriceBuySucListener : (ResourceState<String?>) -> Unit = {
            progressDialog.dismiss()

            when(it) {
                is ResourceState.Success -> {

                    val tips = it.data

                    if (!tips.isNullOrEmpty()) {
                        ToastUtil.showToast(context, tips)
                    }
                    listener?.onPurchaseResult(productId)
                    dismiss()
                }
                is ResourceState.ErrorState -> {
                    val f = it.error?.message
                    if (!f.isNullOrBlank()) {
                       ToastUtil.showToast(context, f)
                    }
                }
                else -> {

                }
            }
        }

        viewModel.fixedPriceBuySuccess.observe(viewLifecycleOwner, Observer(fixedPriceBuySucListener))

        // A "rechargeSuccess" event shows progress and asks the view model to check the purchase
        // again. Only the observers above ever dismiss that progress.
        LiveEventBus.get<LocalRechargeResult>("rechargeSuccess").observe(viewLifecycleOwner,
            Observer {
                progressDialog.show()
                viewModel.checkCanFixedPriceBuy(productId)
            }
        )

    }

    companion object {
        fun newInstance(productId: String) : FixedPriceDialogFragment {
            val result = FixedPriceDialogFragment()
            result.productId = productId
            // Back presses and outside taps cannot close the dialog. Only the close button or a
            // successful purchase dismisses it.
            result.isCancelable = false
            return result
        }
    }


    /**
     * Implemented by the host activity to learn which productId was bought.
     */
    interface OnPurchaseListener {
        fun onPurchaseResult(productId: String)
    }
}
