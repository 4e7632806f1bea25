/*
 * Shows a swipeable carousel of recommended books passed in as a JSON extra, with a detail panel,
 * a first-chapter preview and add-to-shelf controls for the current page. The companion start
 * serializes the list, and doOnCreated parses it, seeds inBookshelfMap and feeds the adapter. Each
 * page selection later calls updateBookDetail, which sets currentBook and asks the view model for
 * the chapter. View-model observers write shelf state into inBookshelfMap and chapter text into
 * the panel, and updateAddButton and updateToolbar read that map and the scroll offset to decide
 * which buttons and toolbar styling appear. initViews runs before the observers and listeners are
 * registered, because they all touch the lateinit views.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.math.MathUtils
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2
import coil.load
import coil.request.CachePolicy
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.BookshelfTopRecommendBook
import com.tormelin.ereader.ui.adapter.BookshelfRecommendBookListAdapter
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.JsonUtil
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.BookshelfRecommendViewModel
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlin.math.abs
import kotlin.math.min

/**
 * Handles clicks on the back, float, start-read and add-to-shelf buttons itself through onClick.
 */
class BookshelfRecommendActivity : BaseBusActivity(), View.OnClickListener {

    private lateinit var rootView: View
    private lateinit var toolbarView: View
    private lateinit var backBtn: ImageView
    private lateinit var titleView: TextView
    private lateinit var floatBtn: ImageView
    private lateinit var scrollView: NestedScrollView
    private lateinit var bookCoverView: ImageView
    private lateinit var bookNameView: TextView
    private lateinit var authorNameView: TextView
    private lateinit var tagView: TextView
    private lateinit var bookViewPager: ViewPager2
    private lateinit var scoreView: TextView
    private lateinit var ratingBarView: AppCompatRatingBar
    private lateinit var readingCountView: TextView
    private lateinit var bookDescView: TextView
    private lateinit var chapterNameView: TextView
    private lateinit var chapterContentView: TextView
    private lateinit var operateGroupView: View
    private lateinit var startReadBtn: TextView
    private lateinit var addToBookshelfBtn: ImageView

    /**
     * Created through getViewModel on first access, which happens in observeViewModel.
     */
    private val recommendViewModel: BookshelfRecommendViewModel by lazy {
        getViewModel(BookshelfRecommendViewModel::class.java)
    }

    /**
     * Scroll offset, 300 passed through getDp, at which updateToolbar switches from the
     * transparent toolbar to the black one.
     */
    private val scrollThreshold = 300.getDp()

    /**
     * Replaced by the parsed intent list in doOnCreated, and stays empty if the activity finishes
     * early.
     */
    private var recommendBooks = ArrayList<BookshelfTopRecommendBook>()
    /**
     * Book whose details are on screen. Only updateBookDetail sets it, and it stays null until the
     * first delayed update runs, so the click handlers and updateAddButton return early before
     * then.
     */
    private var currentBook: BookshelfTopRecommendBook? = null
    /**
     * Shelf state by bookId, seeded from the intent list and then overwritten by the view-model
     * observers; a missing key counts as not on the shelf.
     */
    private val inBookshelfMap = HashMap<String, Boolean>()

    private val bookListAdapter = BookshelfRecommendBookListAdapter()

    override fun getLayoutResId(): Int {
        return R.layout.activity_bookshelf_recommend
    }

    override fun initSystemBar() {
        mSystemBar.apply {
            startImmersiveMode(Color.TRANSPARENT, Color.BLACK)
            setStatusBarTextColorDark(false)
            setNavigationBarTextColorDark(false)
        }
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        // The key must match the one written by start; a missing extra becomes an empty string and
        // closes the screen.
        val bookListJsonString = intent?.getStringExtra("bookshelfTopRecommendBookListKey") ?: ""
        if (bookListJsonString.isNullOrEmpty()) {
            finish()
            return
        }
        // A null result or an empty list also finishes the activity before any view is bound.
        val bookList = JsonUtil.fromJson(bookListJsonString) as ArrayList<BookshelfTopRecommendBook>?
        if (bookList.isNullOrEmpty()) {
            finish()
            return
        }
        recommendBooks = bookList
        recommendBooks.forEach {
            inBookshelfMap[it.bookId] = it.inBookshelf
        }
        // Views are bound before the insets listener and the observers, which write to them.
        initViews()
        // The top inset pads the toolbar and the bottom inset pads the root, so content clears the
        // system bars.
        rootView.doOnApplyWindowInsets { windowInsets, _, _ ->
            toolbarView.setPadding(0, windowInsets.systemWindowInsetTop, 0, 0)
            rootView.setPadding(0, 0, 0, windowInsets.systemWindowInsetBottom)
        }
        observeViewModel()
        bookListAdapter.setBooks(recommendBooks)

        // Opens on the index reported by getLoopItemCount, without animation; this must follow
        // setBooks so the adapter already holds the list.
        bookViewPager.setCurrentItem(bookListAdapter.getLoopItemCount(), false)
        // Posted so the first toolbar state is computed after layout rather than against
        // unmeasured views.
        scrollView.post {
            updateToolbar()
        }
    }

    private fun initViews() {
        rootView = findViewById(R.id.rootView)
        toolbarView = findViewById(R.id.toolbarView)
        backBtn = findViewById(R.id.backBtn)
        titleView = findViewById(R.id.titleView)
        floatBtn = findViewById(R.id.floatBtn)
        scrollView = findViewById(R.id.scrollView)
        bookCoverView = findViewById(R.id.bookCoverView)
        bookNameView = findViewById(R.id.bookNameView)
        authorNameView = findViewById(R.id.authorNameView)
        tagView = findViewById(R.id.tagView)
        bookViewPager = findViewById(R.id.bookViewPager)
        scoreView = findViewById(R.id.scoreView)
        ratingBarView = findViewById(R.id.ratingBarView)
        readingCountView = findViewById(R.id.readingCountView)
        bookDescView = findViewById(R.id.bookDescView)
        chapterNameView = findViewById(R.id.chapterNameView)
        chapterContentView = findViewById(R.id.chapterContentView)
        operateGroupView = findViewById(R.id.operateGroupView)
        startReadBtn = findViewById(R.id.startReadBtn)
        addToBookshelfBtn = findViewById(R.id.addToBookshelfBtn)

        // Turned off on the pager, which sits inside scrollView.
        bookViewPager.isNestedScrollingEnabled = false
        toolbarView.setBackgroundColor(resources.getColor(R.color.transparent))

        backBtn.setOnClickListener(this@BookshelfRecommendActivity)

        titleView.alpha = 0f

        // Every scroll step re-evaluates the toolbar against scrollThreshold.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            updateToolbar()
        })

        bookListAdapter.setOnItemClickListener(object :
            BookshelfRecommendBookListAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BookshelfRecommendBookListAdapter,
                view: View,
                position: Int
            ) {
                // A click on a position the adapter has no book for is ignored.
                val book = bookListAdapter.getBook(position) ?: return
                val currentItem = bookViewPager.currentItem
                // Tapping a side page only scrolls it to the centre; tapping the centred page
                // opens its readOnlineHref and reports the click.
                if (abs(position - currentItem) > 0) {
                    bookViewPager.setCurrentItem(position, true)
                } else {
                    NdActionUtil.execute(
                        this@BookshelfRecommendActivity,
                        book.readOnlineHref
                    )
                    // 神策上报
                    SensorsDataHelper.reportCDClick(book.cdTrackPosition)
                }
            }

        })
        val pageTransformer = object : ViewPager2.PageTransformer {
            override fun transformPage(page: View, position: Float) {
                try {
                    // The holder is read from a view tag; if the tag is absent or of another type,
                    // the cast throws and the catch below leaves the page untransformed.
                    val viewHolder =
                        page.getTag(R.id.view_tag_bookshelf_recommend_view_holder) as BookshelfRecommendBookListAdapter.BookshelfRecommendBookListViewHolder
                    // Falls back to the screen width when the parent has not been measured yet and
                    // reports a width of 0.
                    var pageWidth =
                        if ((page.parent as View).width > 0) (page.parent as View).width else DisplayUtil.getScreenWidth(
                            page.context.applicationContext
                        )  // 这里注意是适配RecyclerView,否则直接屏幕宽度pagerWidth
                    // Scaling from the bottom edge keeps all pages aligned along the bottom.
                    viewHolder.containerView.pivotY = viewHolder.containerView.height.toFloat()
                    // Scale is 1 at the centre, shrinks linearly to 0.79 at one page away, then
                    // stays there; for example, position 0.5 gives 1 - 0.5 × 0.21 = 0.895.
                    val scaleFactor =
                        if (abs(position) > 1) 0.79f else 1 - abs(position) * (1 - 0.79f)
                    val nextPartScaleFactor = min(1f, scaleFactor)
                    viewHolder.containerView.scaleY = nextPartScaleFactor
                    val itemWidth = viewHolder.containerView.width.toFloat()
                    // The pivot moves with position: 0 gives the item centre, 1 or more gives its
                    // left edge and -1 or less its right edge, so side pages shrink toward the
                    // centre page.
                    viewHolder.containerView.pivotX =
                        MathUtils.clamp(0.5f - position, 0f, 1f) * itemWidth
                    viewHolder.containerView.scaleX = nextPartScaleFactor
                    // 平移页面，使两侧的页面紧贴当前页，并补上缩放留出的空隙
                    val pageXPosition: Float =
                        (pageWidth * position + pageWidth / 2) - ((position - 0.5f) * itemWidth + itemWidth)
                    // Sign of position, with the centre page treated as positive so there is no
                    // division by zero.
                    val direction: Number = if (position == 0f) 1 else abs(position) / position
                    // Beyond one page, each extra step pulls the page in by 21% of itemWidth; with
                    // itemWidth 300, position 2 adds 63 and position -2 subtracts 63.
                    val nextOffset: Float =
                        if (abs(position) <= 1) 0f else itemWidth * (1 - 0.79f) * (abs(position) - 1) * direction.toFloat()
                    page.translationX = -(pageXPosition + nextOffset)
                    // Only the page within half a step of the centre gets the selected background;
                    // the others get a translucent dark overlay.
                    if (abs(position) <= 0.5f) {
                        viewHolder.maskView.setBackgroundResource(com.tormelin.ereader3.en.R.drawable.bookshelf_recommend_list_item_selected_bg)
                    } else {
                        viewHolder.maskView.setBackgroundColor(Color.parseColor("#33000000"))
                    }
                } catch (e: Exception) {
                }
            }
        }
        bookViewPager.adapter = bookListAdapter
        bookViewPager.setPageTransformer(pageTransformer)

        bookViewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Keeps six pages on each side of the current one attached, so several side pages can be
        // drawn beside it.
        bookViewPager.offscreenPageLimit = 6

        bookViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The detail refresh runs 300 ms later and reads currentItem at that moment, so
                // after quick swipes each queued refresh shows the page selected last.
                bookViewPager.postDelayed({
                    updateBookDetail()
                }, 300L)
                // The exposure report goes out at once, using currentItem rather than the position
                // argument.
                val book = bookListAdapter.getBook(bookViewPager.currentItem) ?: return
                SensorsDataHelper.reportCDExposure(20040100L, arrayListOf(book.cdTrackPosition))
            }
        })

        floatBtn.visibility = View.VISIBLE
        floatBtn.setOnClickListener(this@BookshelfRecommendActivity)

        operateGroupView.visibility = View.GONE
        startReadBtn.setOnClickListener(this@BookshelfRecommendActivity)
        addToBookshelfBtn.setOnClickListener(this@BookshelfRecommendActivity)
    }

    private fun updateBookDetail() {
        // currentBook is overwritten even with null, so later clicks never act on an earlier book.
        val book = bookListAdapter.getBook(bookViewPager.currentItem)
        currentBook = book
        if (book == null) return
        titleView.text = book.bookName
        bookNameView.text = book.bookName
        // The cover loads with the memory cache off and RGB_565 decoding; the default cover shows
        // while loading and on failure.
        bookCoverView.load(book.coverImgUrl) {
            memoryCachePolicy(CachePolicy.DISABLED)
            crossfade(true)
            bitmapConfig(Bitmap.Config.RGB_565)
            placeholder(R.drawable.default_book_cover_icon)
            error(R.drawable.default_book_cover_icon)
        }
        authorNameView.text = book.author
        if (book.categoryName.isNullOrBlank()) {
            tagView.visibility = View.GONE
        } else {
            tagView.visibility = View.VISIBLE
            tagView.text = book.categoryName
        }
        // score is shown as text and also parsed for the stars; text that does not parse as a
        // number leaves zero stars.
        scoreView.text = book.score
        try {
            ratingBarView.rating = book.score.toFloat()
        } catch (e: Exception) {
            ratingBarView.rating = 0f
        }
        readingCountView.text = book.readNumStr
        bookDescView.text = book.introduction
        // Drops a five-character prefix whose fifth character is a space, so "Ch.1 Beginning"
        // becomes "Beginning". Names of five characters or fewer are kept whole, and the result is
        // then trimmed.
        chapterNameView.text = book.firstChapterName.let {
            if (it.length > 5 && it.substring(0, 5)[4] == ' ') it.substring(5) else it
        }.trim()
        // Cleared so the previous book's chapter text does not remain while the new one loads; the
        // observer only fills it in for the matching bookId.
        chapterContentView.text = ""
        updateAddButton()
        // The result comes back through chapterParsedLiveData.
        recommendViewModel.loadFirstChapter(book.bookId, book.firstChapterUrl)
    }

    private fun updateAddButton() {
        val book = currentBook ?: return
        // A book missing from the map is treated as not on the shelf, so the button shows.
        addToBookshelfBtn.visibility = if (inBookshelfMap[book.bookId] ?: false) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Also refreshes floatBtn, which depends on the same map.
        updateToolbar()
    }

    private fun observeViewModel() {
        // A single-book status update changes only that entry.
        recommendViewModel.localBookStatusLiveData().observe(this) { status ->
            inBookshelfMap[status.bookId] = status.inBookshelf
            updateAddButton()
        }
        recommendViewModel.bookshelfBooksLiveData().observe(this) { books ->
            inBookshelfMap.clear()
            books.forEach {
                inBookshelfMap[it.bookId] = true
            }
            updateAddButton()
        }
        recommendViewModel.bookAddedLiveData().observe(this) { bookId ->
            AppBizUtils.showAddToBookshelfToast()
            inBookshelfMap[bookId] = true
            updateAddButton()
        }
        // A non-null read intention opens the reader and closes this screen.
        recommendViewModel.readIntentionLiveData().observe(this) {
            if (it != null) {
                ReadBookActivity.start(this, it)
                finish()
            }
        }
        recommendViewModel.chapterParsedLiveData().observe(this) {
            // Results for a book that is no longer current are dropped. The toolbar is still
            // re-evaluated after the next layout, because the content height may have changed.
            if (currentBook?.bookId == it?.bookId) {
                chapterContentView.text = it?.content
            }
            scrollView.post {
                updateToolbar()
            }
        }
    }

    @SensorsDataInstrumented
    override fun onClick(view: View) {
        when (view.id) {
            R.id.backBtn -> finish()
            R.id.gotoBookshelfBtn -> {
                MainActivity.startBookshelf(this@BookshelfRecommendActivity)
            }

            R.id.startReadBtn -> {
                // Reports the click with the current book's id as the serial.
                val book = currentBook ?: return
                NdActionUtil.execute(this, book.readOnlineHref)

                // 神策上报
                SensorsDataHelper.reportCDClick(HashMap<String, Any>().apply {
                    put("position", 20040300L)
                    put("type", 1)
                    put("serial", book.bookId)
                })
            }

            // The float button and the add button share one path; the shelf map is updated when
            // bookAddedLiveData fires, not here.
            R.id.addToBookshelfBtn, R.id.floatBtn -> {
                val book = currentBook ?: return
                recommendViewModel.addToBookshelf(book.bookId, "1")

                // 神策上报
                SensorsDataHelper.reportCDClick(HashMap<String, Any>().apply {
                    put("position", 20040200L)
                    put("type", 1)
                    put("serial", book.bookId)
                })
            }

            R.id.switchBookBtn -> {
                bookViewPager.setCurrentItem(bookViewPager.currentItem + 1, false)
            }
        }
    }

    private fun updateToolbar() {
        // Below the threshold, the title is hidden and floatBtn is the only add control, shown
        // only for a book not on the shelf. At or past the threshold, the operate group replaces
        // floatBtn and the toolbar turns black.
        if (scrollView.scrollY < scrollThreshold) {
            titleView.alpha = 0f
            operateGroupView.visibility = View.GONE
            // With no current book the lookup key is null, which finds nothing and counts as not
            // on the shelf.
            val isInBookshelf = inBookshelfMap[currentBook?.bookId] ?: false
            if (isInBookshelf) {
                floatBtn.visibility = View.GONE
            } else {
                floatBtn.visibility = View.VISIBLE
            }
            runCatching {
                toolbarView.setBackgroundColor(Color.TRANSPARENT)
            }
        } else {
            titleView.alpha = 1f
            operateGroupView.visibility = View.VISIBLE
            floatBtn.visibility = View.GONE
            runCatching {
                toolbarView.setBackgroundColor(Color.BLACK)
            }
        }
    }

    override fun onDestroy() {
        // rootView is unset when doOnCreated finished early, hence the guard.
        if (::rootView.isInitialized) rootView.removeOnApplyWindowInsetsListener()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The shelf list is requested on every resume, including the first one right after
        // creation.
        recommendViewModel.fetchBookshelfBooks("")
    }

    companion object {
        fun start(context: Context?, bookList: ArrayList<BookshelfTopRecommendBook>) {
            // A null context or an empty list starts nothing.
            if (context == null || bookList.isEmpty()) {
                return
            }
            // Serialized to one JSON string, which doOnCreated parses back from the same extra
            // key.
            val json = JsonUtil.toJson(
                bookList, "bookshelfTopRecommendBookList"
            )
            context.startActivity(Intent(context, BookshelfRecommendActivity::class.java).apply {
                putExtra("bookshelfTopRecommendBookListKey", json)
            })
        }
    }
}
