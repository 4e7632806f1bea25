/*
 * Loads the VIP plans for the type passed in, selects the first, and pays for the selected plan
 * through PayBizManager when buy is tapped. The sheet closes itself in two cases: when the plan
 * list fails to load, and when a rechargeSuccess event is posted on LiveEventBus while its view
 * exists. paySource comes from the plan list answer and goes into each payment request.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.RechargeVipsCardItemListPage
import com.tormelin.ereader.pay.CoinShopActivity
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.VipsBuyDialogVipListAdapter
import com.tormelin.ereader3.en.R
import kotlinx.coroutines.launch

/**
 * The VIP plans to buy (type 0 VIP, 1 SVIP, as the membership cards name them): pick one and
 * pay; a recharge that succeeds closes the sheet.
 */
class VipsBuyDialogFragment : BottomDialogFragment() {

    companion object {
        fun newInstance(type: Int) = VipsBuyDialogFragment().apply {
            arguments = Bundle().apply { putInt("type", type) }
        }
    }

    private val listAdapter = VipsBuyDialogVipListAdapter()
    /**
     * Filled by the plan list answer. Before that there are no items to select, so buy cannot pay
     * with it empty.
     */
    private var paySource = ""

    override fun getLayoutResId() = R.layout.fragment_dialog_vips_buy

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.closeBtn).setOnClickListener { dismiss() }
        listAdapter.setOnItemClickListener { _, _, position -> listAdapter.setSelectedPosition(position) }
        view.findViewById<RecyclerView>(R.id.vipListView).adapter = listAdapter
        view.findViewById<View>(R.id.buyBtn).setOnClickListener {
            // The selection is read from the items' isSelected flags; with none selected, the tap
            // does nothing.
            val item = listAdapter.data.firstOrNull { it.isSelected } ?: return@setOnClickListener
            PayBizManager.payByType(
                activity, CoinShopActivity.REQUEST_CODE_PAY, 0,
                PayRequestItem(item.id, item.itemId, item.shopItemId.toString(), item.needMoney, "", "0", paySource, item.payCustomData),
                PaymentTypeInfo(isUnspecified = true), -1, "", "vipsBuy", ""
            )
        }
        // Observed with the view's lifecycle, so events stop once the view is destroyed.
        LiveEventBus.get("rechargeSuccess", LocalRechargeResult::class.java).observe(viewLifecycleOwner) { dismiss() }
        // A missing type falls back to 0.
        val type = arguments?.getInt("type") ?: 0
        launch {
            when (val result = PayBizManager.getRechargeVipsCardItemList("vipsMembership", type.toString(), "")) {
                is RequestResult.Success -> {
                    // A success with no body is treated as an empty page, so the sheet shows no
                    // plans.
                    val page = result.value ?: RechargeVipsCardItemListPage()
                    paySource = page.paySource
                    listAdapter.setNewData(page.itemList)
                    listAdapter.setSelectedPosition(0)
                }
                is RequestResult.Error -> {
                    // A failed load shows the error and closes the sheet, since there is nothing
                    // to pick.
                    ToastUtil.showToast(context, result.exception.message)
                    dismiss()
                }
            }
        }
    }
}
