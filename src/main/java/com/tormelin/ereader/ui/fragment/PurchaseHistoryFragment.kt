/*
 * Pages through the purchase history held in the activity-scoped PurchaseRecordViewModel. Page 1
 * is requested on view creation, and each load-more asks for page + 1. page counts the pages
 * received, so it grows only on a non-empty answer; an empty answer turns load-more off without
 * advancing. A page shorter than 20 items is taken as the last one.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.ui.adapter.PurchaseHistoryAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.PurchaseRecordViewModel
import com.tormelin.ereader3.en.R
import state.ResourceState

/**
 * The purchase records' first tab: the chapters bought, newest first, 20 a page; a row opens
 * its link.
 */
class PurchaseHistoryFragment : BaseBusFragment() {

    companion object {
        fun newInstance() = PurchaseHistoryFragment()
    }

    /**
     * Pages received so far, 0 before the first answer. For example, after pages 1 and 2 arrive it
     * is 2, and load-more asks for page 3.
     */
    private var page = 0

    private val viewModel by lazy { getActivityViewModel(PurchaseRecordViewModel::class.java) }

    private val adapter by lazy { PurchaseHistoryAdapter() }

    override fun getLayoutResId() = R.layout.fragment_purchase_history

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        adapter.setEmptyView(layoutInflater.inflate(R.layout.common_list_empty_view, recyclerView.parent as ViewGroup, false))
        adapter.emptyView.visibility = View.GONE
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            NdActionUtil.runAction(activity, item.actionUrl)
        }
        adapter.setLoadMoreView(SimpleLoadMoreView())
        adapter.setOnLoadMoreListener({ viewModel.loadPurchaseHistory(page + 1) }, recyclerView)
        recyclerView.adapter = adapter
        viewModel.purchaseHistoryData().observe(viewLifecycleOwner) {
            if (it is ResourceState.Success) {
                // Made visible once any answer arrives.
                adapter.emptyView.visibility = View.VISIBLE
                val list = it.data
                if (list.isNullOrEmpty()) {
                    adapter.setEnableLoadMore(false)
                } else {
                    page++
                    adapter.addData(list)
                    // A full page of 20 keeps load-more on. For example, a page of 13 rows turns
                    // it off.
                    adapter.setEnableLoadMore(list.size >= 20)
                    adapter.loadMoreComplete()
                }
            } else if (it is ResourceState.ErrorState) {
                adapter.emptyView.visibility = View.VISIBLE
                // Ends the loading state of the load-more footer after a failed page.
                adapter.loadMoreComplete()
            }
        }
        viewModel.loadPurchaseHistory(1)
    }
}
