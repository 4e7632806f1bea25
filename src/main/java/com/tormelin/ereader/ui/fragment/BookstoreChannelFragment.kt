/*
 * Shows one bookstore channel as a vertical list of modules and pages its content from
 * BookstoreChannelViewModel. doOnViewCreated reads the fragment arguments, builds the adapter and
 * its click and exposure listener, attaches the RecyclerView, registers observers and then
 * requests the first page. Page results come back through typePageResultObservable to
 * onPageLoaded, where the refreshing flag set by loadData decides whether items replace the list
 * or are appended. The skip cursors from the last page feed onLoadMore. Accumulated scroll
 * distance drives the toolbar colour sent to the parent, and the resumed flag gates clicks,
 * exposure reports and toolbar updates.
 */
package com.tormelin.ereader.ui.fragment

import state.ResourceState
import android.animation.ArgbEvaluator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tracking.pageload.PageLoadReporter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.tormelin.component.widgets.swiperefresh.SwipeRefreshLayout
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.getVisibleAreaPercent
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.model.BookstoreChannelItem
import com.tormelin.ereader.model.BookstoreChannelItemBase
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader.model.BookstoreChannelPage
import com.tormelin.ereader.model.BookstoreTypeAdapterItem
import com.tormelin.ereader.model.LocalBookstoreTypeRefreshData
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.adapter.BookstoreTypeAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.RecyclerViewExposureHelper
import com.tormelin.ereader.viewmodel.BookstoreChannelViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus

class BookstoreChannelFragment : BaseBusFragment() {

    /**
     * Receives toolbar transparency and colour changes; it stays null, and nothing is sent, until
     * setBookstoreFragment is called.
     */
    private var parentFragment: BookstoreFragment.StateListener? = null
    private var recyclerView: RecyclerView? = null
    private var channelId: Int = 0
    private var schemeId: Int = 0
    private var extData: String = ""
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var adapter: BookstoreTypeAdapter? = null
    /**
     * Paging cursors copied from each loaded page and passed back unchanged by onLoadMore.
     */
    private var skipId = 0
    private var skipBooks = 0
    /**
     * Set by loadData and cleared by onPageLoaded; while true, the next page replaces the list
     * instead of being appended.
     */
    private var refreshing = false
    /**
     * Sum of vertical scroll deltas since the view was created, in pixels; it is reset in
     * onDestroyView because a new view starts at the top.
     */
    private var scrollOffset = 0
    /**
     * Time of the last pull-to-refresh attempt, used by onRefresh to throttle requests; an error
     * state resets it to 0.
     */
    private var lastRefreshTime = 0L

    private var startTime = 0L
    /**
     * Lives on the fragment instance rather than the view, so load timing is reported at most once
     * even if the view is recreated.
     */
    private var timingReported = false
    private var resumed = false

    override fun getLayoutResId(): Int {
        return R.layout.fragment_bookstore_channel
    }

    private val viewModel: BookstoreChannelViewModel by lazy {
        getViewModel(BookstoreChannelViewModel::class.java)
    }

    fun setBookstoreFragment(fragment: BookstoreFragment.StateListener?) {
        parentFragment = fragment
    }

    /**
     * Rebinds a single book in place without rebuilding the list, and only in rows currently on
     * screen. Off-screen rows pick up the change when they are bound again.
     */
    fun updateBookItem(bookId: String) {
        recyclerView?.let { rv ->
            val lm = rv.layoutManager as LinearLayoutManager? ?: return
            // Partially visible rows count, so a module that is only half on screen is still
            // refreshed.
            val (first, last) = getVisiblePositions(lm)

            for (i in first..last) {
                val vh = rv.findViewHolderForAdapterPosition(i)
                val item = adapter?.getItem(i) as? BookstoreTypeAdapterItem
                // only items of type 5 hold books
                if (vh != null && item != null && item.itemType == 5) {
                    // Only the first book with a matching id in each module is rebound.
                    val target = item.data.books.firstOrNull { it.bookId == bookId }
                    if (target != null) {
                        adapter?.bindBook(vh as BaseViewHolder, target)
                    }
                }
            }
        }
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        channelId = arguments?.getInt(PARAM_CHANNEL_ID) ?: 0
        schemeId = arguments?.getInt(PARAM_SCHEME_ID) ?: 0
        extData = arguments?.getString(PARAM_EXT_DATA) ?: ""
        startTime = System.currentTimeMillis()
        // The RecyclerView must be assigned before the adapter is built, because
        // setOnLoadMoreListener below takes it as an argument.
        recyclerView = view.findViewById<RecyclerView>(R.id.bookstoreRecyclerView)
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.apply {
            setOnRefreshListener { onRefresh(this) }
            // Shows the spinner straight away for the first load; the first state emitted by the
            // view model hides it.
            setRefreshing(true)
        }
        adapter = BookstoreTypeAdapter(null, viewLifecycleOwner).apply {
            setLoadMoreView(SimpleLoadMoreView())
            setOnLoadMoreListener({ onLoadMore() }, recyclerView)
            setListener(object : BookstoreTypeAdapter.BookstoreTypeAdapterListener {
                override fun onLinkClick(link: String, reportId: String) {
                    // When openLink returns a result, the link has been handled there. The
                    // module's reportId is reported only if that result carries no reportId of its
                    // own.
                    val newLink = NdActionUtil.openLink(activity, link, LocalNdActionExtraParams(bookstoreFlag = true))

                    if (newLink != null) {
                        if (newLink.reportId.isNullOrBlank()) SensorsDataHelper.reportCDClick(reportId)
                        return
                    }
                    // Starts empty so the report at the end falls back to the module's reportId
                    // when no parsed action supplies one.
                    var actionReportId: String? = ""
                    // Web links open in the in-app web view; anything else is parsed as an action
                    // link.
                    if (link.startsWith("http") || link.startsWith("https")) CDWebViewActivity.start(
                        context,
                        link
                    )
                    else try {
                        NdActionUtil.parseAction(link)?.let { action ->
                            actionReportId = action.reportId
                            val actionid = action.params["actionid"] as? String ?: ""
                            // Only these two action ids open a screen here, compared without
                            // regard to case. Other parsed actions open nothing but still produce
                            // a click report.
                            if (actionid.equals("9004", ignoreCase = true)) BookListActivity.start(
                                context,
                                (action.params["title"] as? String) ?: "",
                                (action.params["id"] as? String) ?: "",
                                (action.params["type"] as? String) ?: "",
                                (action.params["channel"] as? String) ?: "0",
                                false,
                                (action.params["sendid"] as? String) ?: "",
                                (action.params["schemeid"] as? String)?.toIntOrNull() ?: 0,
                                (action.params["channelid"] as? String)?.toIntOrNull() ?: 0,
                                true,
                            )
                            else if (actionid.equals("9002", ignoreCase = true)) BookDetailActivity.start(
                                context,
                                (action.params["bookid"] as? String) ?: "",
                                sendId = (action.params["sendid"] as? String) ?: "",
                                fromBookstore = true,
                            )
                        }
                    } catch (e: Exception) {
                        // A parse failure is only logged; control still reaches the click report
                        // below.
                        e.printStackTrace()
                    }
                    SensorsDataHelper.reportCDClick(actionReportId.takeUnless { it.isNullOrBlank() } ?: reportId)
                }

                override fun onBookClick(book: BookstoreChannelItemBook) {

                }

                override fun onBookItemSelected(book: BookstoreChannelItemBook) {

                }

                // Carousel page changes are routed to the fragment's own onBookClick, which passes
                // the position and the whole list on to the detail screen.
                override fun onBookPageChanged(position: Int, currentItem: BookstoreChannelItemBook, book: ArrayList<BookstoreChannelItemBook>?) {
                    this@BookstoreChannelFragment.onBookClick(position, currentItem, book)
                }

                override fun onLinkShown(actionValue: String, reportId: String) {

                }

                override fun onTypeItemRefresh(
                    channelId: Int,
                    modulePos: Int,
                    channelPos: Int,
                    pageNo: Int,
                    channelSerial: Int
                ) {
                    // The parameter channelId shadows the field, so the fragment's channel goes
                    // second and the module's channel goes fourth. The reply arrives through
                    // refreshTypeDataObservable and is applied by refreshBookstoreItem.
                    viewModel.getBookstoreTypeItemRefresh(
                        extData,
                        this@BookstoreChannelFragment.channelId,
                        schemeId,
                        channelId,
                        modulePos,
                        channelPos,
                        pageNo,
                        channelSerial
                    )
                    // The index is 1-based: modulePos 0 is reported as 1.
                    SensorsDataHelper.reportCDClick(hashMapOf<String, Any>(
                        "position" to 30010101L,
                        "index" to (modulePos + 1),
                        "serial" to channelSerial
                    ))
                }

                override fun onExposureReport(actionValue: String, exposureIds: ArrayList<String>) {
                    // Exposures that arrive while the fragment is paused are dropped, not queued.
                    if (!resumed) return
                    SensorsDataHelper.reportCDExposure(
                        actionValue,
                        exposureIds
                    )
                }

                override fun isBookShelved(bookId: String): Boolean? {
                    return viewModel.isBookRecorded(bookId)
                }
            })
        }
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = this@BookstoreChannelFragment.adapter
            addOnScrollListener(scrollListener)
            // Fully or partly exposed adapter positions are delivered to handleExposure. The
            // helper is bound to the view lifecycle, so it is not kept after onDestroyView.
            RecyclerViewExposureHelper(this, 1, object : RecyclerViewExposureHelper.ExposureCallback {
                override fun onExposure(exposurePositionList: ArrayList<Int>) {
                    handleExposure(exposurePositionList)
                }
            }, viewLifecycleOwner)
        }

        // The observers are registered before any request is made, and read records are requested
        // before the first page so the shelf and read state shown in rows can be resolved.
        startObserveViewModel()
        observeBookshelfEvents()
        // Marks this channel as still loading for the page-load reporter.
        PageLoadReporter.pendingChannelIds.add(channelId.toString())
        viewModel.getAllReadRecordEntity()
        loadData(true)
        if (!timingReported) {
            timingReported = true
            // The elapsed time covers only this setup method, from startTime to here, not the
            // arrival of data.
            SensorsDataHelper.reportPageViewLoadTiming(
                30030002L,
                System.currentTimeMillis() - startTime,
                hashMapOf<String, Any>("channelid" to channelId)
            )
        }
    }

    /**
     * Detaches the listeners and adapter from the views being destroyed. The adapter field itself
     * survives, so updates that arrive later still reach its data.
     */
    override fun onDestroyView() {
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView?.adapter = null
        swipeRefreshLayout?.setOnRefreshListener(null)
        adapter?.setListener(null)
        swipeRefreshLayout = null
        recyclerView = null
        scrollOffset = 0
        super.onDestroyView()
    }

    /**
     * Throttles pull-to-refresh to one request per 5000 ms, and every attempt moves the window
     * forward. Example: a load at 0 ms, a pull at 3000 ms that only stops the spinner, then a pull
     * at 7000 ms is still blocked because 7000 − 3000 = 4000.
     */
    private fun onRefresh(swipeRefreshLayout: SwipeRefreshLayout) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastRefreshTime > 5000) {
            loadData()
        } else {
            swipeRefreshLayout.setRefreshing(false)
        }
        lastRefreshTime = currentTime
    }

    private fun startObserveViewModel() {
        // Each emitted state stops the spinner before it is handled.
        viewModel.typePageResultObservable.observe(viewLifecycleOwner) { state: ResourceState<BookstoreChannelPage> ->
            swipeRefreshLayout?.setRefreshing(false)
            if (state is ResourceState.Loading) {
                // nothing to do while loading
            } else if (state is ResourceState.Success) {
                if (null != state.data) {
                    onPageLoaded(state.data)
                }
            } else if (state is ResourceState.ErrorState) {
                // allows the next pull-to-refresh right away
                lastRefreshTime = 0L
                // Lets the adapter's load-more footer show its failure state.
                adapter?.loadMoreFail()
            }
        }
        viewModel.refreshTypeDataObservable.observe(viewLifecycleOwner) { data ->
            refreshBookstoreItem(data)
        }

        viewModel.let {
            // The view model emits the id of a book whose read record changed; see the
            // readRecordEntityAddOrUpdate event below.
            it.refreshReadRecordEntity.observe(viewLifecycleOwner) { bookId ->
                updateBookItem(bookId)
            }
        }
    }

    /**
     * Shelf add and remove events rebind visible rows straight away. A read-record change first
     * goes through the view model, which emits on refreshReadRecordEntity and so reaches
     * updateBookItem.
     */
    private fun observeBookshelfEvents() {
        LiveEventBus.get<String>("bookshelfAddBook").observe(viewLifecycleOwner) { bookId: String ->
            updateBookItem(bookId)
        }
        LiveEventBus.get<String>("bookshelfRemoveBook").observe(viewLifecycleOwner) { bookId: String ->
            updateBookItem(bookId)
        }
        LiveEventBus.get<String>("readRecordEntityAddOrUpdate").observe(viewLifecycleOwner) { bookId: String ->
            viewModel.refreshReadRecordEntityWithBookId(bookId)
        }
    }


    /**
     * Always requests from offset 0 with zero cursors. The first load passes false for the fifth
     * argument and pull-to-refresh passes true. Load-more is turned off until the page arrives, so
     * no append can overlap a refresh.
     */
    private fun loadData(isFirstPage: Boolean = false) {
        adapter?.setEnableLoadMore(false)
        swipeRefreshLayout?.setRefreshing(true)
        refreshing = true
        viewModel.getChannelDetails(
            extData,
            channelId, schemeId, 0, !isFirstPage,
            0, 0
        )
    }

    /**
     * The refreshing flag is captured before it is cleared, so the rest of the method knows which
     * kind of request this page answers.
     */
    private fun onPageLoaded(result: BookstoreChannelPage) {
        skipId = result.skip
        skipBooks = result.skipBooks
        val isRefresh = refreshing
        if (refreshing) refreshing = false
        val bookList = result.bookList
        // An empty page leaves the current items in place and stops further paging.
        if (bookList.isNullOrEmpty()) {
            adapter?.setEnableLoadMore(false)
            if (isRefresh) scheduleLoadMoreCheck()
        } else {
            val newList = bookList.map { BookstoreTypeAdapterItem(it) }
            if (isRefresh) {
                adapter?.setNewData(newList)
                scheduleLoadMoreCheck()
            } else {
                adapter?.addData(newList)
            }
            // A skip value of -1 ends paging. Example: skip 12 keeps load-more enabled with skipId
            // 12, while skip -1 disables it.
            adapter?.setEnableLoadMore(result.skip != -1)
            adapter?.loadMoreComplete()
        }
    }

    /**
     * Replaces one module with the refreshed content, but only when position lies in [0, item
     * count) and itemType is not -1; anything else is ignored.
     */
    fun refreshBookstoreItem(data: LocalBookstoreTypeRefreshData) {
        if (data.position >= 0 && data.itemType != -1 && data.position < (adapter?.data?.size ?: 0)) {
            adapter?.setData(
                data.position,
                BookstoreTypeAdapterItem(
                    data = BookstoreChannelItem(
                        header = data.header,
                        books = data.bookList,
                        tagList = data.tagList,
                        banner = data.banner,
                        skipBooks = data.skipBooks
                    )
                )
            )
        }
    }

    private fun scheduleLoadMoreCheck() {
        // Posting defers the check until after the layout pass, so visible positions reflect the
        // newly set data.
        recyclerView?.post {
            checkLoadMore()
        }
    }

    /**
     * Reports the channel as not filling the screen when both the first and the last item are
     * completely visible. Example: with 3 items, a last fully visible position of 2 gives 2 + 1 =
     * 3, and a first fully visible position of 0 triggers the report.
     */
    private fun checkLoadMore() {
        if (recyclerView?.adapter == null) return
        val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager? ?: return
        val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
        if (lastVisibleItemPosition + 1 == recyclerView!!.adapter!!.itemCount) {
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                viewModel.reportChannelNotFullScreen(channelId)
            }
        }
    }

    /**
     * The offset is the current item count, together with the cursors from the last loaded page.
     * Example: 20 loaded items request offset 20.
     */
    private fun onLoadMore() {
        viewModel.getChannelDetails(
            extData,
            channelId, schemeId, adapter!!.data.size, false,
            skipId, skipBooks
        )
    }

    /**
     * Looks only at the header style of the first item; any exception while reading it counts as
     * false.
     */
    private fun isS5Style(): Boolean {
        return try {
            (adapter?.getItem(0) as? BookstoreTypeAdapterItem)?.data?.header?.style == "S5"
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The scroll distance, in pixels, over which an S5 channel's toolbar moves from transparent to
     * solid.
     */
    private val toolbarMaxHeight = 150.dp
    private val toolbarStartColor = ContextCompat.getColor(
        CDApplication.CONTEXT,
        R.color.bookstore_index_custom_toolbar_start_color
    )
    private val toolbarEndColor = ContextCompat.getColor(
        CDApplication.CONTEXT,
        R.color.bookstore_index_custom_toolbar_end_color
    )
    private val argbEvaluator = ArgbEvaluator()

    /**
     * The last colour sent to the parent, used to skip sending the same colour again.
     */
    private var currentToolbarColor = toolbarEndColor

    /**
     * Transparency applies only to S5 channels scrolled less than toolbarMaxHeight. Up to a
     * quarter of that distance the start colour is used; beyond it the colour blends toward the
     * end colour with fraction 0.8 × offset / max. Example: max 450 px and offset 225 give
     * fraction 0.4. At max or more the toolbar switches to the solid end colour.
     */
    private fun setToolbarColor(animate: Boolean = false) {
        try {
            val isTransparent = isS5Style() && scrollOffset < toolbarMaxHeight
            val targetColor = when {
                !isTransparent -> toolbarEndColor
                scrollOffset > toolbarMaxHeight / 4 -> {
                    val fraction = (0.8f * scrollOffset) / toolbarMaxHeight
                    argbEvaluator.evaluate(fraction, toolbarStartColor, toolbarEndColor) as Int
                }
                else -> toolbarStartColor
            }
            // animate forces a send even when the colour is unchanged, so the parent is brought
            // back in line on resume.
            if (resumed && (animate || targetColor != currentToolbarColor)) {
                currentToolbarColor = targetColor
                parentFragment?.onStateChanged(isTransparent, targetColor)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Ignored while paused or when the link cannot be parsed. Book-detail actions are reported and
     * open either a single book or a swipeable list at the given position. Any other link goes to
     * openLink without a click report from here.
     */
    private fun onBookClick(
        position: Int,
        item: BookstoreChannelItemBook,
        list: ArrayList<BookstoreChannelItemBook>?
    ) {
        if (!resumed) return
        val action = NdActionUtil.parseLink(item.link) ?: return
        if (action.action == "tobookdetail") {
            SensorsDataHelper.reportCDClick(action.reportId)
            if (list == null || list.isEmpty()) {
                BookDetailActivity.start(
                    context,
                    item.bookId,
                    item.coverUrl,
                    sendId = item.sendId,
                    fromBookstore = true,
                    cornerMark = item.cornerMark
                )
            } else {
                BookDetailActivity.start(
                    context,
                    arrayListOf<BookDetailBannerItem>().apply {
                        list.forEach {
                            add(
                                BookDetailBannerItem(
                                    it.bookId,
                                    it.coverUrl,
                                    it.cornerMark,
                                    it.sendId
                                )
                            )
                        }
                    }, position, fromBookstore = true
                )
            }
        } else
            NdActionUtil.openLink( activity,item.link)

    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Accumulates the offset instead of querying the view, so it depends on receiving
            // every scroll event since the view was created.
            scrollOffset += dy
            setToolbarColor()
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Posted on every scroll state change, including when scrolling stops.
            LiveEventBus.get<Unit>("hideUserActivityAdFloatView").post(Unit)
        }
    }

    /**
     * Walks the view tree depth first and returns report ids. A view adds its own id only if
     * getVisibleAreaPercent is at least 7, and its children are searched whatever its own
     * visibility. The children's ids come first and the view's own id last, e.g. [A, B, X] for a
     * group X with children A and B.
     */
    private fun collectVisibleBookIds(view: View?): ArrayList<String> {
        val result = ArrayList<String>()
        view?.let { current ->
            var currentReportId: String? = null
            try {
                // A failure while reading one view's tag or link only drops that view's id; its
                // children are still searched.
                if (current.getVisibleAreaPercent() >= 7) {
                    (current.getTag(
                        R.id.view_tag_bookstore_index_item
                    ) as? BookstoreChannelItemBase)?.let { item ->
                        NdActionUtil.parseLink(item.link)?.let { action ->
                            currentReportId = action.reportId
                        }
                    }
                }
            } catch (_: Exception) {

            }
            if (current is ViewGroup) {
                for (i in 0 until current.childCount) {
                    result.addAll(collectVisibleBookIds(current.getChildAt(i)))
                }
            }
            if (!currentReportId.isNullOrBlank())
                result.add(currentReportId!!)
        }
        return result
    }

    /**
     * Both values include partially visible rows.
     */
    private fun getVisiblePositions(lm: LinearLayoutManager): IntArray {
        return intArrayOf(
            lm.findFirstVisibleItemPosition(),
            lm.findLastVisibleItemPosition()
        )
    }

    /**
     * Views are read on the calling thread; the report is sent in the view model's IO scope.
     * Positions whose view is no longer laid out are skipped, and a single report goes out only
     * when at least one id was found.
     */
    private fun handleExposure(exposurePositionList: ArrayList<Int>) {
        val ids = ArrayList<String>()
        // If an exception stops the loop, the ids already collected are still reported below.
        try {
            exposurePositionList.forEach {
                val collectReportIds =
                    recyclerView?.layoutManager?.findViewByPosition(it)?.let { view ->
                        collectVisibleBookIds(view)
                    } ?: return@forEach
                if (collectReportIds.isNotEmpty()) {
                    ids.addAll(collectReportIds)
                }
            }
        } catch (_: Exception) {
        }
        if (ids.isNotEmpty()) viewModel.launchOnIO {
            try {
                SensorsDataHelper.reportCDExposure(
                    30000003L,
                    ids
                )
            } catch (_: Exception) {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Setting the flag before setToolbarColor is required, because that method sends nothing
        // while the fragment is not resumed.
        resumed = true
        setToolbarColor(true)
    }

    override fun onPause() {
        super.onPause()
        // Clicks, exposure reports and toolbar updates are ignored from here until the next
        // onResume.
        resumed = false
    }

    companion object {
        private const val PARAM_CHANNEL_ID = "channelId"
        private const val PARAM_SCHEME_ID = "schemeId"
        private const val PARAM_EXT_DATA = "extData"
        /**
         * The arguments set here are read back in doOnViewCreated. A fragment created without them
         * falls back to 0, 0 and an empty string.
         */
        fun newInstance(channelId: Int, schemeId: Int, extData: String): BookstoreChannelFragment =
            BookstoreChannelFragment().apply {
                arguments = Bundle().apply {
                    putInt(PARAM_CHANNEL_ID, channelId)
                    putInt(PARAM_SCHEME_ID, schemeId)
                    putString(PARAM_EXT_DATA, extData)
                }
            }
    }
}
