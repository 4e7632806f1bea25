/*
 * Shows a book detail screen in which one or more books sit in a swipeable banner above a
 * RecyclerView of detail cells for the selected book. The companion start methods serialize banner
 * items into the intent and limit how many of these screens stay alive. doOnCreated then parses
 * them, builds the views, subscribes to the view model and draws the selected book. refreshPage
 * draws from pageCache when that book's page has loaded; otherwise it shows a placeholder and
 * requests the page, and the page observer fills the cache and calls refreshPage again. Clicks
 * from the toolbar, adapter and header areas become view-model calls or open other screens, and
 * their results come back through the observers.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.component.http.CDHttpException
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusWithCustomAdaptActivity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.getVisibleAreaPercent
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.BookCornerMark
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.model.BookDetailInfo
import com.tormelin.ereader.model.BookDetailInfoMarket
import com.tormelin.ereader.model.BookDetailPage
import com.tormelin.ereader.model.BookDetailTypeAdapterItem
import com.tormelin.ereader.model.Comment
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.ui.adapter.BookDetailAdapter
import com.tormelin.ereader.ui.adapter.BookDetailBannerAdapter
import com.tormelin.ereader.ui.adapter.BookDetailBannerBAdapter
import com.tormelin.ereader.ui.dialog.BuyDialog
import com.tormelin.ereader.ui.fragment.BindEmailDialogFragment
import com.tormelin.ereader.ui.fragment.BookDetailReportDialogFragment
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader.ui.fragment.CommentPrivacyDialogFragment
import com.tormelin.ereader.ui.fragment.FixedPriceDialogFragment
import com.tormelin.ereader.ui.fragment.RewardGiftDialogFragment
import com.tormelin.ereader.ui.widget.BookDetailAreaBase
import com.tormelin.ereader.ui.widget.BookDetailInfoArea
import com.tormelin.ereader.ui.widget.BookDetailMarketArea
import com.tormelin.ereader.ui.widget.BookDetailS8BannerArea
import com.tormelin.ereader.ui.widget.RewardTipPopupWindow
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.JsonUtil
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.RecyclerViewExposureHelper
import com.tormelin.ereader.viewmodel.BookDetailViewModel
import com.tormelin.ereader.widget.ScaleInAndAlphaTransformer
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zhpan.bannerview.BannerViewPager
import flag.AppFlags
import java.lang.ref.WeakReference
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject
import state.ResourceState

/**
 * The activity is the click listener for the toolbar and bottom buttons. It is also the callback
 * target for the bulk-buy and fixed-price dialogs, the detail adapter and the header areas, so
 * most user actions on this screen end up in methods of this class.
 */
class BookDetailActivity : BaseBusWithCustomAdaptActivity(), View.OnClickListener,
    BulkBuyDialogFragment.BuyListener,
    FixedPriceDialogFragment.OnPurchaseListener,
    BookDetailAdapter.OnBookDetailActionListener, BookDetailAreaBase.BookDetailListener {

    /**
     * activeInstances is shared by every detail screen in the process. Entries are added in
     * doOnCreated once the intent data is valid and pruned in onDestroy. Weak references let
     * finished screens be collected even if pruning has not run yet.
     */
    companion object {

        /**
         * 维护书籍详情页实例的弱引用列表
         */
        private val activeInstances = ArrayList<WeakReference<BookDetailActivity>>()

        /**
         * A null context or an empty list starts nothing. When the user config's
         * bookDetailBannerScrollerAble is not 2, only the tapped item is sent and the selected
         * position becomes 0. Example: a list of 5 with position 3 launches a one-item list. With
         * the value 2, the whole list is sent and the position is kept.
         */
        fun start(
            context: Context?,
            list: List<BookDetailBannerItem>,
            position: Int,
            fromBookstore: Boolean = false
        ) {
            if (context == null || list.isEmpty()) {
                return
            }
            var selectedPosition = 0
            // Keep at most two detail pages alive; hand the send id of a finished page over to the oldest one left
            if (activeInstances.size >= 3) {
                val iterator = activeInstances.iterator()
                // This stays blank unless a finished screen is the current owner of the send id,
                // as checked by CDConfigs.hasSendIdForOwner.
                var ownedSendId: String? = ""
                while (iterator.hasNext() && activeInstances.size > 2) {
                    val activity = iterator.next().get()
                    if (activity != null) {
                        // Ownership is keyed by the activity's hashCode as a string, the same key
                        // that updateSendId uses when claiming.
                        if (CDConfigs.hasSendIdForOwner(activity.hashCode().toString())) {
                            ownedSendId = CDConfigs.sendId
                        }
                        activity.finish()
                    }
                    iterator.remove()
                }
                // After trimming, index 0 is the oldest surviving screen. If its reference has
                // already been cleared, the send id is not handed to anyone.
                if (!ownedSendId.isNullOrBlank()) {
                    val activity = activeInstances.getOrNull(0)?.get()
                    if (activity != null) {
                        CDConfigs.trySetSendId(ownedSendId, activity.hashCode().toString())
                    }
                }
            }
            val launchList: List<BookDetailBannerItem>
            if (AppBizDataManager.currentUserConfig().bookDetailBannerScrollerAble != 2) {
                // A position outside the list aborts the launch entirely instead of falling back
                // to another item.
                val item = list.getOrNull(position) ?: return
                launchList = arrayListOf(item)
            } else {
                selectedPosition = position
                launchList = list
            }
            // doOnCreated reads this JSON back into BookDetailBannerItem objects, so the items
            // must survive this round trip.
            val bookListJson = JsonUtil.toJson(launchList, "bookDetail")
            val intent = Intent(context, BookDetailActivity::class.java)
            intent.putExtra("bookList", bookListJson)
            intent.putExtra("bookListSelectedPosition", selectedPosition)
            intent.putExtra("sendId", launchList.getOrNull(selectedPosition)?.sendId ?: "")
            intent.putExtra("fromBookstore", fromBookstore)
            context.startActivity(intent)
        }

        /**
         * A blank book id starts nothing. Otherwise the book is wrapped in a single banner item
         * carrying the given name, cover and corner mark, and that item opens at position 0.
         */
        fun startWithBook(
            context: Context?,
            bookId: String,
            bookName: String = "",
            bookCoverUrl: String = "",
            fromBookstore: Boolean = false,
            cornerMark: BookCornerMark = BookCornerMark()
        ) {
            if (context != null && !bookId.isBlank()) {
                start(
                    context,
                    arrayListOf(BookDetailBannerItem(bookId, bookCoverUrl, cornerMark, bookName = bookName)),
                    0,
                    fromBookstore
                )
            }
        }

        /**
         * Opens one book, keeping the send id it was recommended with.
         */
        fun start(
            context: Context?,
            bookId: String,
            coverUrl: String = "",
            sendId: String = "",
            fromBookstore: Boolean = false,
            cornerMark: BookCornerMark = BookCornerMark()
        ) {
            // The fourth positional argument of BookDetailBannerItem receives the send id, so the
            // recommendation's send id travels with the book.
            if (context != null && !bookId.isBlank()) {
                start(context, arrayListOf(BookDetailBannerItem(bookId, coverUrl, cornerMark, sendId)), 0, fromBookstore)
            }
        }

        /**
         * Forwards to the list-based start with fromBookstore left false.
         */
        fun startWithBanners(context: Context?, list: List<BookDetailBannerItem>, position: Int) =
            start(context, list, position)
    }

    /**
     * Created on first use. The first use is in observeViewModel, during doOnCreated.
     */
    private val viewModel by lazy { getViewModel(BookDetailViewModel::class.java) }

    /**
     * The adapter holds this activity from construction, and initViews also assigns it as the
     * adapter's action listener.
     */
    private val detailAdapter by lazy {
        BookDetailAdapter(this)
    }

    /**
     * Set by onPageSelected and consumed when the pager reaches SCROLL_STATE_IDLE, so the page is
     * reloaded once per settled swipe rather than for every page passed during a fling.
     */
    private var pageSelectedPending = false

    /**
     * Set in onStop and read once in the next onResume, which uses it to choose between a full
     * page request and a lighter book refresh.
     */
    private var wasStopped = false

    /**
     * Ensures the load-timing and reward exposure reports are sent only on the first onResume of
     * this instance.
     */
    private var pageViewReported = false

    /**
     * Captured as the first step of doOnCreated. The first onResume subtracts it to get the load
     * time it reports.
     */
    private var startTime = 0L

    /**
     * Created in initViews. Several observers dismiss it, so initViews has to run before
     * observeViewModel.
     */
    private lateinit var progressDialog: SimpleProgressDialog

    /**
     * Created on the first full-book purchase click and then reused. Its listener is replaced on
     * every click.
     */
    private var buyDialog: BuyDialog? = null

    private lateinit var recyclerView: RecyclerView

    private lateinit var addToBookshelfButton: ImageView

    private lateinit var startReadButton: TextView

    private lateinit var placeholderView: View

    private lateinit var contentView: View

    private lateinit var bannerPager: BannerViewPager<BookDetailBannerItem>

    private lateinit var rewardView: View

    private lateinit var shareView: View

    private lateinit var buyTipView: TextView

    private lateinit var titleView: TextView

    private lateinit var infoArea: BookDetailInfoArea
    private lateinit var marketArea: BookDetailMarketArea
    private lateinit var s8BannerArea: BookDetailS8BannerArea

    private lateinit var headView: View

    /**
     * This is the scroll offset at which the title becomes fully opaque. Example: scrolling half
     * this distance gives an alpha of 0.5.
     */
    private val titleThresholdPx =
        DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 217f)

    /**
     * Read from the user config in doOnCreated. The value 1 selects the BookDetailBannerBAdapter
     * layout and hides s8BannerArea; any other value selects the scaled carousel and shows
     * s8BannerArea.
     */
    private var bannerStyle = 1

    private var fromBookstore = false

    /**
     * Until the selected book's page loads, this is a stub holding only the book id and cover.
     * Click handlers read the book id from it, so they act on the selected book even before
     * loading finishes.
     */
    private var currentPage = BookDetailPage()

    /**
     * A fallback used when selectedBookIndex has no matching item, so lookups never return null.
     */
    private val emptyBannerItem = BookDetailBannerItem()

    /**
     * Indexes bannerItems. It is clamped in doOnCreated and updated by the pager's selection and
     * click callbacks.
     */
    private var selectedBookIndex = 0

    /**
     * Maps book id to whether a read record exists. It is filled from userObservable and read by
     * refreshActionButtons.
     */
    private var hasReadRecordMap = HashMap<String, Boolean>()

    /**
     * Maps book id to whether the book is on the bookshelf. It is written by several observers and
     * by refreshPage. bookshelfObservable replaces its contents entirely.
     */
    private var inBookshelfMap = HashMap<String, Boolean>()

    /**
     * Maps book id to its loaded page. Each load replaces the entry, and this class never removes
     * one, so swiping back to a book reuses its page.
     */
    private var pageCache = HashMap<String, BookDetailPage>()

    /**
     * refreshPage fills missing fields of these items in place from loaded pages.
     */
    private var bannerItems = ArrayList<BookDetailBannerItem>()

    /**
     * -1 means no comment is waiting. onWriteCommentClick sets it to pendingRequestCode, and the
     * bindEmailOrAgreedCommentPrivacySuccess observer clears it when it resumes the comment flow.
     */
    private var commentRequestCode = -1

    private val pendingRequestCode = 1

    override fun getLayoutResId(): Int = R.layout.activity_book_detail

    override fun initSystemBar() {
        setupCommonSystemBar(Color.parseColor("#f5f5f5"))
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        // Recorded before any parsing, so the reported load time includes setting up the views.
        startTime = System.currentTimeMillis()
        val bookJsonString = intent?.getStringExtra("bookList")
        if (bookJsonString.isNullOrEmpty()) {
            finish()
            return
        }
        // A null or empty list after parsing finishes the screen, just like a missing extra does.
        val bookList = JsonUtil.fromJson(bookJsonString) as ArrayList<BookDetailBannerItem>?
        if (bookList.isNullOrEmpty()) {
            finish()
            return
        }
        // Registration happens only after the input is known to be valid, so a screen that
        // finishes early never enters activeInstances.
        activeInstances.add(WeakReference(this))
        bannerStyle = AppBizDataManager.currentUserConfig().getBannerStyle()
        bannerItems = bookList
        selectedBookIndex = intent?.getIntExtra("bookListSelectedPosition", 0) ?: 0
        fromBookstore = intent?.getBooleanExtra("fromBookstore", false) ?: false
        // Clamps an out-of-range position. Example: 7 with 3 items becomes 2, and -1 becomes 0.
        if (selectedBookIndex >= bannerItems.size) {
            selectedBookIndex = bannerItems.size - 1
        } else if (selectedBookIndex < 0) {
            selectedBookIndex = 0
        }
        AppFlags.setBookDetailVisited(true)
        // Order matters here. The views and progressDialog must exist before the observers can
        // fire. The banner must be created before an item can be selected. refreshPage and
        // updateSendId then act on that selected index.
        initViews()
        observeViewModel()
        bannerPager.create(bannerItems)
        bannerPager.setCurrentItem(selectedBookIndex, false)
        refreshPage()
        updateSendId()
    }

    private fun observeViewModel() {
        viewModel.run {

            // The page is cached under its own book id rather than the selected one. A page that
            // arrives after the user has swiped away only fills the cache, because refreshPage
            // redraws whichever book is currently selected.
            appRatingPageObservable.observe(this@BookDetailActivity) { state ->
                if (state is ResourceState.Success) {
                    val page = state.data
                    if (page != null) {
                        pageCache[page.content.bookId] = page
                        refreshPage()
                    }
                }
            }

            // The maps are updated for whatever book the status reports, but the buttons only
            // reflect the selected book.
            userObservable.observe(this@BookDetailActivity) { status ->
                inBookshelfMap[status.bookId] = status.inBookshelf
                hasReadRecordMap[status.bookId] = status.hasReadRecord
                refreshActionButtons()
            }

            // The map is cleared before rebuilding, so a book missing from the list counts as not
            // on the bookshelf, and its add button shows again.
            bookshelfObservable.observe(this@BookDetailActivity) { books ->
                inBookshelfMap.clear()
                for (book in books) {
                    inBookshelfMap[book.bookId] = true
                }
                refreshActionButtons()
            }

            // A book was added to the bookshelf
            addedToBookshelfObservable.observe(this@BookDetailActivity) { bookId ->
                AppBizUtils.notifyBookshelfChanged()
                // The bookshelf-change broadcast goes out first. When this book's page is not
                // cached, the page flag and the local map are left as they are.
                val page = pageCache[bookId] ?: return@observe
                page.navigation.inBookshelf = true
                inBookshelfMap[bookId] = true
                refreshActionButtons()
            }

            // A null intention is ignored. Otherwise the reader opens and carries over the
            // bookstore flag.
            readIntentionObservable.observe(this@BookDetailActivity) { readIntention ->
                if (readIntention == null) return@observe
                ReadBookActivity.start(
                    this@BookDetailActivity,
                    readIntention,
                    fromBookstore = fromBookstore
                )
            }

            // Reloading the page replaces the cache entry through appRatingPageObservable, which
            // redraws the comment cells.
            LiveEventBus.get<String>("commentChanged").observe(this@BookDetailActivity) { bookId ->
                viewModel.requestPage(bookId)
            }

            // Result of buying the full book
            buyFullBookObservable.observe(this@BookDetailActivity) { state ->
                if (state is ResourceState.Success) {
                    // On success, both the progress dialog and the buy dialog close, and the page
                    // is reloaded so the purchase shows. On error, only the progress dialog
                    // closes, which leaves the buy dialog open for another try.
                    progressDialog.dismiss()
                    buyDialog?.dismiss()
                    val fullBook = state.data
                    if (fullBook != null) {
                        if (state.message.isNullOrEmpty()) {
                            ToastUtil.showToast(this@BookDetailActivity, R.string.buy_success)
                        } else {
                            ToastUtil.showToast(this@BookDetailActivity, state.message)
                        }
                        viewModel.requestPage(fullBook.bookId)
                    }
                } else if (state is ResourceState.ErrorState) {
                    progressDialog.dismiss()
                    val error = state.error
                    if (error != null) {
                        if (!error.message.isNullOrBlank()) {
                            ToastUtil.showToast(this@BookDetailActivity, error.message!!)
                        }
                        // For a CDHttpException with error code 10011, the recharge screen opens
                        // after the error toast.
                        if (error is CDHttpException && error.errorCode == 10011) {
                            PayBizManager.startRecharge(this@BookDetailActivity, source = "BookDetail")
                        }
                    }
                }
            }

            // The bulk-buy dialog opens for currentPage's book, and only when the returned chapter
            // info is non-empty.
            bulkBuyChapterObservable.observe(this@BookDetailActivity) { chapterInfo ->
                if (!chapterInfo.isNullOrEmpty()) {
                    BulkBuyDialogFragment.newInstance(currentPage.content.bookId, chapterInfo, false, "bookDetail")
                        .show(supportFragmentManager, "bulkBuyDialogFragmentTag")
                }
            }

            // Result of reporting a comment
            reportCommentResultObservable.observe(this@BookDetailActivity) { result ->
                if (!result.message.isNullOrBlank()) {
                    ToastUtil.showToast(this@BookDetailActivity, result.message)
                }
                // extData holds the adapter position of the comment cell. If that cell is off
                // screen, no holder is found and the cell is not updated. runCatching swallows any
                // exception from the adapter update.
                if (result.data.success && result.data.position >= 0 && result.extData != null) {
                    runCatching {
                        val holder = getViewHolder(result.extData!!)
                        if (holder != null) {
                            detailAdapter.removeComment(holder, result.extData!!, result.data.commentId, result.data.position)
                        }
                    }
                }
            }

            // Result of liking a comment
            supportCommentResultObservable.observe(this@BookDetailActivity) { result ->
                if (!result.data.message.isNullOrBlank()) {
                    ToastUtil.showToast(this@BookDetailActivity, result.data.message!!)
                }
                // This works like the report result above. The cell's like state changes only when
                // its holder is still bound.
                if (result.data.success && result.data.position >= 0 && result.extData != null) {
                    runCatching {
                        val holder = getViewHolder(result.extData!!)
                        if (holder != null) {
                            detailAdapter.updateCommentSupport(
                                holder,
                                result.data.hasSupported,
                                result.data.commentId,
                                result.data.position
                            )
                        }
                    }
                }
            }

            // Shows the reward tip under the reward button, centered on it horizontally
            showPopupObservable().observe(this@BookDetailActivity) { show ->
                if (show) {
                    val window = RewardTipPopupWindow(this@BookDetailActivity)
                    val loc = IntArray(2)
                    rewardView.getLocationOnScreen(loc)
                    // With Gravity.RIGHT, x is measured from the right edge of the screen.
                    // Example: a screen width of 1080, a button left edge of 960 and a width of 80
                    // give x = 1080 - 960 - 40 = 80. y places the popup below the button, raised
                    // by 10dp.
                    val x = DisplayUtil.getScreenWidth(this@BookDetailActivity) - loc[0] - rewardView.width / 2
                    val y = loc[1] + rewardView.height - AutoSizeUtils.dp2px(this@BookDetailActivity, 10f)
                    window.showAtLocation(rewardView, Gravity.TOP or Gravity.RIGHT, x, y)
                }
            }

            // Loading states are ignored. Any other state closes the progress dialog opened by the
            // report click. A success with no reasons closes it without showing anything.
            reportPageObservable().observe(this@BookDetailActivity) { value ->
                if (value is ResourceState.Loading) return@observe
                progressDialog.dismiss()
                if (value is ResourceState.Success) {
                    if (value.data?.reasonList.isNullOrEmpty()) return@observe
                    val reportList = value.data!!.reasonList
                    BookDetailReportDialogFragment.newInstance(currentPage.content.bookId, reportList)
                        .show(supportFragmentManager, "bookDetailReportDialogFragmentTag")
                    return@observe
                }
                if (value is ResourceState.ErrorState) {
                    val error = value.error ?: return@observe
                    if (error.message.isNullOrBlank()) return@observe
                    ToastUtil.showToast(this@BookDetailActivity, error.message!!)
                }
            }

            // Posting queues this update after any setNewData already posted by refreshPage, since
            // posts to the same view run in order.
            chapterParseObservable().observe(this@BookDetailActivity) { result ->
                recyclerView.post {
                    detailAdapter.updateChapterContent(result.bookId, result.content)
                }
            }

            // extData is the adapter position of the recommendation cell. Nothing changes when
            // there are no recommendations or when that cell has no bound holder.
            refreshPageObservable().observe(this@BookDetailActivity) { value ->
                val recommendBooks = value.data.item.recommendBooks
                if (recommendBooks.isNullOrEmpty() ||
                    value.extData == null
                ) {
                    return@observe
                }
                val holder = getViewHolder(value.extData!!) ?: return@observe
                detailAdapter.refreshRecommendB(holder, value.extData!!, recommendBooks, value.data.skipBooks)
            }

            LiveEventBus.get<Unit>("bindEmailOrAgreedCommentPrivacySuccess").observe(this@BookDetailActivity) {
                // Resume writing a comment once the blocking email/privacy step is done
                if (AppUtil.isActivityRunningOnTop(
                        this@BookDetailActivity,
                        BookDetailActivity::class.java.simpleName
                    ) && commentRequestCode == pendingRequestCode
                ) {
                    // Cleared before opening the editor, so a repeated success event cannot open a
                    // second editor.
                    commentRequestCode = -1
                    WriteBookCommentActivity.start(
                        this@BookDetailActivity,
                        currentPage.content.bookId,
                        "bookDetail"
                    )
                }
            }
        }
    }

    private fun initViews() {
        progressDialog = SimpleProgressDialog(this@BookDetailActivity)
        findViewById<View>(R.id.backBtn).setOnClickListener(this)
        recyclerView = findViewById(R.id.recyclerView)
        // The title fades in with the scroll offset and stays fully opaque past titleThresholdPx.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                val distance = rv.computeVerticalScrollOffset()
                if (distance < titleThresholdPx) {
                    titleView.alpha = distance * 1f / titleThresholdPx
                } else {
                    titleView.alpha = 1f
                }
                super.onScrolled(rv, dx, dy)
            }
        })
        recyclerView.run {
            adapter = detailAdapter
            layoutManager = LinearLayoutManager(this@BookDetailActivity, RecyclerView.VERTICAL, false)
        }
        // The helper passes exposed adapter positions to handleExposure, which reads the tagged
        // views under those positions.
        RecyclerViewExposureHelper(recyclerView, 1,
            object : RecyclerViewExposureHelper.ExposureCallback {
                override fun onExposure(ids: ArrayList<Int>) {
                    handleExposure(ids)
                }
            }, this@BookDetailActivity)
        // The header is inflated against the RecyclerView's parent to get layout params but is not
        // attached there. The adapter hosts it as a header above the detail cells.
        headView = layoutInflater.inflate(
            R.layout.activity_book_detail_head_view,
            (recyclerView.parent as ViewGroup),
            false
        )
        detailAdapter.addHeaderView(headView)
        detailAdapter.listener = this@BookDetailActivity
        headView.run {
            infoArea = findViewById(R.id.bookDetailInfoAreaView)
            infoArea.setListener(this@BookDetailActivity)
            marketArea = findViewById(R.id.bookDetailMarketArea)
            marketArea.setListener(this@BookDetailActivity)
            s8BannerArea = findViewById(R.id.bookDetailBaseArea)
            s8BannerArea.setListener(this@BookDetailActivity)

            bannerPager = findViewById(R.id.bannerView)
            bannerPager.setLifecycleRegistry(lifecycle)
            bannerPager.setInterval(800)
            // onPageSelected only records the index. The reload waits until scrolling is idle, so
            // one swipe causes one page load and one send-id claim.
            bannerPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    if (ViewPager2.SCROLL_STATE_IDLE == state && pageSelectedPending) {
                        pageSelectedPending = false
                        refreshPage()
                        updateSendId()
                    }
                    super.onPageScrollStateChanged(state)
                }

                override fun onPageSelected(position: Int) {
                    pageSelectedPending = true
                    selectedBookIndex = position
                }
            })
            bannerPager.run {

                setAutoPlay(false)

                setUserInputEnabled(true)

                setIndicatorVisibility(View.GONE)
                // Tapping a side page scrolls to it. onPageSelected then also fires and marks the
                // reload as pending.
                setOnPageClickListener { _, position ->
                    if (selectedBookIndex != position) {
                        selectedBookIndex = position
                        bannerPager.setCurrentItem(position, true)
                    }
                }
                // Style 1 uses the B adapter at 154dp high, with a 12dp reveal and no transformer.
                // Any other style uses the scaled adapter at 153dp, with a 109dp reveal and pages
                // scaled from 0.7 to 1.
                when (bannerStyle) {

                    1 -> {
                        layoutParams.height = AutoSizeUtils.dp2px(context, 154f)
                        val bAdapter = BookDetailBannerBAdapter()
                        bAdapter.setListener(object : BookDetailBannerBAdapter.ItemChildClickListener {
                            override fun onItemChildClick(viewId: Int, position: Int) {
                                if (viewId == R.id.bookCategoryView) {
                                    // The link is read from currentPage, which is the selected
                                    // book's page, and not from the clicked position.
                                    if (currentPage.content.categoryLink.isNullOrBlank()) return
                                    NdActionUtil.doAction(
                                        this@BookDetailActivity,
                                        currentPage.content.categoryLink,
                                        LocalNdActionExtraParams(
                                            bookstoreFlag = fromBookstore
                                        )
                                    )
                                }
                            }
                        })
                        setAdapter(bAdapter)
                        setRevealWidth(AutoSizeUtils.dp2px(context, 12f))
                        setPageTransformer(null)
                    }

                    else -> {
                        val sAdapter = BookDetailBannerAdapter()
                        setAdapter(sAdapter)
                        setPageStyle(8, 0.7f)
                        setRevealWidth(AutoSizeUtils.dp2px(context, 109f))
                        layoutParams.height = AutoSizeUtils.dp2px(context, 153f)
                        setPageTransformer(ScaleInAndAlphaTransformer(0.7f, 1f))
                    }
                }
            }
            contentView = findViewById(R.id.bookDetailContentView)
            placeholderView = findViewById(R.id.bookDetailPlaceholderView)
        }
        when (bannerStyle) {
            1 -> s8BannerArea.gone()
            else -> s8BannerArea.visible()
        }
        titleView = findViewById(R.id.titleView)
        // The title stays invisible until the first scroll sets its alpha.
        titleView.alpha = 0f
        findViewById<View>(R.id.toolbarBuyView).setOnClickListener(this)
        buyTipView = findViewById(R.id.toolbarBuyTipView)
        // The buy tip stays hidden until a loaded page supplies a batch-buy prompt.
        buyTipView.visibility = View.GONE
        shareView = findViewById(R.id.toolbarShareView)
        shareView.setOnClickListener(this)
        findViewById<View>(R.id.toolbarReportView).setOnClickListener(this)
        rewardView = findViewById(R.id.toolbarRewardView)
        rewardView.setOnClickListener(this@BookDetailActivity)
        rewardView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                return true
            }
        })
        startReadButton = findViewById(R.id.startReadBtn)
        startReadButton.setOnClickListener(this@BookDetailActivity)
        addToBookshelfButton = findViewById(R.id.addToBookshelfBtn)
        addToBookshelfButton.setOnClickListener(this@BookDetailActivity)
    }

    /**
     * Claims the selected item's send id for this screen, keyed by hashCode. When the index has no
     * item, emptyBannerItem's send id is used.
     */
    private fun updateSendId() {
        CDConfigs.trySetSendId(
            (bannerItems.getOrNull(selectedBookIndex) ?: emptyBannerItem).sendId,
            hashCode().toString()
        )
    }

    /**
     * Missing map entries count as false. A book with no status yet therefore shows "start read"
     * and a visible add button. An item with a blank id leaves the buttons unchanged.
     */
    private fun refreshActionButtons() {
        val item = bannerItems.getOrNull(selectedBookIndex) ?: return
        if (item.bookId.isNullOrBlank()) return
        if (hasReadRecordMap[item.bookId] == true) {
            startReadButton.setText(R.string.continue_read)
        } else {
            startReadButton.setText(R.string.start_read)
        }
        if (inBookshelfMap[item.bookId] == true) {
            addToBookshelfButton.visibility = View.GONE
        } else {
            addToBookshelfButton.visibility = View.VISIBLE
        }
    }

    /**
     * Every call asks the view model to refresh the selected book's status. On a cache miss, the
     * screen shows a placeholder, clears the cell list and requests the page; the page observer
     * then calls back here. On a hit, the screen binds the cached page, fills missing banner
     * fields and reports exposure.
     */
    private fun refreshPage() {
        val bookItem = bannerItems.getOrNull(selectedBookIndex) ?: emptyBannerItem
        viewModel.refreshBook(bookItem.bookId)
        val cachedPage = pageCache[bookItem.bookId]
        var needRefreshBanner = false
        if (cachedPage == null) {
            currentPage = BookDetailPage(
                content = BookDetailInfo(bookId = bookItem.bookId, coverUrl = bookItem.bookCoverUrl)
            )
            detailAdapter.setBookDetailInfo(currentPage.content)
            // Clearing is posted, just like filling is, so an earlier queued setNewData cannot
            // overwrite this one.
            recyclerView.post {
                detailAdapter.setNewData(ArrayList())
            }
            contentView.visibility = View.GONE
            placeholderView.visibility = View.VISIBLE
            buyTipView.visibility = View.GONE
            shareView.visibility = View.GONE
            viewModel.requestPage(bookItem.bookId)
        } else {
            currentPage = cachedPage
            detailAdapter.setBookDetailInfo(currentPage.content)
            val itemList = ArrayList<BookDetailTypeAdapterItem>()
            cachedPage.cellList.forEach {
                itemList.add(BookDetailTypeAdapterItem(it))
            }
            recyclerView.post {
                detailAdapter.setNewData(itemList)
            }
            if (bannerStyle != 1)
                s8BannerArea.bindInfo(currentPage.content)
            infoArea.bind(currentPage.content)
            marketArea.bind(currentPage.content.marketInfo)
            placeholderView.visibility = View.GONE
            contentView.visibility = View.VISIBLE
            // The page's bookshelf flag seeds the map. A later userObservable or
            // bookshelfObservable update can still override it.
            inBookshelfMap[currentPage.content.bookId] = currentPage.navigation.inBookshelf
            refreshActionButtons()
            // Fill banner fields that are still missing with the loaded page's data
            if (bookItem.bookCoverUrl.isNullOrBlank() && !cachedPage.content.coverUrl.isNullOrBlank()) {
                bookItem.bookCoverUrl = cachedPage.content.coverUrl
                needRefreshBanner = true
            }
            // The corner mark is replaced whenever the page has non-blank mark text that differs
            // from the banner's, even if the banner already had a mark.
            if (!cachedPage.content.cornerMark.text.isNullOrBlank() &&
                bookItem.cornerMark.text != cachedPage.content.cornerMark.text
            ) {
                bookItem.cornerMark = cachedPage.content.cornerMark
                needRefreshBanner = true
            }
            // Each of these copies fills a field only while it is blank in the banner item. The
            // inequality prevents a refresh when the page's value is the same blank value.
            if (bookItem.bookName.isNullOrBlank() &&
                bookItem.bookName != cachedPage.content.name
            ) {
                bookItem.bookName = cachedPage.content.name
                needRefreshBanner = true
            }
            if (bookItem.bookAuthorName.isNullOrBlank() &&
                bookItem.bookAuthorName != cachedPage.content.authorName
            ) {
                bookItem.bookAuthorName = cachedPage.content.authorName
                needRefreshBanner = true
            }
            if (bookItem.bookCategory.isNullOrBlank() &&
                bookItem.bookCategory != cachedPage.content.category
            ) {
                bookItem.bookCategory = cachedPage.content.category
                needRefreshBanner = true
            }
            if (bookItem.bookRemark.isNullOrBlank() &&
                bookItem.bookRemark != cachedPage.content.bookRemark
            ) {
                bookItem.bookRemark = cachedPage.content.bookRemark
                needRefreshBanner = true
            }
            if (bookItem.bookAgeTag.isNullOrBlank() &&
                bookItem.bookAgeTag != cachedPage.content.ageTag
            ) {
                bookItem.bookAgeTag = cachedPage.content.ageTag
                needRefreshBanner = true
            }
            // Style 1 reloads the whole banner list. Other styles redraw only the selected item.
            if (needRefreshBanner) {
                if (bannerStyle == 1) {
                    bannerPager.refreshData(bannerItems)
                } else {
                    bannerPager.adapter.notifyItemChanged(selectedBookIndex)
                }
            }
            titleView.text = cachedPage.content.name
            if (cachedPage.navigation.batchBuy.prompt.isNullOrBlank()) {
                buyTipView.visibility = View.GONE
            } else {
                buyTipView.visibility = View.VISIBLE
                buyTipView.text = cachedPage.navigation.batchBuy.prompt
            }
            if (cachedPage.navigation.shareLink.isNullOrBlank()) {
                shareView.visibility = View.GONE
            } else {
                shareView.visibility = View.VISIBLE
            }
            // This is sent every time a cached page is drawn, including when swiping back to a
            // book. The index is 1-based: selectedBookIndex 0 is reported as 1. The style is
            // reported as S7 for style 1 and S8 otherwise.
            val eventMap = HashMap<String, Any>()
            eventMap["position"] = 60000000L
            eventMap["index"] = selectedBookIndex + 1
            eventMap["type"] = 1
            eventMap["style"] = if (bannerStyle == 1) "S7" else "S8"
            eventMap["serial"] = currentPage.content.bookId
            SensorsDataHelper.reportCDExposureWithMapToSingleList(60000000L, eventMap)
            // A market of type 3 that has a link adds a separate exposure record for this book.
            if (currentPage.content.marketInfo.type == 3) {
                if (!currentPage.content.marketInfo.link.isNullOrEmpty()) {
                    val exposureMap = HashMap<String, Any>()
                    exposureMap["position"] = 60080000L
                    exposureMap["bookid"] = currentPage.content.bookId
                    SensorsDataHelper.reportCDExposure(exposureMap)
                }
            }
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {

            R.id.backBtn -> finish()

            R.id.toolbarShareView -> {
                if (!currentPage.navigation.shareLink.isNullOrBlank()) {
                    NdActionUtil.doAction(
                        this@BookDetailActivity,
                        currentPage.navigation.shareLink,
                        LocalNdActionExtraParams(
                            bookstoreFlag = fromBookstore
                        )
                    )
                }
            }

            // The progress dialog shown here is closed by the reportPageObservable observer.
            R.id.toolbarReportView -> {
                val reportMap = HashMap<String, Any>()
                reportMap["position"] = 60100005L
                reportMap["bookid"] = currentPage.content.bookId
                SensorsDataHelper.reportCDClick(reportMap)
                progressDialog.show()
                viewModel.reportBook(currentPage.content.bookId)
            }

            R.id.toolbarBuyView -> {
                // isMulti chooses the flow. 1 fetches chapters for bulk buying, 2 opens the
                // full-book dialog, 3 and 4 only show a toast, and any other value opens recharge.
                when (currentPage.navigation.batchBuy.isMulti) {
                    1 -> {
                        val buyMap = HashMap<String, Any>()
                        buyMap["position"] = 60060000L
                        buyMap["bookid"] = currentPage.content.bookId
                        SensorsDataHelper.reportCDClick(buyMap)
                        viewModel.buyChapter(currentPage.content.bookId, currentPage.content.chapterId.toString())
                    }

                    2 -> {
                        if (buyDialog == null) {
                            buyDialog = BuyDialog(this@BookDetailActivity)
                        }
                        val fullBook = FullBook(
                            currentPage.content.bookId,
                            currentPage.content.name,
                            currentPage.content.authorName,
                            currentPage.content.coverUrl,
                            currentPage.navigation.batchBuy.fullPrice
                        )
                        buyDialog?.run {
                            show()
                            setData(fullBook)
                            // The listener is replaced on every click, so onBuy always buys the
                            // FullBook built for this click.
                            setListener(object : BuyDialog.Listener {
                                override fun onRecharge() {
                                    PayBizManager.startRecharge(this@BookDetailActivity, source = "BookDetail")
                                }

                                override fun onBuy() {
                                    progressDialog.show()
                                    viewModel.buyFullBook(fullBook)
                                }
                            })
                        }
                    }

                    3 -> {
                        ToastUtil.showToast(this@BookDetailActivity, R.string.new_user_free_book_tip)
                    }

                    4 -> {
                        ToastUtil.showToast(this@BookDetailActivity, R.string.full_book_has_buyed)
                    }

                    else -> {
                        PayBizManager.startRecharge(this@BookDetailActivity, source = "BookDetail")
                    }
                }
            }

            R.id.toolbarRewardView -> {
                val rewardMap = HashMap<String, Any>()
                rewardMap["position"] = 40230000L
                rewardMap["bookid"] = currentPage.content.bookId
                SensorsDataHelper.reportCDClick(rewardMap)
                RewardGiftDialogFragment.newInstance(currentPage.content.bookId)
                    .show(
                        supportFragmentManager,
                        "rewardGiftDialogFragmentTag"
                    )
            }

            R.id.startReadBtn -> {
                val readMap = HashMap<String, Any>()
                readMap["position"] = 60050000L
                readMap["bookid"] = currentPage.content.bookId
                SensorsDataHelper.reportCDClick(readMap)
                viewModel.startReadBook(currentPage.content.bookId, currentPage.content.name)
            }

            R.id.addToBookshelfBtn -> {
                val addMap = HashMap<String, Any>()
                addMap["position"] = 60040000L
                addMap["bookid"] = currentPage.content.bookId
                SensorsDataHelper.reportCDClick(addMap)
                viewModel.addToBookshelf(currentPage.content.bookId, currentPage.content.chapterId.toString())
            }
        }
        // Click tracking runs after every branch, including back.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onDestroy() {
        // The check covers a screen that finished in doOnCreated before initViews ran, when
        // marketArea was never assigned.
        if (this::marketArea.isInitialized) {
            marketArea.release()
        }
        super.onDestroy()
        // This removes this screen along with any cleared references.
        activeInstances.removeAll { it.get() == null || it.get() == this }
    }

    override fun onResume() {
        super.onResume()
        val item = bannerItems.getOrNull(selectedBookIndex)
        if (item != null) {
            // Returning from a stopped state with a type 3 market on the cached page reloads the
            // whole page. Otherwise, and on every other resume, only the book's status is
            // refreshed.
            if (wasStopped) {
                wasStopped = false
                // A running market promotion needs the whole page reloaded
                val needRefreshMarket = pageCache[item.bookId]?.content?.marketInfo?.type == 3
                if (needRefreshMarket) {
                    viewModel.requestPage(item.bookId)
                } else {
                    viewModel.refreshBook(item.bookId)
                }
            } else {
                viewModel.refreshBook(item.bookId)
            }
        }
        if (!pageViewReported) {
            pageViewReported = true
            SensorsDataHelper.reportPageViewLoadTiming(60000000L, System.currentTimeMillis() - startTime)
            val map = HashMap<String, Any>()
            map["position"] = 40230000L
            // On the first resume the page has usually not loaded yet, so this book id comes from
            // the stub page built in refreshPage.
            map["bookid"] = currentPage.content.bookId
            SensorsDataHelper.reportCDExposure(map)
        }
    }

    override fun onStop() {
        wasStopped = true
        super.onStop()
    }

    /**
     * Walks the view tree depth first. Children's ids are added before the view's own id. A view
     * contributes its id when getVisibleAreaPercent returns 7 or more and its
     * view_tag_book_detail_index_item tag is a String. An exception while reading one view is
     * ignored, and its children are still walked.
     */
    private fun collectExposureIds(view: View?): ArrayList<String> {
        val list = ArrayList<String>()
        if (view != null) {
            var indexStr: String? = null
            try {
                if (view.getVisibleAreaPercent() >= 7) {
                    val index = view.getTag(R.id.view_tag_book_detail_index_item)
                    if (index is String) {
                        indexStr = index
                    }
                }
            } catch (e: Exception) {
            }
            if (view is ViewGroup) {
                val childCount = view.childCount
                for (i in 0 until childCount) {
                    list.addAll(collectExposureIds(view.getChildAt(i)))
                }
            }
            if (!indexStr.isNullOrBlank()) {
                list.add(indexStr)
            }
        }
        return list
    }

    private fun handleExposure(exposurePositionList: ArrayList<Int>) {
        // Views are read here on the calling main thread; grouping and reporting run on the view
        // model's IO coroutine, and any exception drops the whole batch silently.
        val exposureIds = ArrayList<String>()
        try {
            if (recyclerView.layoutManager == null) {
                return
            }
            for (position in exposurePositionList) {
                // Positions whose views are not laid out are skipped.
                val itemView = recyclerView.layoutManager!!.findViewByPosition(position) ?: continue
                val ids = collectExposureIds(itemView)
                if (!ids.isNullOrEmpty()) {
                    exposureIds.addAll(ids)
                }
            }
        } catch (e: Exception) {
            return
        }
        viewModel.launchOnIO {
            try {
                if (exposureIds.isNotEmpty()) {
                    // Group the exposure entries by their "position" value
                    val groups = HashMap<Long, ArrayList<String>>()
                    for (exposureId in exposureIds) {
                        try {
                            // Each id is a JSON string with a long "position" field. Ids that fail
                            // to parse are left out of every group.
                            val position = JSONObject(exposureId).getLong("position")
                            val group = groups.getOrPut(position) { ArrayList() }
                            group.add(exposureId)
                            groups[position] = group
                        } catch (e: Exception) {
                        }
                    }
                    // Sends one report per position value. Example: ids with positions 100, 100
                    // and 200 produce two calls, the first with two entries.
                    groups.forEach {
                        SensorsDataHelper.reportCDExposure(it.key, it.value)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns null when the position has no bound holder or the holder is not a BaseViewHolder.
     */
    private fun getViewHolder(position: Int): BaseViewHolder? {
        return recyclerView.findViewHolderForAdapterPosition(position) as? BaseViewHolder
    }

    /**
     * Opening a recommended book goes through the companion start, so it can finish older detail
     * screens. Any other action type is handed to NdActionUtil with the bookstore flag.
     */
    override fun onRecommendClick(index: String, books: ArrayList<BookDetailBannerItem>, position: Int) {
        val action = NdActionUtil.parseAction(index) ?: return
        if (action.type == "tobookdetail") {
            SensorsDataHelper.reportCDClick(action.reportId)
            start(this@BookDetailActivity, books, position, fromBookstore)
            return
        }
        NdActionUtil.doAction(
            this@BookDetailActivity,
            index,
            LocalNdActionExtraParams(
                bookstoreFlag = fromBookstore
            )
        )
    }

    override fun onWriteCommentClick(bookId: String) {
        // The flag is set before the checks, so a later bindEmailOrAgreedCommentPrivacySuccess
        // event can resume the comment flow.
        commentRequestCode = pendingRequestCode
        if (!UserRepository.getInstance().isAccountBound()) {
            BindPhoneActivity.start(this@BookDetailActivity)
            return
        }
        // The email and privacy steps apply only when CDConfigs.isAbroad is true.
        if (CDConfigs.isAbroad) {
            if (UserRepository.getInstance().needsEmailBinding()) {
                BindEmailDialogFragment.newInstance()
                    .show(supportFragmentManager, "bindEmailDialogFragment")
                return
            }
            if (!AppPreferencesHelper.isCommentPrivacyAgreed()) {
                CommentPrivacyDialogFragment.newInstance()
                    .show(supportFragmentManager, "commentPrivacyFragmentTag")
                return
            }
        }
        WriteBookCommentActivity.start(this@BookDetailActivity, bookId, "bookDetail")
    }

    /**
     * Reading needs the channel and scheme ids from the cached page. Without that page, the click
     * does nothing.
     */
    fun onChapterReadClick(chapterId: Int, volumeId: Int, status: Int) {
        val page = pageCache[currentPage.content.bookId] ?: return
        viewModel.startRead(
            page.channelId,
            page.schemeId,
            volumeId,
            page.content.bookId,
            status,
            chapterId
        )
    }

    /**
     * Replaces the cached page's market info with an empty default. The market area is rebound
     * only if the selected book is still this page's book.
     */
    override fun onMoreClick() {
        val bookId = currentPage.content.bookId
        val page = pageCache[bookId] ?: return
        page.content.marketInfo = BookDetailInfoMarket()
        val currentBook = bannerItems.getOrNull(selectedBookIndex) ?: return
        if (currentBook.bookId == bookId) {
            marketArea.bind(page.content.marketInfo)
        }
    }

    override fun onChapterReadClick(link: String) {
        NdActionUtil.doAction(
            this@BookDetailActivity,
            link,
            LocalNdActionExtraParams(
                bookstoreFlag = fromBookstore
            )
        )
    }

    /**
     * Any purchase result reloads the page, whether or not it succeeded.
     */
    override fun onPurchaseResult(bookId: String, isSuccess: Boolean) {
        viewModel.requestPage(bookId)
    }

    override fun onBookDetailClick(bookId: String, commentId: String) {
        CommentReplyListActivity.start(this, bookId, commentId)
    }

    override fun onCommentSupportClick(position: Int, comment: Comment, index: Int) {
        // Sends the inverse of the current like state, so the same click alternates between liking
        // and unliking.
        viewModel.supportComment(position, comment.commentId, !comment.hasSupport, index)
    }

    override fun onAuthorClick(bookId: String, authorId: String) {
        AuthorBookListActivity.start(this, bookId, authorId, fromBookstore)
    }

    override fun onLatestChapterClick(bookId: String, bookName: String, authorName: String, coverUrl: String, index: Int) {
        ChapterListActivity.start(this, bookId, bookName, authorName, coverUrl, index)
    }

    override fun onCommentDislikeClick(position: Int, comment: Comment, index: Int) {
        viewModel.reportComment(position, comment.commentId, index)
    }

    override fun onViewAllCommentsClick(bookId: String) {
        CommentListActivity.start(this, bookId)
    }

    fun onReloadClick() {
        viewModel.requestPage(currentPage.content.bookId)
    }

    override fun onRecommendSkipClick(section: Int, id: Int, currentSkipBook: Int) {
        // The refreshed recommendations come back through refreshPageObservable, which updates the
        // cell in place.
        viewModel.refreshRecommend(currentPage, section, id, currentSkipBook)
    }

    override fun onChapterClick(bookId: String, url: String) {
        // The parsed chapter text comes back through chapterParseObservable.
        viewModel.parseChapter(bookId, url)
    }

    /**
     * The single-argument purchase callback reloads the page through the two-argument version.
     */
    override fun onPurchaseResult(productId: String) = onPurchaseResult(productId, true)
}
