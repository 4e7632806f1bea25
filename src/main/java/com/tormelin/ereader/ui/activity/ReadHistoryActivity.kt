/*
 * Displays the reader's history as a paged list with pull-to-refresh, load-more, per-row
 * add-to-bookshelf, delete and open actions, and a clear-all that asks for confirmation first.
 * Loads start from onResume, the swipe gesture or the adapter's load-more callback, and each of
 * these calls the view model with page + 1. Results come back through an observed LiveData into
 * onHistoryLoaded, which uses the isRefreshing flag to decide whether to replace or append rows.
 * The page counter, isRefreshing and isPendingRefresh are shared by all these paths, so any new
 * load path must set them the same way. Removal results arrive on a second observer, and a bus
 * event redraws the row whose book was added to the shelf.
 */
package com.tormelin.ereader.ui.activity

import state.ResourceState
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.component.widgets.swiperefresh.SwipeRefreshLayout
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.ReadHistoryData
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.adapter.ReadHistoryAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.ReadHistoryViewModel
import com.tormelin.ereader.widget.ConfirmDialog
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus

class ReadHistoryActivity : BaseBusActivity(), View.OnClickListener {

    /**
     * Counts the non-empty pages received since the last reset. Requests always ask for page + 1,
     * so resetting to 0 makes the next request fetch page 1.
     */
    private var page: Int = 0

    private lateinit var progressDialog: SimpleProgressDialog

    private lateinit var clearButton: View
    private lateinit var discoverButton: View

    private lateinit var emptyGroupView: ViewGroup
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView

    /**
     * The adapter and view model are both created on first access rather than when the activity is
     * constructed.
     */
    private val adapterLazy = lazy { ReadHistoryAdapter() }
    private val viewModelLazy = lazy { getViewModel(ReadHistoryViewModel::class.java) }

    val historyViewModel: ReadHistoryViewModel
        get() = viewModelLazy.value

    val historyAdapter: ReadHistoryAdapter
        get() = adapterLazy.value

    // Reload the list the next time this screen is resumed
    private var isPendingRefresh = true
    /**
     * Starts true so the first result replaces the list. onResume and the swipe refresh set it
     * again before they request page 1.
     */
    private var isRefreshing = true

    override fun getLayoutResId(): Int {
        return R.layout.activity_read_history
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        initViews()
        observeViewModel()
    }

    // The first page after a refresh replaces the list; later pages are appended
    fun onHistoryLoaded(list: List<ReadHistoryData>) {
        // The flag is copied into a local and the field is cleared. Only this one result counts as
        // the first page, while the rest of the method still sees the original value.
        val isRefreshing = isRefreshing
        if (isRefreshing) {
            this.isRefreshing = false
        }

        // An empty result during a refresh empties the list; otherwise the existing rows stay. In
        // both cases load-more is turned off because no further pages are expected.
        if (list.isEmpty()) {
            if (isRefreshing) {
                historyAdapter.setNewData(ArrayList())
            }
            if (historyAdapter.itemCount == 0) {
                emptyGroupView.visible()
                clearButton.gone()
            }
            historyAdapter.setEnableLoadMore(false)
        } else {
            // Example: after a refresh, page is 0 and page 1 is requested. A non-empty result sets
            // page to 1, so the next load-more asks for page 2. An empty page leaves page
            // unchanged and stops load-more.
            page++

            if (isRefreshing) {
                historyAdapter.setNewData(list)
            } else {
                historyAdapter.addData(list)
            }

            if (historyAdapter.itemCount > 0) {
                emptyGroupView.gone()
                clearButton.visible()
            } else {
                emptyGroupView.visible()
                clearButton.gone()
            }

            // Ends the adapter's load-more state so it can fire again when the list end is
            // reached.
            historyAdapter.loadMoreComplete()
        }
    }

    private fun observeViewModel() {
        historyViewModel.readHistoryResultObservable.observe(this) {
            // The pull-to-refresh indicator stops for every result, whether it succeeded or
            // failed.
            swipeRefreshLayout.isRefreshing = false
            if (it is ResourceState.Success) {
                // A null payload is handled as an empty page.
                onHistoryLoaded(it.data ?: ArrayList())
            } else {
                // A failure keeps the rows shown and, like an empty page, turns off load-more.
                isRefreshing = false
                onHistoryLoaded(ArrayList())
            }
        }

        historyViewModel.removeHistoryResultObserver.observe(this@ReadHistoryActivity) {
            // Dismissed for every removal result, which covers the clear-all path that showed it.
            progressDialog.dismiss()
            if (it is ResourceState.Success) {
                // This observer gets results from both single-row deletes and clear-all. Only a
                // true payload empties the whole list and shows the empty state.
                if (it.data == true) {
                    historyAdapter.setNewData(ArrayList())
                    clearButton.gone()
                    emptyGroupView.visible()
                }
            } else if (it is ResourceState.ErrorState && it.error?.message?.isNullOrBlank() == false) {
                // The message was already checked to be non-null and non-blank, so the non-null
                // assertions hold here.
                ToastUtil.showToast(this@ReadHistoryActivity, it.error!!.message!!)
            }
        }

        // The payload is cast to a nullable String, so a payload of any other type throws
        // ClassCastException. Only the first row with a matching bookId is rebound, so that it
        // redraws with its new state.
        LiveEventBus.get<Any>("bookshelfAddBook")
            .observe(this@ReadHistoryActivity) { rawBookId: Any ->
                val bookId = rawBookId as String?
                val data = historyAdapter.data
                for ((index, item) in data.withIndex()) {
                    if (item.bookId == bookId) {
                        historyAdapter.notifyItemChanged(index)
                        break
                    }
                }
            }
    }

    private fun initViews() {
        progressDialog = SimpleProgressDialog(this)
        findViewById<View>(R.id.backBtn).setOnClickListener {
            this.finish()
        }

        findViewById<TextView>(R.id.titleView).setText(R.string.read_history)

        recyclerView = findViewById(R.id.readHistoryRecycleView)
        recyclerView.adapter = historyAdapter

        // Requests the page after the last non-empty one received.
        historyAdapter.setOnLoadMoreListener({
            historyViewModel.getReadHistory(page + 1)
        }, recyclerView)

        historyAdapter.setOnItemChildClickListener { _, view, position ->
            val item = historyAdapter.getItem(position) ?: return@setOnItemChildClickListener

            when (view.id) {
                R.id.addToBookshelfBtn -> {
                    SensorsDataHelper.reportCDClickPosition(20030302L)
                    AppBizDataManager.addToBookshelf(item.bookId, item.bookChapterId)
                }
                R.id.deleteBtn -> {
                    SensorsDataHelper.reportCDClickPosition(20030303L)
                    historyViewModel.removeReadHistory(false, item.bookId)
                    // The row is removed locally right away, without waiting for the removal
                    // result, and the empty state is updated from the count of remaining rows.
                    historyAdapter.remove(position)
                    if (historyAdapter.itemCount > 0) {
                        emptyGroupView.gone()
                        clearButton.visible()
                    } else {
                        emptyGroupView.visible()
                        clearButton.gone()
                    }
                }
                R.id.rootView -> {
                    // Marks the list for reloading, so onResume refreshes it when the user comes
                    // back from the opened link.
                    isPendingRefresh = true
                    NdActionUtil.openLink(this, item.link)
                }
            }
        }

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener {
            isRefreshing = true
            // Resets paging and marks the next result as a first page that replaces the list.
            page = 0
            historyViewModel.getReadHistory(page + 1)
        }

        emptyGroupView = findViewById(R.id.emptyGroupView)
        discoverButton = findViewById(R.id.discoverBtn)
        discoverButton.setOnClickListener(this)
        clearButton = findViewById(R.id.clearBtn)
        clearButton.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> finish()
            R.id.discoverBtn -> {
                MainActivity.startBookstore(this)
            }
            R.id.clearBtn -> {
                SensorsDataHelper.reportCDClickPosition(20030304L)
                // Cancel reports Selection 0 and confirm reports Selection 1 under the same
                // position. Confirm also shows the progress dialog, which the removal observer
                // later dismisses, and requests a full clear with an empty book id.
                val dialog = ConfirmDialog(this)
                dialog.listener = object : ConfirmDialog.Listener {
                    override fun onCancel() {
                        SensorsDataHelper.reportCDClick(
                            hashMapOf<String, Any>(
                                Pair(
                                    "position",
                                    20030305L
                                ), Pair("Selection", 0)
                            )
                        )
                        dialog.dismiss()

                    }

                    override fun onConfirm() {
                        SensorsDataHelper.reportCDClick(
                            hashMapOf<String, Any>(
                                Pair(
                                    "position",
                                    20030305L
                                ), Pair("Selection", 1)
                            )
                        )
                        progressDialog.show()
                        historyViewModel.removeReadHistory(true, "")
                        dialog.dismiss()
                    }
                }
                dialog.show()
                dialog.setTitle(resources.getString(R.string.read_history_clear_hint))
            }
        }
    }

    override fun onDestroy() {
        // The progress dialog is dismissed before teardown so it is not left showing when the
        // activity goes away.
        progressDialog.dismiss()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // This is true on the first resume and after an item was opened. In those cases the list
        // reloads from page 1 with the refresh indicator shown; any other resume keeps the rows
        // already loaded.
        if (isPendingRefresh) {
            isPendingRefresh = false
            page = 0
            isRefreshing = true
            swipeRefreshLayout.isRefreshing = true
            historyViewModel.getReadHistory(page + 1)
        }
    }

    companion object {
        fun start(activity: Activity?) {
            // A null activity starts nothing.
            activity ?: return
            val intent = Intent(activity, ReadHistoryActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
