/*
 * Shows an end-of-book recommendation screen. A header remark sits above a paged list of bookstore
 * channel rows fed by EndBookRecommendViewModel, and the toolbar swaps its bookshelf and bookstore
 * shortcuts for read, add and switch actions once the list scrolls past a computed limit. The
 * screen is built from a JSON-encoded EndBookRecommendPage and a book id in the intent extras, and
 * it finishes if either is missing. Adapter callbacks, LiveEventBus events and view-model events
 * all feed into updateHeaderBook and updateRecommendBookItems, which act only when the event's
 * book id matches the tracked headerBook or recommendBook. bindPage writes the paging state (skip,
 * skipBooks, isReloading), and loadMore and requestPage read it.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.tormelin.component.widgets.swiperefresh.SwipeRefreshLayout
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.getVisibleAreaPercent
import com.tormelin.ereader.core.widget.NestedRecyclerView
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.model.BookstoreChannelItem
import com.tormelin.ereader.model.BookstoreChannelItemBase
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader.model.BookstoreChannelPage
import com.tormelin.ereader.model.BookstoreTypeAdapterItem
import com.tormelin.ereader.model.EndBookRecommendPage
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.adapter.BookstoreTypeAdapter
import com.tormelin.ereader.util.JsonUtil
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.RecyclerViewExposureHelper
import com.tormelin.ereader.viewmodel.EndBookRecommendViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader3.en.R
import state.ResourceState
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * The activity is its own View.OnClickListener, so one onClick handles every toolbar and
 * bottom-bar button by view id.
 */
class EndBookRecommendActivity : BaseBusActivity(), View.OnClickListener {
    private val viewModel by lazy { getViewModel(EndBookRecommendViewModel::class.java) }
    /**
     * The adapter starts with no data. The header, the load-more view and the listener are
     * attached in doOnCreated before it is set on the RecyclerView.
     */
    private val adapter by lazy {
        BookstoreTypeAdapter(null, this, true)
    }

    /**
     * Set at the start of doOnCreated and read in the first onResume to report load time in
     * milliseconds.
     */
    private var createTime = 0L
    /**
     * Keeps the load-time report to the first onResume only, so later resumes do not report again.
     */
    private var hasReportedLoad = false

    override fun getLayoutResId() = R.layout.activity_end_book_recommend

    companion object {
        /**
         * Returns without starting anything when the context is null, bookId is blank or the page
         * has no channel. doOnCreated repeats these checks on the receiving side. The page travels
         * as a JSON string under "endBookRecommendPage", so the receiver must decode it with
         * JsonUtil.
         */
        fun start(context: Context?, bookId: String, bookRecommendPage: EndBookRecommendPage) {
            if (context == null || bookId.isBlank() || null == bookRecommendPage.channel) {
                return
            }

            val page = JsonUtil.toJson(bookRecommendPage, "endBookRecommend")
            val intent = Intent(context, EndBookRecommendActivity::class.java)
            intent.putExtra("bookId", bookId)
            intent.putExtra("endBookRecommendPage", page)
            context.startActivity(intent)
        }
    }

    /**
     * schemeId, channelId and extData are copied from the page's channel in doOnCreated and sent
     * with every page request and row refresh.
     */
    private var schemeId = 0
    private var channelId = 0
    private var bookId = ""
    private var extData = ""

    /**
     * Paging cursors taken from the last bound page. loadMore sends them back, while requestPage
     * sends 0 for both to start over.
     */
    private var skip = 0
    private var skipBooks = 0
    private var page = EndBookRecommendPage()

    /**
     * Set only by onBookClick. Until then the start-read, add and switch handlers do nothing,
     * because each of them begins with headerBook?.let.
     */
    private var headerBook: BookstoreChannelItemBook? = null//顶部显示的书，在书架则隐藏加入书架按钮
    /**
     * Set by onBookItemSelected. updateRecommendBookItems rebinds rows only for this book's id.
     */
    private var recommendBook: BookstoreChannelItemBook? = null//推荐的书

    /**
     * Inflated separately and added as the adapter's header, so every adapter position is one
     * header count ahead of its data index.
     */
    private lateinit var headView: View
    private lateinit var bookRemarkView: TextView
    private lateinit var dividerView: ImageView
    private lateinit var operateGroupView: View
    private lateinit var startReadBtn: TextView
    private lateinit var addToBookshelfBtn: ImageView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: NestedRecyclerView
    private lateinit var backBtn: ImageView
    private lateinit var rootView: View
    private lateinit var titleView: TextView
    private lateinit var gotoBookshelfBtn: TextView
    private lateinit var gotoBookstoreBtn: TextView
    private lateinit var switchBookBtn: TextView
    /**
     * In night mode both system bars use the same dark colour that findViews puts on rootView.
     * Otherwise the base class defaults apply.
     */
    override fun initSystemBar() {
        if (ReadBookControl.getInstance().isNight) {
            val color = "#18181a".toColorInt()
            setupCommonSystemBar(color, color, false, false)
        } else {
            setupCommonSystemBar()
        }
    }

    /**
     * Validates the intent before touching any view. findViews must run before the observers and
     * adapter setup because they use the lateinit views. loadInitial is called before the first
     * page request.
     */
    override fun doOnCreated(savedInstanceState: Bundle?) {
        createTime = System.currentTimeMillis()
        val intent = intent
        val pageJson = intent?.getStringExtra("endBookRecommendPage")
        if (pageJson.isNullOrEmpty()) {
            finish()
            return
        }
        // A failed decode or a page without a channel finishes the activity through the same
        // null-safe check.
        val page = JsonUtil.fromJson(pageJson) as EndBookRecommendPage?
        if (null == page?.channel) {
            finish()
            return
        }
        this.page = page
        schemeId = page.schemeId
        channelId = page.channel.id
        extData = page.channel.extData
        // The local bookId shadows the field. It is copied into the field only after the blank
        // check passes.
        val bookId = intent?.getStringExtra("bookId")
        if (bookId.isNullOrBlank()) {
            finish()
            return
        }
        this.bookId = bookId
        findViews()
        startObserveViewModel()
        observeBusEvents()
        // The header is added before the adapter is attached, so it is present from the first
        // layout.
        adapter.addHeaderView(headView)
        adapter.setLoadMoreView(SimpleLoadMoreView())
        // Bound to recyclerView so that reaching the end calls loadMore, but only while load-more
        // is enabled.
        adapter.setOnLoadMoreListener({ loadMore() }, recyclerView)
        adapter.setListener(object : BookstoreTypeAdapter.BookstoreTypeAdapterListener {
            // headerBook is set before the update call so the id check inside updateHeaderBook
            // passes and the title and buttons refresh for this book.
            override fun onBookClick(book: BookstoreChannelItemBook) {
                headerBook = book
                updateHeaderBook(book.bookId)
            }

            override fun onLinkClick(link: String, sendid: String) {
                // When openLink returns an action link, a click is reported with sendid only if
                // that link carries no sensors data of its own.
                val actionLink = NdActionUtil.openLink(this@EndBookRecommendActivity, link)
                if (actionLink != null) {
                    val tranId = actionLink.sensorsData
                    if (tranId.isNullOrBlank()) {
                        SensorsDataHelper.reportCDClick(sendid)
                    }
                } else {
                    // If openLink returns null, non-http links are parsed as actions and routed by
                    // their actionid parameter, while http(s) links open in the web view. Both
                    // paths then report a click, preferring the parsed action's sensors data over
                    // sendid.
                    var actionId: String? = ""
                    if (!link.startsWith("http") && !link.startsWith("https")) {
                        try {
                            val parsedLink = NdActionUtil.parseAction(link)
                            if (parsedLink != null) {
                                actionId = parsedLink.sensorsData
                                val tranId = parsedLink.params["actionid"] ?: ""
                                // This actionid opens BookListActivity. A missing or non-numeric
                                // schemeid or channelid becomes 0, for example "schemeid=abc"
                                // gives toIntOrNull null and so 0. A missing channel becomes "0".
                                if (tranId.equals("9004", ignoreCase = true)) {
                                    val title = parsedLink.params["title"] ?: ""
                                    val id = parsedLink.params["id"] ?: ""
                                    val type = parsedLink.params["type"] ?: ""
                                    val channel = parsedLink.params["channel"] ?: "0"
                                    val sendId = parsedLink.params["sendid"] ?: ""
                                    val schemeId =
                                        parsedLink.params["schemeid"]?.toIntOrNull() ?: 0
                                    val channelId =
                                        parsedLink.params["channelid"]?.toIntOrNull() ?: 0
                                    BookListActivity.start(
                                        this@EndBookRecommendActivity,
                                        title,
                                        id,
                                        type,
                                        channel,
                                        sendId = sendId,
                                        schemeId = schemeId,
                                        channelId = channelId
                                    )
                                } else if (tranId.equals(
                                        "9002",
                                        ignoreCase = true
                                    )
                                ) {
                                    // This actionid opens BookDetailActivity with an empty id if
                                    // bookid is absent. Any other actionid opens nothing but is
                                    // still reported below.
                                    val bookId = parsedLink.params["bookid"] ?: ""
                                    val sendId = parsedLink.params["sendid"]
                                    BookDetailActivity.start(
                                        this@EndBookRecommendActivity,
                                        bookId,
                                        sendId = sendId ?: ""
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            // A parse failure is printed and swallowed. actionId stays empty, so
                            // the report falls back to sendid.
                            e.printStackTrace()
                        }
                    } else {
                        CDWebViewActivity.start(this@EndBookRecommendActivity, link)
                    }
                    SensorsDataHelper.reportCDClick(if (actionId.isNullOrBlank()) sendid else actionId)
                }
            }

            override fun onTypeItemRefresh(
                listId: Int,
                index: Int,
                skipBooks: Int,
                take: Int,
                itemType: Int
            ) {
                // Asks the view model for a replacement batch for one row. The result arrives
                // through bookstoreTypeRefreshEvent and replaces the row at its position.
                viewModel.onSkipBooks(
                    extData,
                    channelId,
                    schemeId,
                    listId,
                    index,
                    skipBooks,
                    take,
                    itemType,
                )
                SensorsDataHelper.reportCDClick(
                    HashMap<String, Any?>().apply {
                        put("position", 30010101L)
                        // index is zero-based, so the report sends it one-based.
                        put("index", index + 1)
                        // serial carries the skipBooks offset that was sent with the refresh.
                        put("serial", skipBooks)
                    }
                )
            }

            override fun onExposureReport(sensorName: String, params: ArrayList<String>) {
                // Exposures that arrive while the activity is paused are dropped, so rows bound in
                // the background are not counted.
                if (isResumed) {
                    SensorsDataHelper.reportCDExposure(sensorName, params)
                }
            }

            override fun onBookPageChanged(
                position: Int,
                item: BookstoreChannelItemBook,
                books: ArrayList<BookstoreChannelItemBook>?
            ) {
                handleBookClick(position, item, books)
            }

            override fun isBookShelved(bookid: String): Boolean? {
                // Answered by the view model's read-record check, the same check updateHeaderBook
                // uses to choose the start-read label.
                return viewModel.isReadRecord(bookid)
            }

            override fun onBookItemSelected(book: BookstoreChannelItemBook) {
                recommendBook = book
            }

            override fun openLink(
                bookId: String,
                firstChapterUrl: String,
            ) {
                // Hands the book id and first-chapter URL to the view model rather than opening
                // the link here.
                viewModel.onStartReading(bookId, firstChapterUrl)
            }
        })
        // Must stay a LinearLayoutManager, because updateRecommendBookItems casts to it when
        // reading the visible range.
        recyclerView.layoutManager =
            LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // The helper is not stored in a field. It reports newly visible adapter positions to
        // handleExposure, which turns them into exposure ids.
        RecyclerViewExposureHelper(
            recyclerView,
            RecyclerView.VERTICAL,
            object : RecyclerViewExposureHelper.ExposureCallback {
                override fun onExposure(exposurePositions: ArrayList<Int>) {
                    handleExposure(exposurePositions)
                }
            },
            this
        )
        // requestPage(true) passes false as its sixth request argument, because that argument is
        // sent as !isRefresh.
        viewModel.loadInitial()
        requestPage(true)

        // The page exposure is reported once per creation, together with the finished book's id.
        bookRemarkView.text = page.bookRemark
        SensorsDataHelper.reportCDExposure(
            hashMapOf("position" to 50100000L, "bookid" to bookId)
        )
    }

    /**
     * Resolves the views, applies night or day styling from ReadBookControl, and wires clicks,
     * pull-to-refresh and scroll tracking. It leaves the toolbar collapsed: the title is
     * transparent, the bookshelf and bookstore shortcuts are visible, and the switch button and
     * bottom operate group are hidden. This is the state updateToolbarState switches away from.
     */
    private fun findViews() {
        rootView = findViewById(R.id.rootView)
        backBtn = findViewById(R.id.backBtn)
        titleView = findViewById(R.id.titleView)
        gotoBookshelfBtn = findViewById(R.id.gotoBookshelfBtn)
        gotoBookstoreBtn = findViewById(R.id.gotoBookstoreBtn)
        switchBookBtn = findViewById(R.id.switchBookBtn)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        recyclerView = findViewById(R.id.bookstoreRecyclerView)
        // Inflated with a null parent, so the view gets its layout params when the adapter adds it
        // as a header.
        headView =
            LayoutInflater.from(this).inflate(R.layout.activity_end_book_recommend_rv_head, null)
        bookRemarkView = headView.findViewById(R.id.bookRemarkView)
        dividerView = headView.findViewById(R.id.dividerView)
        operateGroupView = findViewById(R.id.operateGroupView)
        startReadBtn = findViewById(R.id.startReadBtn)
        addToBookshelfBtn = findViewById(R.id.addToBookshelfBtn)
        if (ReadBookControl.getInstance().isNight) {
            rootView.setBackgroundColor("#18181a".toColorInt())
            backBtn.setImageResource(R.drawable.toolbar_back_btn_night)
            titleView.setTextColor("#8c8c8c".toColorInt())
            gotoBookshelfBtn.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.end_book_recommend_toolbar_bookshelf_night,
                0,
                0
            )
            gotoBookshelfBtn.setTextColor("#deffffff".toColorInt())
            gotoBookstoreBtn.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.end_book_recommend_toolbar_bookstore_night,
                0,
                0
            )
            gotoBookstoreBtn.setTextColor("#deffffff".toColorInt())
            switchBookBtn.setTextColor(resources.getColor(R.color.main_primary_night_color))
            switchBookBtn.setBackgroundResource(R.drawable.end_book_recommend_toolbar_switch_book_btn_night_bg)

            bookRemarkView.setTextColor("#deffffff".toColorInt())
            dividerView.setImageResource(R.drawable.end_book_recommend_divider_night)
            operateGroupView.setBackgroundColor("#18181a".toColorInt())
            startReadBtn.setTextColor("#c3aead".toColorInt())
            startReadBtn.setBackgroundResource(R.drawable.book_detail_read_book_btn_night_bg)
            addToBookshelfBtn.setImageResource(R.drawable.book_detail_add_to_bookshelf_night_icon)
        } else {
            rootView.setBackgroundColor("#ffffff".toColorInt())
            backBtn.setImageResource(R.drawable.toolbar_back_btn)
            titleView.setTextColor("#333333".toColorInt())
            gotoBookshelfBtn.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.end_book_recommend_toolbar_bookshelf,
                0,
                0
            )
            gotoBookshelfBtn.setTextColor("#333333".toColorInt())
            gotoBookstoreBtn.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.end_book_recommend_toolbar_bookstore,
                0,
                0
            )
            gotoBookstoreBtn.setTextColor("#333333".toColorInt())
            switchBookBtn.setTextColor(resources.getColor(R.color.main_primary_color))
            switchBookBtn.setBackgroundResource(R.drawable.end_book_recommend_toolbar_switch_book_btn_bg)
            bookRemarkView.setTextColor("#333333".toColorInt())
            dividerView.setImageResource(R.drawable.end_book_recommend_divider)
            operateGroupView.setBackgroundColor("#ffffff".toColorInt())
            startReadBtn.setTextColor("#ffffff".toColorInt())
            startReadBtn.setBackgroundResource(R.drawable.book_detail_read_book_btn_bg)
            addToBookshelfBtn.setImageResource(R.drawable.book_detail_add_to_bookshelf_icon)
        }

        backBtn.setOnClickListener(this)
        titleView.alpha = 0f
        gotoBookshelfBtn.setOnClickListener(this)
        gotoBookshelfBtn.visibility = View.VISIBLE
        gotoBookstoreBtn.setOnClickListener(this)
        gotoBookstoreBtn.visibility = View.VISIBLE
        switchBookBtn.setOnClickListener(this)
        switchBookBtn.visibility = View.GONE
        // The local copy is the instance captured by the refresh lambda below.
        val swipeRefreshLayout = swipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener {
            val refreshTime = System.currentTimeMillis()
            // Throttles pulls to one request per 5 seconds, measured from the previous pull even
            // if that pull was ignored. Example: a request at 0 s, an ignored pull at 3 s that
            // still moves lastRefreshTime to 3 s, and the next request only after 8 s. Because
            // lastRefreshTime starts at 0, the first pull always requests.
            if (refreshTime - lastRefreshTime > 5 * 1000) {
                requestPage()
            } else {
                swipeRefreshLayout.isRefreshing = false
            }
            lastRefreshTime = refreshTime
        }
        // The spinner shows at once. The first pageState emission clears it.
        swipeRefreshLayout.isRefreshing = true

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // scrollTotal is never reset, so it tracks the list's total vertical offset. The
                // toolbar expands once this total passes scrollLimit.
                scrollTotal += dy
                updateToolbarState(scrollLimit < scrollTotal)
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        operateGroupView.isVisible = false
        startReadBtn.setOnClickListener(this)
        addToBookshelfBtn.setOnClickListener(this)
    }

    /**
     * The initial limit lies far beyond any real scroll, so the toolbar stays collapsed until
     * updateVisibleBook sets a limit from a row's position.
     */
    private var scrollLimit = 999999.dp
    /**
     * True between onResume and onPause. It gates adapter exposure reports and book clicks.
     */
    private var isResumed = false
    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        // Measures the time from the start of doOnCreated to the first resume.
        if (!hasReportedLoad) {
            hasReportedLoad = true
            // 推荐书籍页加载
            SensorsDataHelper.reportPageViewLoadTiming(
                50000010L, System.currentTimeMillis() - createTime
            )
        }
    }

    /**
     * Ignored while paused. A "tobookdetail" action reports its click and opens the detail screen.
     * When sibling books are supplied, they are opened as a banner set positioned at the clicked
     * index. Any other action opens the link without reporting a click here.
     */
    private fun handleBookClick(
        position: Int, item: BookstoreChannelItemBook,
        books: ArrayList<BookstoreChannelItemBook>?
    ) {
        if (!isResumed) {
            return
        }
        val actionLink = NdActionUtil.getActionLink(item.link) ?: return
        if (actionLink.action == "tobookdetail") {
            SensorsDataHelper.reportCDClick(actionLink.sensorsData)
            if (books.isNullOrEmpty()) {
                BookDetailActivity.start(
                    this,
                    item.bookId,
                    item.coverUrl,
                    item.sendId,
                    cornerMark = item.cornerMark
                )
            } else {
                val bannerItems = ArrayList<BookDetailBannerItem>()
                for (book in books) {
                    bannerItems.add(
                        BookDetailBannerItem(
                            bookId = book.bookId,
                            bookCoverUrl = book.coverUrl,
                            cornerMark = book.cornerMark,
                            sendId = book.sendId
                        )
                    )
                }
                BookDetailActivity.startWithBanners(
                    this,
                    bannerItems,
                    position
                )
            }
        } else {
            NdActionUtil.openLink(this, item.link)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> finish()

            R.id.gotoBookshelfBtn -> {
                SensorsDataHelper.reportCDClick(
                    hashMapOf("position" to 50100300L, "bookid" to bookId)
                )
                MainActivity.startBookshelf(this)
            }

            R.id.gotoBookstoreBtn -> MainActivity.startBookstore(this)

            R.id.switchBookBtn -> {
                // The click is reported only when there is a header book, but the row paging in
                // loadMoreExposure runs either way.
                headerBook?.let {
                    SensorsDataHelper.reportCDClick(
                        HashMap<String, Any?>().apply {
                            put("position", 50100506L)
                            put("bookid", it.bookId)
                            put("sendid", it.sendId)
                        }
                    )
                }
                loadMoreExposure()
            }

            R.id.startReadBtn -> {
                headerBook?.let {
                    // A book already on the bookshelf opens through viewModel.openRead, whose
                    // result arrives through openReadEvent. Any other book follows its
                    // startReadingLink without a click report.
                    if (AppBizDataManager.isOnBookshelf(it.bookId)) {
                        SensorsDataHelper.reportCDClick(
                            HashMap<String, Any?>().apply {
                                put("position", 50100504L)
                                put("bookid", it.bookId)
                                put("sendid", it.sendId)
                            }
                        )
                        viewModel.openRead(it.bookId, it.bookName)
                    } else {
                        NdActionUtil.openLink(this, it.startReadingLink)
                    }
                }
            }

            R.id.addToBookshelfBtn -> {
                headerBook?.let {
                    AppBizDataManager.addToBookshelf(it.bookId, "1")
                    SensorsDataHelper.reportCDClick(
                        HashMap<String, Any?>().apply {
                            // This uses the same position code as the add-button exposure in
                            // reportBookExposure, and each action button follows the same pairing.
                            put("position", 50100505L)
                            put("bookid", it.bookId)
                            put("sendid", it.sendId)
                        }
                    )
                }
            }
        }
    }

    private var scrollTotal = 0
    /**
     * Runs only when the toolbar switches to expanded. The add-button exposure is sent only when
     * the header book is not on the shelf, which matches the visibility rule in updateHeaderBook.
     */
    private fun reportBookExposure() {
        headerBook?.let {
            if (!AppBizDataManager.isOnBookshelf(it.bookId)) {
                SensorsDataHelper.reportCDExposure(
                    HashMap<String, Any?>().apply {
                        put("position", 50100505L)
                        put("bookid", it.bookId)
                        put("sendid", it.sendId)
                    }
                )
            }
            SensorsDataHelper.reportCDExposure(
                HashMap<String, Any?>().apply {
                    put("position", 50100504L)
                    put("bookid", it.bookId)
                    put("sendid", it.sendId)
                }
            )
            SensorsDataHelper.reportCDExposure(
                HashMap<String, Any?>().apply {
                    put("position", 50100506L)
                    put("bookid", it.bookId)
                    put("sendid", it.sendId)
                }
            )
        }
    }


    /**
     * Checks each adapter position for a bound holder of view type 23. For each one found, it
     * posts a smooth scroll and, 500 ms later, asks the adapter to page that row's books. Only
     * attached holders are found. The posted scrolls read scrollToPosition when they run, so with
     * several matches every scroll goes to the last one.
     */
    private fun loadMoreExposure() {
        val rv = recyclerView
        rv.layoutManager ?: return
        val count = adapter.data.size
        for (i in 0..count) {
            val holder = rv.findViewHolderForAdapterPosition(i)
            if (holder != null
                && holder.itemViewType == 23
            ) {
                scrollToPosition = i
                rv.post {
                    smoothScrollTo()
                }
                rv.postDelayed({ bindHolder(holder) }, 500)
            }

        }
    }

    private var scrollToPosition = 0
    /**
     * The adapter's nextBookPage needs a BaseViewHolder, so the holder is cast.
     */
    private fun bindHolder(holder: RecyclerView.ViewHolder) {
        adapter.nextBookPage(holder as BaseViewHolder)
    }

    private fun smoothScrollTo() {
        recyclerView.smoothScrollToPosition(scrollToPosition)
    }

    private fun setScrollLimit(limit: Int) {
        scrollLimit = limit
    }

    /**
     * Gathers exposure ids from the views at the exposed positions. Positions without a laid-out
     * view are skipped. An exception anywhere in the collection drops the whole batch. The report
     * runs through viewModel.launchOnIO, and its errors are ignored.
     */
    private fun handleExposure(exposurePositions: ArrayList<Int>) {
        val allExposureIds = arrayListOf<String>()
        try {
            exposurePositions.forEach { position ->
                val layoutManager = recyclerView.layoutManager ?: return@forEach
                val view = layoutManager.findViewByPosition(position) ?: return@forEach
                val exposureIds = collectExposureIds(view)
                if (exposureIds.isNotEmpty()) {
                    allExposureIds.addAll(exposureIds)
                }
            }
        } catch (e: Exception) {
            return
        }
        if (allExposureIds.isEmpty()) {
            return
        }
        viewModel.launchOnIO {
            try {
                SensorsDataHelper.reportCDExposure(50100500L, allExposureIds)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Walks the view tree depth-first. A view adds its own id only when getVisibleAreaPercent
     * returns 7 or more and its tag holds a BookstoreChannelItemBase whose link yields sensors
     * data. Children's ids come before the parent's. Example: a tagged row with two tagged
     * children gives [childA, childB, row].
     */
    private fun collectExposureIds(view: View?): ArrayList<String> {
        val exposureIds = arrayListOf<String>()
        view ?: return exposureIds
        var viewId: String? = null
        try {
            val visibleArea = view.getVisibleAreaPercent()
            if (visibleArea >= 7) {
                val item = view.getTag(R.id.view_tag_bookstore_index_item) as BookstoreChannelItemBase?
                if (item != null) {
                    viewId = NdActionUtil.getActionLink(item.link)?.sensorsData
                }
            }
        } catch (e: Exception) {
        }
        // Children are still searched when the parent's tag lookup failed, because that exception
        // leaves viewId null.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                exposureIds.addAll(collectExposureIds(child))
            }
        }
        if (viewId.isNullOrBlank().not()) {
            exposureIds.add(viewId!!)
        }
        return exposureIds
    }

    private var lastRefreshTime = 0L
    /**
     * Set by requestPage and consumed by the next bindPage, so the reloaded page replaces the
     * data. loadMore never sets it, so load-more results are appended.
     */
    private var isReloading = false

    /**
     * Acts only when targetBookId matches the current header book, so bus events for other books
     * are ignored. The start-read label follows the read record, and the add button is hidden when
     * the book is already on the bookshelf.
     */
    private fun updateHeaderBook(targetBookId: String?) {
        val curBookId = headerBook?.bookId ?: return
        if (curBookId != targetBookId) {
            return
        }
        titleView.text = headerBook?.bookName
        if (viewModel.isReadRecord(targetBookId)) {
            startReadBtn.setText(R.string.continue_read)
        } else {
            startReadBtn.setText(R.string.start_read)
        }
        if (AppBizDataManager.isOnBookshelf(curBookId)) {
            addToBookshelfBtn.visibility = View.GONE
        } else {
            addToBookshelfBtn.visibility = View.VISIBLE
        }
    }

    /**
     * Rebinds only on-screen rows whose data item and holder are both type 5 and that contain the
     * recommended book. Subtracting headerLayoutCount turns the adapter position into a data
     * index.
     */
    private fun updateRecommendBookItems(targetBookId: String?) {
        val curBookId = recommendBook?.bookId ?: return
        if (curBookId != targetBookId) {
            return
        }
        val layoutManager = recyclerView.layoutManager ?: return
        val (first, last) = getVisibleRange(layoutManager as LinearLayoutManager)
        for (i in first..last) {
            val holder = recyclerView.findViewHolderForAdapterPosition(i)
            val item = adapter.getItem(i - adapter.headerLayoutCount)
            if (item != null && item.itemType == 5 && null != holder
                && holder.itemViewType == 5
            ) {
                val targetBook = item.data.books.firstOrNull { it.bookId == targetBookId }
                targetBook?.let {
                    adapter.bindBook(holder as BaseViewHolder, it)
                }
            }
        }
    }

    /**
     * Runs for each chapterParsedEvent and is skipped when the parsed content is blank. Every
     * bound type-23 row moves scrollLimit, even if it does not contain the target book. Only
     * matching rows get the new name.
     */
    private fun updateVisibleBook(targetBookId: String?, targetBookName: String?) {
        if (targetBookName.isNullOrBlank()) {
            return
        }
        recyclerView.layoutManager ?: return
        val adapterSize = adapter.data.size
        for (i in 0..adapterSize) {
            val holder = recyclerView.findViewHolderForAdapterPosition(i)
            if (null != holder && holder.itemViewType == 23) {
                val item = adapter.getItem(i - adapter.headerLayoutCount)
                if (null != item) {
                    val targetBook = item.data.books.firstOrNull { it.bookId == targetBookId }
                    // Example: with scrollTotal 200, a row top of 600 and a name-view y of 40, the
                    // limit becomes 840. The toolbar then expands once the list scrolls more than
                    // 640 further.
                    val itemTop =
                        (holder.itemView.top + holder.itemView.findViewById<TextView>(R.id.currentBookNameView).y).toInt()
                    setScrollLimit(scrollTotal + itemTop)
                    targetBook?.let {
                        adapter.updateCurrentBookInfo(holder as BaseViewHolder, it, targetBookName)
                    }
                }
            }
        }
    }

    /**
     * Saves the cursors first so the next loadMore continues from this page. An empty list only
     * disables load-more and does not call loadMoreComplete. A skip of -1 marks the last page: its
     * rows are added and load-more is turned off.
     */
    private fun bindPage(page: BookstoreChannelPage) {
        this.skip = page.skip
        this.skipBooks = page.skipBooks
        var isFirstPage = false
        if (isReloading) {
            isReloading = false
            isFirstPage = true
        }
        if (page.bookList.isNullOrEmpty()) {
            // 暂无更多数据
            adapter.setEnableLoadMore(false)
        } else {
            val typeAdapterList = ArrayList<BookstoreTypeAdapterItem>()
            page.bookList.forEach {
                typeAdapterList.add(BookstoreTypeAdapterItem(it))
            }
            // Only the first page after requestPage replaces the adapter data. Later pages are
            // appended.
            if (isFirstPage) {
                adapter.setNewData(typeAdapterList)
            } else {
                adapter.addData(typeAdapterList)
            }
            if (page.skip == -1) {
                adapter.setEnableLoadMore(false)
            } else {
                adapter.setEnableLoadMore(true)
            }
            adapter.loadMoreComplete()
        }
    }

    /**
     * Clearing the listener before super drops the adapter's reference to the anonymous listener,
     * which captures this activity.
     */
    override fun onDestroy() {
        adapter.setListener(null)
        super.onDestroy()
    }

    /**
     * Each observer is tied to the activity's lifecycle. Bookshelf add and remove events refresh
     * both the recommended rows and the header for that id. Read-record updates are forwarded to
     * the view model.
     */
    private fun observeBusEvents() {
        LiveEventBus.get<String>("bookshelfAddBook").observe(
            this
        ) {
            updateRecommendBookItems(it)
            updateHeaderBook(it)
        }
        LiveEventBus.get<String>("bookshelfRemoveBook").observe(
            this
        ) {
            updateRecommendBookItems(it)
            updateHeaderBook(it)
        }
        LiveEventBus.get<String>("readRecordEntityAddOrUpdate").observe(
            this
        ) {
            viewModel.onReadRecordUpdated(it)
        }
    }

    private fun startObserveViewModel() {
        viewModel.openReadEvent.observe(this) { readIntent ->
            readIntent ?: return@observe
            ReadBookActivity.start(
                this,
                readIntent
            )
        }
        viewModel.chapterParsedEvent.observe(this) { result ->
            updateVisibleBook(result.bookId, result.content)
        }
        viewModel.pageState.observe(this) { state ->
            swipeRefreshLayout.isRefreshing = false
            when (state) {
                is ResourceState.Loading -> {}
                is ResourceState.Success -> {
                    state.data?.let(::bindPage)
                }

                is ResourceState.ErrorState -> {
                    // Resetting the throttle means the next pull after an error always sends a
                    // request.
                    lastRefreshTime = 0L
                }
            }
        }
        viewModel.bookstoreTypeRefreshEvent.observe(this) { refresh ->
            val position = refresh.position
            // The position is a data index, checked against adapter.data.size. Refreshes that fall
            // outside the data, or that carry itemType -1, are dropped.
            if (position < 0 || refresh.itemType == -1 || position >= adapter.data.size) {
                return@observe
            }
            val adapterItem = BookstoreTypeAdapterItem(
                BookstoreChannelItem(
                    refresh.header,
                    refresh.bookList,
                    refresh.tagList,
                    refresh.banner,
                    refresh.skipBooks
                )
            )
            adapter.setData(position, adapterItem)
        }
        viewModel.bookChangedEvent.observe(this) {
            updateRecommendBookItems(it)
            updateHeaderBook(it)
        }
    }

    /**
     * Sends the number of rows already loaded along with the saved cursors. isReloading stays
     * unchanged, so the result is appended.
     */
    private fun loadMore() {
        viewModel.requestBookstorePage(
            extData,
            bookId,
            channelId,
            schemeId,
            adapter.data.size,
            skip = skip,
            skipBooks = skipBooks
        )
    }

    /**
     * Load-more is disabled while the request is in flight, and bindPage turns it back on unless
     * skip is -1. The sixth argument is true for a pull-to-refresh and false for the initial load.
     * Both cursors restart at 0.
     */
    private fun requestPage(isRefresh: Boolean = false) {
        adapter.setEnableLoadMore(false)
        swipeRefreshLayout.isRefreshing = true
        isReloading = true
        viewModel.requestBookstorePage(
            extData,
            bookId,
            channelId,
            schemeId,
            0,
            !isRefresh,
            0,
            0
        )
    }

    /**
     * Returns [first, last] so that callers can destructure it.
     */
    private fun getVisibleRange(layoutManager: LinearLayoutManager): IntArray {
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        return intArrayOf(first, last)
    }
    /**
     * Uses operateGroupView's visibility as the current state, and the early returns make repeated
     * calls do nothing. As a result, reportBookExposure fires only on the switch to expanded, not
     * on every scroll event.
     */
    private fun updateToolbarState(isShow: Boolean) {
        if (isShow) {
            if (operateGroupView.visibility == View.VISIBLE) {
                return
            }
            titleView.alpha = 1f
            gotoBookshelfBtn.visibility = View.GONE
            gotoBookstoreBtn.visibility = View.GONE
            operateGroupView.visibility = View.VISIBLE
            switchBookBtn.visibility = View.VISIBLE
            reportBookExposure()
        } else {
            if (operateGroupView.visibility == View.GONE) {
                return
            }
            titleView.alpha = 0f
            gotoBookshelfBtn.visibility = View.VISIBLE
            gotoBookstoreBtn.visibility = View.VISIBLE
            operateGroupView.visibility = View.GONE
            switchBookBtn.visibility = View.GONE
        }
    }
}
