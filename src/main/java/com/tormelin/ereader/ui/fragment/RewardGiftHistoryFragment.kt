/*
 * Displays a paged list of reward gift history from a view model shared with the activity. The
 * first page is requested when the view is created, and later pages come through the adapter's
 * load-more callback. Every result arrives through one observer, which switches the state view and
 * passes successful lists to deliverList. That method appends rows, advances the page counter and
 * decides whether paging continues.
 */
package com.tormelin.ereader.ui.fragment

import state.ResourceState
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.tormelin.ereader3.en.R
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.widget.MultiStateView
import com.tormelin.ereader.model.RewardHistory
import com.tormelin.ereader.ui.adapter.RewardGiftHistoryAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.PurchaseRecordViewModel
import kotlinx.android.synthetic.main.fragment_reward_gift_history.*

class RewardGiftHistoryFragment : BaseBusFragment() {

    // Counts pages that returned data. It starts at 0, so the first non-empty page sets it to 1
    // and load-more then requests page 2.
    private var page = 0

    companion object {
        fun newInstance(): RewardGiftHistoryFragment {
            return RewardGiftHistoryFragment()
        }
    }

    private val viewModel by lazy {
        getActivityViewModel(PurchaseRecordViewModel::class.java)
    }

    private val adapter by lazy {
        RewardGiftHistoryAdapter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_reward_gift_history
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        val inflater = layoutInflater
        val inflate: View = inflater.inflate(
            R.layout.common_list_empty_view,
            recyclerView.parent as ViewGroup,
            false
        )
        adapter.setEmptyView(inflate)
        // Hidden until a result arrives, so the empty placeholder does not show while page 1
        // loads.
        adapter.emptyView.visibility = View.GONE
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            NdActionUtil.runAction(activity, item.actionUrl)
        }
        adapter.setLoadMoreView(SimpleLoadMoreView())
        adapter.setOnLoadMoreListener({
            loadNextPage()
        }, recyclerView)
        recyclerView.adapter = adapter
        startObserveViewModel()
        // Requested only after the observer is attached, so its loading and result states are
        // seen.
        viewModel.loadRewardHistory(1)
    }

    private fun loadNextPage() {
        viewModel.loadRewardHistory(page + 1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun startObserveViewModel() {
        viewModel.rewardHistoryData().observe(viewLifecycleOwner) {
            // Reset on every emission so the loading state clears on any non-loading result.
            stateView.viewState = MultiStateView.ViewState.CONTENT
            if (it is ResourceState.Loading) {
                stateView.viewState = MultiStateView.ViewState.LOADING
            } else if (it is ResourceState.Success) {
                it.data?.let { deliverList(it) }
            } else if (it is ResourceState.ErrorState) {
                adapter.emptyView.visibility = View.VISIBLE
                // Marks the load-more footer as failed.
                adapter.loadMoreFail()
            }
        }
    }

    private fun deliverList(list: ArrayList<RewardHistory>?) {
        adapter.emptyView.visibility = View.VISIBLE
        // A null or empty result ends paging without advancing the page counter.
        if (list == null || list.isEmpty()) {
            adapter.setEnableLoadMore(false)
        } else {
            page++
            adapter.addData(list)
            // A page of fewer than 20 rows, such as 12, is treated as the last one. A full page of
            // 20 keeps load-more on.
            if (list.size < 20) {
                adapter.setEnableLoadMore(false)
            } else {
                adapter.setEnableLoadMore(true)
            }
            adapter.loadMoreComplete()
        }
    }
}
