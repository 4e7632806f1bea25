/*
 * Lists the books on automatic purchase, taken from the activity-scoped PurchaseRecordViewModel,
 * and lets each one be cancelled. Tapping a row runs its action URL. The option button toggles
 * that row's cancel button, and the cancel button asks the view model to cancel for the book. The
 * cancel result comes back through a separate LiveData that carries the book id; the matching row
 * is then removed from the adapter. Observers are registered before the first load is started, so
 * the first answer is not missed.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.ui.adapter.PurchaseAutoSubscriptionAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.PurchaseRecordViewModel
import com.tormelin.ereader3.en.R
import state.ResourceState

/**
 * The purchase records' second tab: the books whose next chapters are bought automatically. A
 * row's option button shows its cancel button, which turns auto-buy off for that book.
 */
class PurchaseAutoSubscriptionFragment : BaseBusFragment() {

    companion object {
        fun newInstance() = PurchaseAutoSubscriptionFragment()
    }

    private val viewModel by lazy { getActivityViewModel(PurchaseRecordViewModel::class.java) }

    private val adapter by lazy { PurchaseAutoSubscriptionAdapter() }

    override fun getLayoutResId() = R.layout.fragment_purchase_auto_subscription

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // The empty view stays hidden until an answer arrives, so it is not shown while loading.
        adapter.setEmptyView(layoutInflater.inflate(R.layout.common_list_empty_view, recyclerView.parent as ViewGroup, false))
        adapter.emptyView.visibility = View.GONE
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            NdActionUtil.runAction(activity, item.actionUrl)
        }
        adapter.setOnItemChildClickListener { _, child, position ->
            val item = adapter.getItem(position) ?: return@setOnItemChildClickListener
            when (child.id) {
                // The toggle acts only on the bound row view, not on the row's data.
                R.id.optionView -> recyclerView.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<View>(R.id.cancelSubsView)?.let {
                    it.visibility = if (it.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }
                R.id.cancelSubsView -> viewModel.cancelAutoSubscription(item.bookId)
            }
        }
        recyclerView.adapter = adapter
        viewModel.autoSubscriptionData().observe(viewLifecycleOwner) {
            if (it is ResourceState.Success) {
                adapter.emptyView.visibility = View.VISIBLE
                // Null data counts as an empty list.
                adapter.setNewData(it.data ?: arrayListOf())
            } else if (it is ResourceState.ErrorState) {
                adapter.emptyView.visibility = View.VISIBLE
            }
        }
        viewModel.cancelAutoSubscriptionResult.observe(viewLifecycleOwner) {
            if (it is ResourceState.Success) {
                // The answer's data is taken as the cancelled book's id. If that row is already
                // gone, nothing is removed but the toast still shows.
                val index = adapter.data.indexOfFirst { book -> book.bookId == it.data }
                if (index >= 0) adapter.remove(index)
                ToastUtil.showToast(context, R.string.purchase_auto_subscription_canceled)
            } else if (it is ResourceState.ErrorState) {
                // A blank or missing error message shows no toast.
                it.error?.message?.takeIf { msg -> msg.isNotBlank() }?.let { msg -> ToastUtil.showToast(context, msg) }
            }
        }
        viewModel.loadAutoSubscriptions()
    }
}
