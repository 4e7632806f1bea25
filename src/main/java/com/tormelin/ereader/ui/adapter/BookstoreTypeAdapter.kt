/*
 * Binds each bookstore channel module into one row of a RecyclerView, choosing the layout and the
 * bind method from the row's item type. Most bind methods set the title and an optional header
 * button, call bindHeader for the countdown, then build a new child adapter (grid, list or
 * ViewPager2) and give it the module's books. Book taps, links, refreshes and exposures go out
 * through the one BookstoreTypeAdapterListener, mostly through the companion's handlers;
 * add-to-shelf taps go to SensorsDataHelper instead. Per-row resources live in view tags and in
 * two adapter-wide collections: exposure helpers are released on recycle and on detach, and pager
 * callbacks are cleared before each rebind. Colors switch on isNightMode, which needs both the
 * reader's night flag and the constructor's flag.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreChannelItem
import com.tormelin.ereader3.en.R
import imageloader.DrawableLoadCallback
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import android.graphics.Color
import android.view.ViewGroup
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import coil.imageLoader
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader.model.BookstoreChannelItemReport
import com.tormelin.ereader.model.BookstoreTypeAdapterItem
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.tormelin.ereader.widget.FlexboxLayoutManagerWithMaxLines
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.repository.biz.AppBizDataManager
import androidx.recyclerview.widget.LinearLayoutManager
import java.util.ArrayList
import coil.Coil
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.model.BookstoreChannelItemBase
import com.zhpan.bannerview.indicator.DrawableIndicator
import android.view.LayoutInflater
import coil.load
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.google.android.flexbox.FlexboxLayout
import android.net.Uri
import androidx.core.graphics.toColorInt
import com.tormelin.ereader.core.util.GsonUtil
import androidx.recyclerview.widget.ConcatAdapter
import coil.target.Target

/**
 * 書架头部頻道数据构造适配器
 */
class BookstoreTypeAdapter @JvmOverloads constructor(
    list: ArrayList<BookstoreTypeAdapterItem>? = null,
    val lifecycleOwner: LifecycleOwner? = null,
    private val supportNightMode: Boolean = false
) : BaseMultiItemQuickAdapter<BookstoreTypeAdapterItem, BaseViewHolder>(
    list
) {

    /**
     * Receives every book, link, refresh and exposure event. onDetachedFromRecyclerView sets it to
     * null, and from then on every event that goes through it is dropped until setListener is
     * called again.
     */
    private var listener: BookstoreTypeAdapterListener? = null
    /**
     * Used as the Coil request size for the header button icons of the tag-list, H7, A11, A12 and
     * A13 modules. The icon requests of the other modules set no size and use exposureCount as the
     * placeholder instead.
     */
    val offSetPixel: Int = 9.dp
    /**
     * Created on first use. Its isNight flag, read through getReadBookControl, drives isNightMode
     * and so every night-versus-day color choice in this adapter.
     */
    private val mReadBookControl: ReadBookControl by lazy { ReadBookControl.getInstance() }
    /**
     * Every exposure helper created by a bind and not yet recycled. onViewRecycled removes and
     * releases the helper of the recycled row, and onDetachedFromRecyclerView releases all of them
     * in one pass.
     */
    private val exposureHelpers: ArrayList<RecyclerViewExposureSimpleHelper> = ArrayList()
    /**
     * Page-change callbacks this adapter registered, grouped by pager. clearPageCallbacks
     * unregisters a pager's whole list before a rebind registers new ones, so a reused pager
     * doesn't keep reacting with callbacks built for an earlier module or holder.
     */
    private val pageChangeCallbacks = HashMap<ViewPager2, ArrayList<ViewPager2.OnPageChangeCallback>>()
    /**
     * The layout's own text colors for the A10 head state label, captured from the first label
     * bound before any corner-mark color is applied. Later binds put these back when a book's
     * corner mark gives no text color, undoing a color that an earlier book set on the same
     * recycled view.
     */
    private var defaultStateTextColors: ColorStateList? = null
    /**
     * Kept as a ConstantState rather than a Drawable, so each restore calls newDrawable and gets
     * its own instance instead of one drawable shared by several labels.
     */
    private var defaultStateBackground: Drawable.ConstantState? = null

    /**
     * Removes the pager's entry from the map and unregisters each callback in it. A pager with no
     * entry is left as it is.
     */
    private fun clearPageCallbacks(pager: ViewPager2) {
        pageChangeCallbacks.remove(pager)?.forEach { pager.unregisterOnPageChangeCallback(it) }
    }

    /**
     * Registers the callback with the pager and records it under that pager, creating the pager's
     * list on first use, so that the next clearPageCallbacks can find and remove it.
     */
    private fun registerPageCallback(pager: ViewPager2, callback: ViewPager2.OnPageChangeCallback) {
        pager.registerOnPageChangeCallback(callback)
        pageChangeCallbacks.getOrPut(pager) { ArrayList() }.add(callback)
    }

    /**
     * Maps each item type id to its layout; convert uses the same ids. The ids don't follow the
     * layout names in order: 23 and 24 take the h7 and h10 layouts, 18 to 20 the s1, s2 and s5
     * layouts, and 21 and 22 the a12 and a13 ones. Type 0 has a layout but no branch in convert,
     * so its rows are inflated and left unbound.
     */
    init {
        addItemType(0, R.layout.bookstore_item_type_unknown)
        addItemType(1, R.layout.bookstore_item_type_h1)
        addItemType(2, R.layout.bookstore_item_type_h2)
        addItemType(3, R.layout.bookstore_item_type_h3)
        addItemType(4, R.layout.bookstore_item_type_h4)
        addItemType(5, R.layout.bookstore_item_type_h5)
        addItemType(6, R.layout.bookstore_item_type_h6)
        addItemType(23, R.layout.bookstore_item_type_h7)
        addItemType(24, R.layout.bookstore_item_type_h10)
        addItemType(7, R.layout.bookstore_item_type_a1)
        addItemType(8, R.layout.bookstore_item_type_a2)
        addItemType(9, R.layout.bookstore_item_type_a3)
        addItemType(10, R.layout.bookstore_item_type_a4)
        addItemType(11, R.layout.bookstore_item_type_a5)
        addItemType(12, R.layout.bookstore_item_type_a6)
        addItemType(13, R.layout.bookstore_item_type_a7)
        addItemType(14, R.layout.bookstore_item_type_a8)
        addItemType(15, R.layout.bookstore_item_type_a9)
        addItemType(16, R.layout.bookstore_item_type_a10)
        addItemType(17, R.layout.bookstore_item_type_a11)
        addItemType(21, R.layout.bookstore_item_type_a12)
        addItemType(22, R.layout.bookstore_item_type_a13)
        addItemType(19, R.layout.bookstore_item_type_s2)
        addItemType(20, R.layout.bookstore_item_type_s5)
        addItemType(18, R.layout.bookstore_item_type_s1)
    }

    /**
     * Binds type 18: the title, an optional refresh button and the module's tags in a wrapping
     * list. The button shows only when both its text and its link are non-blank, and a click asks
     * for a refresh through onHeaderItemTrack, with the tag count as the number to take. Example:
     * a module with 8 tags sends take = 8. A new tag adapter and layout manager replace the old
     * ones on every bind.
     */
    private fun setupTagList(
        holder: BaseViewHolder, item: BookstoreTypeAdapterItem
    ) {
        val data = item.data
        holder.getView<TextView>(R.id.titleView).apply {
            text = data.header.title
            setTextColor(getPrimaryTextColor())
        }
        if (!data.header.buttonText.isNullOrBlank() && !data.header.buttonLink.isNullOrBlank()) {
            // With this adapter's view holder, true makes the button visible and false hides it,
            // as the two branches here show.
            holder.setGone(R.id.refreshBtn, true)
            holder.setText(R.id.refreshBtn, data.header.buttonText)
            // The report object holding the button link goes into a view tag under
            // view_tag_bookstore_index_item, the same key the other modules' header buttons use.
            holder.getView<TextView>(R.id.refreshBtn)
                .setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(data.header.buttonLink))
            holder.setOnClickListener(R.id.refreshBtn) {
                onHeaderItemTrack(this, data, holder, it)
            }

            // The icon loads asynchronously; DrawableRefreshCallback puts it at the end of the
            // refresh button once Coil delivers it.
            if (!data.header.buttonIcon.isNullOrBlank()) {
                mContext.apply {
                    val imageRequest = ImageRequest.Builder(this)
                        .data(data.header.buttonIcon)
                        .size(offSetPixel)
                        .target(DrawableRefreshCallback(holder = holder))
                        .build()
                    imageLoader.enqueue(imageRequest)
                }
            }
        } else {
            holder.setGone(R.id.refreshBtn, false)
        }

        // A tag tap goes to onS1TagClick, which does nothing for a tag whose link is null or
        // blank.
        val s1Adapter = BookstoreTypeS1TypeAdapter(isNightMode()).apply {
            setOnItemClickListener { adapter, view, position ->
                onS1TagClick(this, this@BookstoreTypeAdapter, data, adapter, view, position)
            }
        }
        // Tags run left to right, wrap onto new rows, start at the left edge and stretch to the
        // height of their row.
        val flexboxLayoutManager = FlexboxLayoutManagerWithMaxLines(mContext).apply {
            setFlexWrap(com.google.android.flexbox.FlexWrap.WRAP)
            setFlexDirection(com.google.android.flexbox.FlexDirection.ROW)
            setAlignItems(com.google.android.flexbox.AlignItems.STRETCH)
            setJustifyContent(com.google.android.flexbox.JustifyContent.FLEX_START)
            setMaxLine(2)
        }
        holder.getView<RecyclerView>(R.id.tagListView).apply {
            adapter = s1Adapter
            layoutManager = flexboxLayoutManager
        }
        s1Adapter.setNewData(data.tagList)
    }

    /**
     * Binds type 23: a horizontal ViewPager2 of books plus a panel with the current book's name,
     * chapter and recommendation. The pager gets a page transformer and one page-change callback
     * that receives the pager, its adapter, this adapter and the holder; updateCurrentBookInfo and
     * nextBookPage later act on the same pager through the holder. Taps go through
     * H7BookClickListener, and the pager's inner RecyclerView feeds an exposure helper.
     */
    private fun setupTypeH7Data(
        holder: BaseViewHolder, item: BookstoreTypeAdapterItem
    ) {
        val data = item.data
        holder.itemView.run {
            // The row is given a minimum height of the screen height plus 264.dp, taken from the
            // row's own context.
            minimumHeight = DisplayUtil.getScreenHeight(this.context) + 264.dp
        }
        holder.getView<TextView>(R.id.titleView).apply {
            text = data.header.title
            setTextColor(getPrimaryTextColor())
        }
        // The more button needs both a non-blank text and a non-blank link; a click opens the link
        // through the companion's onHeaderJumpClick, with the module's report position.
        if (!data.header.buttonText.isNullOrBlank() && !data.header.buttonLink.isNullOrBlank()) {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, data.header.buttonText)
            holder.setOnClickListener(R.id.moreBtn) {
                onHeaderJumpClick(this, data, it)
            }
            if (!data.header.buttonIcon.isNullOrBlank()) {
                mContext.apply {
                    val imageRequest = ImageRequest.Builder(this)
                        .data(data.header.buttonIcon)
                        .size(offSetPixel)
                        .target(MoreButtonDrawableCallback(holder = holder))
                        .build()
                    imageLoader.enqueue(imageRequest)
                }
            }
        } else {
            holder.setGone(R.id.moreBtn, false)
        }
        bindHeader(holder, item.data)
        val pagerBook = holder.getView<ViewPager2>(R.id.bookViewPager)
        // The books are handed to the new adapter before it is attached to the pager.
        val bookAdapter = BookstoreTypeH7Adapter(isNightMode()).run {
            updateBooks(data.books)
            this
        }
        val pageTransformer = BookstoreTypeH7PageTransformer()
        pagerBook.adapter = bookAdapter
        pagerBook.setPageTransformer(pageTransformer)
        pagerBook.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // ViewPager2 keeps up to six pages on each side of the current one laid out.
        pagerBook.offscreenPageLimit = 6
        // Callbacks left by an earlier bind of this reused pager are removed first; without this,
        // every rebind would add one more callback reacting to the same page changes.
        clearPageCallbacks(pagerBook)
        registerPageCallback(pagerBook, BookstoreTypeH7PageChangeCallback(pagerBook, bookAdapter, this, holder))
        // Replaced on every bind, so the click listener always holds this bind's pager, adapter
        // and module.
        bookAdapter.clickListener =
            H7BookClickListener(pagerBook, bookAdapter, this, data)


        // The panel colors are set in both branches, so a reused row never keeps the colors of the
        // other mode.
        if (isNightMode()) {
            holder.getView<TextView>(R.id.currentBookRecommendView).apply {
                setTextColor(Color.parseColor("#61ffffff"))
                setBackgroundResource(R.drawable.end_book_recommend_current_book_recommend_night_bg)
            }
            holder.setTextColor(R.id.currentBookNameView, Color.parseColor("#deffffff"))
            holder.setTextColor(R.id.currentChapterNameView, Color.parseColor("#8c8c8c"))
            holder.setTextColor(R.id.currentChapterContentView, Color.parseColor("#8c8c8c"))
        } else {
            holder.getView<TextView>(R.id.currentBookRecommendView).apply {
                setTextColor(Color.parseColor("#999999"))
                setBackgroundResource(R.drawable.end_book_recommend_current_book_recommend_bg)
            }
            holder.setTextColor(R.id.currentBookNameView, Color.parseColor("#333333"))
            holder.setTextColor(R.id.currentChapterNameView, Color.parseColor("#333333"))
            holder.setTextColor(R.id.currentChapterContentView, Color.parseColor("#333333"))
        }
        // The first child of the pager is cast to RecyclerView, the same way bindTypeH5Item
        // reaches the pager's inner list. Exposed positions become report ids through
        // bookAdapter.getBook and NdActionUtil.parseLink; positions with no book, a link that
        // doesn't parse or no report id are dropped, and the list is reported even when it ends up
        // empty.
        val exposureHelper = RecyclerViewExposureSimpleHelper(
            pagerBook.children.firstOrNull() as RecyclerView,
            10,
            object : RecyclerViewExposureSimpleHelper.ExposureListener {
                override fun onExposure(exposureIndex: ArrayList<Int>) {
                    this@BookstoreTypeAdapter.listener?.onExposureReport(data.header.cdTrackPosition, exposureIndex.mapNotNullTo(ArrayList<String>()) { index ->
                        return@mapNotNullTo (bookAdapter.getBook(index)?.let { book ->
                            NdActionUtil.parseLink(book.link)?.reportId
                        })
                    })
                }
            },
            lifecycleOwner,
            false
        )
        // The tag is how onViewRecycled finds this helper to release it when the row is recycled.
        holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, exposureHelper)
        exposureHelpers.add(exposureHelper)
    }

    /**
     * Binds type 20: a banner ViewPager2 whose name and description views sit outside the pager.
     * Two page-change callbacks are registered with the same views and module data, and
     * clearPageCallbacks removes both on the next bind. Taps go through PagerLinkClickListener.
     * The banners reach the adapter last, after both callbacks are registered.
     */
    private fun setupTypeS5Data(
        holder: BaseViewHolder, item: BookstoreTypeAdapterItem
    ) {
        val data = item.data
        val pagerBanner = holder.getView<ViewPager2>(R.id.bookViewPager)
        val nameView = holder.getView<TextView>(R.id.bookNameView)
        val descView = holder.getView<TextView>(R.id.bookDescView)
        // The click listener gets the pager and this adapter, so it can either scroll to the
        // tapped page or open its link.
        val bannerAdapter = BookstoreTypeS5Adapter().also {
            it.listener =
                PagerLinkClickListener(pagerBanner, it, this)

        }
        val pageTransformer = BookstoreTypeS5PageTransformer()
        pagerBanner.adapter = bannerAdapter
        pagerBanner.setPageTransformer(pageTransformer)
        pagerBanner.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Up to three pages are kept laid out on each side of the current one.
        pagerBanner.offscreenPageLimit = 3
        clearPageCallbacks(pagerBanner)
        registerPageCallback(
            pagerBanner,
            BookstoreTypeS5PageChangeCallback(
                bannerAdapter,
                pagerBanner,
                nameView,
                descView,
                this,
                data
            )
        )
        // Child views of the pager never take focus
        pagerBanner.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        registerPageCallback(
            pagerBanner,
            BookstoreTypeS5BannerPageChangeCallback(
                bannerAdapter,
                pagerBanner,
                nameView,
                descView,
                this,
                data
            )
        )

        bannerAdapter.setBanners(data.banner)
    }

    /**
     * Releases every exposure helper still listed and then drops the listener. If a release
     * throws, the exception is swallowed and the remaining releases and the listener reset are
     * skipped; the helpers stay in exposureHelpers in either case.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        try {
            exposureHelpers.forEach {
                it.release()
            }
            listener = null
        } catch (e: Exception) {

        }
    }

    /**
     * Restarts the countdown that bindHeader stored in the row's tag whenever a row comes back on
     * screen. The row's module is found by subtracting the header rows from the holder position,
     * and getOrNull gives null for positions outside the data, in which case nothing changes. A
     * positive actTime restarts the countdown from it, and any other value stops it; unlike
     * bindHeader this check doesn't look at header.countDown.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        try {
            val countdownView =
                holder.itemView.getTag(R.id.view_tag_count_down_view) as SimpleCountdownView?
            val item = getData().getOrNull(holder.position - headerLayoutCount)
            if (countdownView != null && item != null) {
                val actTime = item.data.header.actTime
                if (actTime > 0) {
                    countdownView.startCountdown(actTime)
                } else {
                    countdownView.stopCountdown()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onViewAttachedToWindow(holder)
    }

    /**
     * Besides setting the first listener, this is the only way to restore events after
     * onDetachedFromRecyclerView has set the listener to null.
     */
    fun setListener(listener: BookstoreTypeAdapterListener?) {
        this.listener = listener
    }

    /**
     * The H1, H10 and H6 exposure callbacks read the listener through this getter when an exposure
     * fires, not when the row is bound.
     */
    fun getListener(): BookstoreTypeAdapterListener? = listener


    /**
     * Events leaving this adapter. Book taps arrive as onBookPageChanged with an index and the
     * module's book list, header buttons, tags and banners as onLinkClick, and refreshes from
     * refresh buttons and countdowns as onTypeItemRefresh. onLinkShown and openLink have empty
     * default bodies.
     */
    interface BookstoreTypeAdapterListener {

        /**
         * Called by bindTypeH5Item with the H5 module's first book each time that row is bound.
         */
        fun onBookClick(item: BookstoreChannelItemBook)

        /**
         * Consulted by bindBook: false makes the start button read as start even for a book on the
         * shelf, while null or true leaves the shelf state in charge.
         */
        fun isBookShelved(bookId: String): Boolean?

        fun onBookPageChanged(
            flag: Int,
            item: BookstoreChannelItemBook,
            currentBooks: ArrayList<BookstoreChannelItemBook>?
        )

        /**
         * reportPosition is the module's cdTrackPosition for header buttons and tags, and empty
         * for the start-reading button, S2 items and S5 banners.
         */
        fun onLinkClick(url: String, reportPosition: String)

        fun onBookItemSelected(item: BookstoreChannelItemBook)

        /**
         * Refreshes a module (its refresh button, or its countdown ended): its id, index, skipped
         * books, book count and type.
         */
        fun onTypeItemRefresh(listId: Int, index: Int, skipBooks: Int, take: Int, itemType: Int)

        fun onLinkShown(url: String, reportPosition: String) {}

        /**
         * The book an H7 carousel shows now, whose first chapter its panel previews.
         */
        fun openLink(bookId: String, firstChapterUrl: String) {}

        /**
         * 书籍曝光上报回调
         */
        fun onExposureReport(reportPosition: String, books: ArrayList<String>)

    }

    /**
     * Night colors apply only when the reader is in night mode and this adapter was built with
     * supportNightMode. Example: a reader in night mode with supportNightMode false still gets the
     * day colors.
     */
    fun isNightMode(): Boolean {
        return getReadBookControl().isNight && supportNightMode
    }

    fun getReadBookControl(): ReadBookControl {
        return mReadBookControl
    }

    /**
     * The icon placeholder of the modules' more buttons (none).
     */
    private val exposureCount = 0

    /**
     * The constructor's flag also marks the end-of-book page, whose clicks report its own
     * positions and send ids.
     */
    private val exposureEnabled = supportNightMode

    // 子列表圖書點擊，切換并閱讀
    private fun onTypeA9BookClick(bookAdapter: BookstoreTypeA9TypeAdapter, item: BookstoreChannelItem, position: Int) {
        // A position with no item returns at once; otherwise the listener gets the tapped index
        // together with the module's full book list, whose order the child list shows.
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    // 模塊頭部按鈕點擊，打開超鏈接
    @SensorsDataInstrumented
    private fun onTypeA9HeaderButtonClick(item: BookstoreChannelItem, view: View) {
        // The listener opens the header link with the module's report position; the view click is
        // then handed to the click tracker.
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Taps in the A8 grid work as in the A9 handler: the tapped index points into the module's
     * books.
     */
    private fun onTypeA8BookClick(bookAdapter: BookstoreTypeA8TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    @SensorsDataInstrumented
    private fun onTypeA8HeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Taps in the A7 grid; a position without an item sends nothing.
     */
    private fun onTypeA7BookClick(bookAdapter: BookstoreTypeA7TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    // 探索模塊頭部點擊，位置需減去頭部數量
    @SensorsDataInstrumented
    private fun onTypeA7HeaderClick(item: BookstoreChannelItem, holder: BaseViewHolder, view: View) {
        // Asks the listener to refresh this module. The index is the holder position less the
        // header rows, and take is the number of books shown now. Example: holder position 6 with
        // 2 header rows and 9 books sends index 4 and take 9.
        listener?.onTypeItemRefresh(item.header.id, holder.position - headerLayoutCount, item.skipBooks, item.books.size, item.header.bookstoreItemType)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Taps in the two-column A6 grid follow the same index rule.
     */
    private fun onTypeA6BookClick(bookAdapter: BookstoreTypeA6TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    @SensorsDataInstrumented
    private fun onTypeA6HeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Taps in the A5 list follow the same index rule.
     */
    private fun onTypeA5BookClick(bookAdapter: BookstoreTypeA5TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    @SensorsDataInstrumented
    private fun onTypeA5HeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Taps in the A4 list follow the same index rule.
     */
    private fun onTypeA4BookClick(bookAdapter: BookstoreTypeA4TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    @SensorsDataInstrumented
    private fun onTypeA4HeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Taps in the A3 list follow the same index rule.
     */
    private fun onTypeA3BookClick(bookAdapter: BookstoreTypeA3TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    @SensorsDataInstrumented
    private fun onTypeA3HeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Taps in the plain A2 list, the only module type with neither title nor header button.
     */
    private fun onTypeA2BookClick(bookAdapter: BookstoreTypeA2TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    /**
     * Taps in the A1 list follow the same index rule.
     */
    private fun onTypeA1BookClick(bookAdapter: BookstoreTypeA1TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    /**
     * Taps in the A13 horizontal grid follow the same index rule.
     */
    private fun onTypeA13BookClick(bookAdapter: BookstoreTypeA13TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    @SensorsDataInstrumented
    private fun onTypeA13HeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Taps in the A12 horizontal grid follow the same index rule.
     */
    private fun onTypeA12BookClick(bookAdapter: BookstoreTypeA12TypeAdapter, item: BookstoreChannelItem, position: Int) {
        val book = bookAdapter.getItem(position) ?: return
        listener?.onBookPageChanged(position, book, item.books)
    }

    @SensorsDataInstrumented
    private fun onTypeA12HeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * This two-argument handler is the one setupTypeH1Data calls; the companion's three-argument
     * onHeaderButtonClick, used by convertH2Section, sends the same event.
     */
    @SensorsDataInstrumented
    private fun onHeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * The more button handler of the H10 module; it sends the same link event as the other header
     * handlers.
     */
    @SensorsDataInstrumented
    private fun onItemHeaderButtonClick(item: BookstoreChannelItem, view: View) {
        listener?.onLinkClick(item.header.buttonLink, item.header.cdTrackPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    // 單本圖書點擊，切換并閱讀
    @SensorsDataInstrumented
    private fun onBookClick(position: Int, book: BookstoreChannelItemBook, item: BookstoreChannelItem, view: View) {
        listener?.onBookPageChanged(position, book, item.books)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Binds type 15, a three-column vertical grid of A9 items. Unlike most modules, the see-all
     * button shows whenever its text is non-blank, without checking the link. A new A9 child
     * adapter and grid layout manager replace the old ones on every bind.
     */
    fun bindSection(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())
        val buttonText = data.header.buttonText
        if (buttonText.isNullOrBlank()) {
            holder.setGone(R.id.seeAllBtn, false)
        } else {
            holder.setGone(R.id.seeAllBtn, true)
            holder.setText(R.id.seeAllBtn, data.header.buttonText)
            val seeAllReport = BookstoreChannelItemReport(data.header.buttonLink)
            holder.getView<TextView>(R.id.seeAllBtn).setTag(R.id.view_tag_bookstore_index_item, seeAllReport)
            holder.setOnClickListener(R.id.seeAllBtn) { view ->
                onTypeA9HeaderButtonClick(data, view)
            }
        }

        bindHeader(holder, item.data)

        val adapter = BookstoreTypeA9TypeAdapter(isNightMode())
        adapter.setOnItemClickListener { _, _, position -> onTypeA9BookClick(adapter, data, position) }
        val recyclerView = holder.getView<RecyclerView>(R.id.bookListRecyclerView)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3, RecyclerView.VERTICAL, false)

        // The list view is reused across binds, so the decoration is added only when the list has
        // none; otherwise each rebind would stack another one and widen the spacing.
        if (recyclerView.itemDecorationCount < 1) {
            recyclerView.addItemDecoration(
                GridSpaceDecoration(3, 95.dp, 19.dp)
            )
        }
        adapter.setNewData(data.books)
    }

    /**
     * Click handlers shared by the bind methods and the nested listener classes. They take the
     * adapter as a parameter and reach its private listener and flags through it.
     */
    companion object {
        /**
         * The second argument of the A12 and A13 exposure helpers; the other modules pass the
         * literal 10 in the same place.
         */
        private const val EXPOSURE_LENGTH = 10

        /**
         * The refresh request from the tag module's button. take is the tag count here, while the
         * A7 button and bindHeader's countdown send the book count.
         */
        @SensorsDataInstrumented
        fun onHeaderItemTrack(adapter: BookstoreTypeAdapter, item: BookstoreChannelItem, holder: BaseViewHolder, view: View) {
            adapter.listener?.onTypeItemRefresh(
                item.header.id,
                holder.position - adapter.headerLayoutCount,
                item.skipBooks,
                item.tagList.size,
                item.header.bookstoreItemType
            )
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * Always sends position 0, for the head book of the A10 module that calls it.
         */
        @SensorsDataInstrumented
        fun onBookClick(adapter: BookstoreTypeAdapter, book: BookstoreChannelItemBook, header: BookstoreChannelItem, view: View) {
            adapter.listener?.onBookPageChanged(0, book, header.books)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * Reports an add-to-shelf tap unless skipReport is set; bindBook passes whether the book
         * is already on the shelf, so only taps on an unshelved book are reported. listsort is
         * one-based within the adapter's data. Example: holder position 5 with 1 header row gives
         * listsort 5. The view click is tracked in both cases.
         */
        @SensorsDataInstrumented
        fun reportBookClick(skipReport: Boolean, adapter: BookstoreTypeAdapter, book: BookstoreChannelItemBook, holder: BaseViewHolder, view: View) {
            if (!skipReport) {
                val values = HashMap<String, Any>()
                // Which of the two position codes is sent depends on exposureEnabled, and the send
                // id is added only under the same flag.
                values["position"] = if (adapter.exposureEnabled) 50100503L else 30000006L
                values["listsort"] = holder.position - adapter.headerLayoutCount + 1
                values["booklistsort"] = book.sort
                values["bookid"] = book.bookId
                if (adapter.exposureEnabled) {
                    values["sendid"] = book.sendId
                }

                SensorsDataHelper.reportCDClick(values)
                // Runs only on the reporting path, with the book id and an empty second value.
                AppBizDataManager.setReadPageInfo(book.bookId, "")
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        @SensorsDataInstrumented
        fun onStartReadingClick(adapter: BookstoreTypeAdapter, book: BookstoreChannelItemBook, view: View) {
            // The start-reading link goes out with an empty report position.
            adapter.listener?.onLinkClick(book.startReadingLink, "")
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * Each of the header handlers from here on sends the same event, the module's button link
         * with its report position, and then tracks the view click; they differ only in their
         * caller. This one is called by the H2 module.
         */
        @SensorsDataInstrumented
        fun onHeaderButtonClick(adapter: BookstoreTypeAdapter, header: BookstoreChannelItem, view: View) {
            adapter.listener?.onLinkClick(header.header.buttonLink, header.header.cdTrackPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * Called by the H3 module's more button.
         */
        @SensorsDataInstrumented
        fun onHeaderMoreClick(adapter: BookstoreTypeAdapter, header: BookstoreChannelItem, view: View) {
            adapter.listener?.onLinkClick(header.header.buttonLink, header.header.cdTrackPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * Called by the H5 module's more button.
         */
        @SensorsDataInstrumented
        fun onHeaderLinkClick(adapter: BookstoreTypeAdapter, header: BookstoreChannelItem, view: View) {
            adapter.listener?.onLinkClick(header.header.buttonLink, header.header.cdTrackPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * Called by the H4 module's more button.
         */
        @SensorsDataInstrumented
        fun onHeaderActionClick(adapter: BookstoreTypeAdapter, header: BookstoreChannelItem, view: View) {
            adapter.listener?.onLinkClick(header.header.buttonLink, header.header.cdTrackPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * Called by the A10 module's see-all button.
         */
        @SensorsDataInstrumented
        fun onHeaderSeeAllClick(adapter: BookstoreTypeAdapter, header: BookstoreChannelItem, view: View) {
            adapter.listener?.onLinkClick(header.header.buttonLink, header.header.cdTrackPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * Called by the H6 module's more button.
         */
        @SensorsDataInstrumented
        fun onHeaderEntryClick(adapter: BookstoreTypeAdapter, header: BookstoreChannelItem, view: View) {
            adapter.listener?.onLinkClick(header.header.buttonLink, header.header.cdTrackPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * Called by the H7 module's more button.
         */
        @SensorsDataInstrumented
        fun onHeaderJumpClick(adapter: BookstoreTypeAdapter, header: BookstoreChannelItem, view: View) {
            adapter.listener?.onLinkClick(header.header.buttonLink, header.header.cdTrackPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * Called by the A11 module's more button.
         */
        @SensorsDataInstrumented
        fun onHeaderNavigateClick(adapter: BookstoreTypeAdapter, header: BookstoreChannelItem, view: View) {
            adapter.listener?.onLinkClick(header.header.buttonLink, header.header.cdTrackPosition)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * The typed child adapter returns null for a position without an item, and then no event
         * is sent; otherwise the tapped index and the module's books go to the listener.
         */
        fun onH1ItemClick(adapter: BookstoreTypeH1TypeAdapter, bookstoreAdapter: BookstoreTypeAdapter, item: BookstoreChannelItem, clickedAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            adapter.getItem(position)?.let { bookstoreAdapter.listener?.onBookPageChanged(position, it, item.books) }
        }

        /**
         * Same rule for the H2 horizontal grid.
         */
        fun onH2ItemClick(adapter: BookstoreTypeH2TypeAdapter, bookstoreAdapter: BookstoreTypeAdapter, item: BookstoreChannelItem, clickedAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            adapter.getItem(position)?.let { bookstoreAdapter.listener?.onBookPageChanged(position, it, item.books) }
        }

        /**
         * Same rule for the H3 horizontal grid.
         */
        fun onH3ItemClick(adapter: BookstoreTypeH3TypeAdapter, bookstoreAdapter: BookstoreTypeAdapter, item: BookstoreChannelItem, clickedAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            adapter.getItem(position)?.let { bookstoreAdapter.listener?.onBookPageChanged(position, it, item.books) }
        }

        /**
         * Same rule for the H4 horizontal grid.
         */
        fun onH4ItemClick(adapter: BookstoreTypeH4TypeAdapter, bookstoreAdapter: BookstoreTypeAdapter, item: BookstoreChannelItem, clickedAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            adapter.getItem(position)?.let { bookstoreAdapter.listener?.onBookPageChanged(position, it, item.books) }
        }

        fun onH6ItemClick(adapter: BookstoreTypeH6TypeAdapter, bookstoreAdapter: BookstoreTypeAdapter, headerBooks: ArrayList<BookstoreChannelItemBook>, item: BookstoreChannelItem, clickedAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // Positions in this list are offset by the size of headerBooks, so they index into
            // item.books after those entries. Example: 2 entries in headerBooks and position 0
            // give 2.
            adapter.getItem(position)?.let { bookstoreAdapter.listener?.onBookPageChanged(position + headerBooks.size, it, item.books) }
        }

        /**
         * The header list holds only the module's first book, so its position 0 is also index 0 of
         * header.books.
         */
        fun onH6HeaderItemClick(adapter: BookstoreTypeH6HeaderTypeAdapter, bookstoreAdapter: BookstoreTypeAdapter, header: BookstoreChannelItem, clickedAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            adapter.getItem(position)?.let { bookstoreAdapter.listener?.onBookPageChanged(position, it, header.books) }
        }

        /**
         * Same rule for the H10 horizontal grid.
         */
        fun onH10ItemClick(adapter: BookstoreTypeH10TypeAdapter, bookstoreAdapter: BookstoreTypeAdapter, item: BookstoreChannelItem, clickedAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            adapter.getItem(position)?.let { bookstoreAdapter.listener?.onBookPageChanged(position, it, item.books) }
        }

        /**
         * A null item or a null or blank link returns early, because isNullOrBlank is true for the
         * null that a missing item gives; so the two non-null assertions below can't meet a null.
         */
        fun onS1TagClick(adapter: BookstoreTypeS1TypeAdapter, bookstoreAdapter: BookstoreTypeAdapter, header: BookstoreChannelItem, clickedAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val item = adapter.getItem(position)
            if (item?.link.isNullOrBlank()) {
                return
            }

            bookstoreAdapter.listener?.onLinkClick(item!!.link!!, header.header.cdTrackPosition)
        }

        /**
         * S2 items open their link with an empty report position and are not tracked as view
         * clicks here.
         */
        fun onS2ItemClick(adapter: BookstoreTypeS2TypeAdapter, bookstoreAdapter: BookstoreTypeAdapter, clickedAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val item = adapter.getItem(position) ?: return
            bookstoreAdapter.listener?.onLinkClick(item.link, "")
        }
    }

    /**
     * Binds type 14, a three-column grid of A8 items. The more button needs both text and link,
     * and its icon goes to BookstoreIconTarget through an unsized request. A new A8 adapter
     * replaces the old one on every bind, and the grid spacing is added only once per list view.
     */
    fun bindGridBookSection(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())
        if (data.header.buttonText.isNullOrBlank() || data.header.buttonLink.isNullOrBlank()) {
            holder.setGone(R.id.moreBtn, false)
        } else {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, data.header.buttonText)
            holder.getView<TextView>(R.id.moreBtn)
                .setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(data.header.buttonLink))
            holder.setOnClickListener(R.id.moreBtn) {
                onTypeA8HeaderButtonClick(data, it)
            }

            if (data.header.buttonIcon.isNullOrBlank().not()) {
                val request = coil.request.ImageRequest.Builder(mContext)
                    .data(data.header.buttonIcon)
                    .placeholder(exposureCount)
                    .target(BookstoreIconTarget(holder))
                    .build()
                coil.Coil.imageLoader(mContext).enqueue(request)
            }
        }
        bindHeader(holder, item.data)

        val adapter = BookstoreTypeA8TypeAdapter(isNightMode())
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            onTypeA8BookClick(adapter, data, position)
        }
        val bookListView: RecyclerView = holder.getView(R.id.bookListRecyclerView)
        bookListView.adapter = adapter
        bookListView.layoutManager = GridLayoutManager(bookListView.context, 3, RecyclerView.VERTICAL, false)
        if (bookListView.itemDecorationCount < 1) {
            bookListView.addItemDecoration(GridSpaceDecoration(3, 95.dp, 19.dp))
        }
        adapter.setNewData(data.books)
    }

    /**
     * Binds type 13, a three-column grid of A7 items with a refresh button. The button shows
     * whenever its text is non-blank, without checking the link, and a click asks the listener to
     * refresh the module through onTypeA7HeaderClick.
     */
    fun bindGridRefreshSection(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())
        if (data.header.buttonText.isNullOrBlank()) {
            holder.setGone(R.id.refreshBtn, false)
        } else {
            holder.setGone(R.id.refreshBtn, true)
            holder.setText(R.id.refreshBtn, data.header.buttonText)
            holder.getView<TextView>(R.id.refreshBtn)
                .setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(data.header.buttonLink))

            holder.setOnClickListener(R.id.refreshBtn) {
                onTypeA7HeaderClick(data, holder, it)
            }
        }
        bindHeader(holder, item.data)

        val adapter = BookstoreTypeA7TypeAdapter(isNightMode())
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            onTypeA7BookClick(adapter, data, position)
        }
        val bookListView: RecyclerView = holder.getView(R.id.bookListRecyclerView)
        bookListView.adapter = adapter
        bookListView.layoutManager = GridLayoutManager(bookListView.context, 3, RecyclerView.VERTICAL, false)
        if (bookListView.itemDecorationCount < 1) {
            bookListView.addItemDecoration(GridSpaceDecoration(3, 95.dp, 19.dp))
        }
        adapter.setNewData(data.books)
    }

    /**
     * Binds type 12, a two-column grid of A6 items; its spacing decoration gets 151.dp where the
     * three-column grids pass 95.dp. The more button and its icon follow the same rules as in
     * bindGridBookSection, with BookstoreIconTarget2 as the target.
     */
    fun bindTwoColumnBookSection(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())
        if (data.header.buttonText.isNullOrBlank() || data.header.buttonLink.isNullOrBlank()) {
            holder.setGone(R.id.moreBtn, false)
        } else {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, data.header.buttonText)
            holder.getView<TextView>(R.id.moreBtn)
                .setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(data.header.buttonLink))

            holder.setOnClickListener(R.id.moreBtn) {
                onTypeA6HeaderButtonClick(data, it)
            }

            if (data.header.buttonIcon.isNullOrBlank().not()) {
                val request = coil.request.ImageRequest.Builder(mContext)
                    .data(data.header.buttonIcon)
                    .placeholder(exposureCount)
                    .target(BookstoreIconTarget2(holder))
                    .build()
                coil.Coil.imageLoader(mContext).enqueue(request)
            }
        }
        bindHeader(holder, item.data)

        val adapter = BookstoreTypeA6TypeAdapter(isNightMode())
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            onTypeA6BookClick(adapter, data, position)
        }
        val bookListView: RecyclerView = holder.getView(R.id.bookListRecyclerView)
        bookListView.adapter = adapter
        bookListView.layoutManager = GridLayoutManager(bookListView.context, 2, RecyclerView.VERTICAL, false)
        if (bookListView.itemDecorationCount < 1) {
            bookListView.addItemDecoration(GridSpaceDecoration(2, 151.dp, 19.dp))
        }
        adapter.setNewData(data.books)
    }

    /**
     * Binds type 11, a vertical list of A5 items with a see-all button that needs both text and
     * link. This list adds no spacing decoration.
     */
    fun bindSeeAllBookSection(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())
        if (data.header.buttonText.isNullOrBlank() || data.header.buttonLink.isNullOrBlank()) {
            holder.setGone(R.id.seeAllBtn, false)
        } else {
            holder.setGone(R.id.seeAllBtn, true)
            holder.setText(R.id.seeAllBtn, data.header.buttonText)
            holder.getView<TextView>(R.id.seeAllBtn)
                .setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(data.header.buttonLink))
            holder.setOnClickListener(R.id.seeAllBtn) {
                onTypeA5HeaderButtonClick(data, it)
            }
        }
        bindHeader(holder, item.data)

        val adapter = BookstoreTypeA5TypeAdapter(isNightMode())
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            onTypeA5BookClick(adapter, data, position)
        }
        val bookListView: RecyclerView = holder.getView(R.id.bookListRecyclerView)
        bookListView.adapter = adapter
        bookListView.layoutManager = LinearLayoutManager(bookListView.context, RecyclerView.VERTICAL, false)
        adapter.setNewData(data.books)
    }

    /**
     * Binds type 10, a vertical list of A4 items. The more button needs both text and link, and
     * its icon goes to BookstoreIconTarget3.
     */
    fun bindLinearMoreBookSection(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())
        if (data.header.buttonText.isNullOrBlank() || data.header.buttonLink.isNullOrBlank()) {
            holder.setGone(R.id.moreBtn, false)
        } else {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, data.header.buttonText)
            holder.setOnClickListener(R.id.moreBtn) {
                onTypeA4HeaderButtonClick(data, it)
            }
            holder.getView<TextView>(R.id.moreBtn)
                .setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(data.header.buttonLink))

            if (data.header.buttonIcon.isNullOrBlank().not()) {
                val request = coil.request.ImageRequest.Builder(mContext)
                    .data(data.header.buttonIcon)
                    .placeholder(exposureCount)
                    .target(BookstoreIconTarget3(holder))
                    .build()
                coil.Coil.imageLoader(mContext).enqueue(request)
            }
        }
        bindHeader(holder, item.data)

        val adapter = BookstoreTypeA4TypeAdapter(isNightMode())
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            onTypeA4BookClick(adapter, data, position)
        }
        val bookListView: RecyclerView = holder.getView(R.id.bookListRecyclerView)
        bookListView.adapter = adapter
        bookListView.layoutManager = LinearLayoutManager(bookListView.context, RecyclerView.VERTICAL, false)
        adapter.setNewData(data.books)
    }

    /**
     * Binds type 9, a vertical list of A3 items. The more button needs both text and link, and its
     * icon goes to BookstoreIconTarget4.
     */
    fun bindFeatureBookSection(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())
        if (data.header.buttonText.isNullOrBlank() || data.header.buttonLink.isNullOrBlank()) {
            holder.setGone(R.id.moreBtn, false)
        } else {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, data.header.buttonText)
            holder.setOnClickListener(R.id.moreBtn) {
                onTypeA3HeaderButtonClick(data, it)
            }
            holder.getView<TextView>(R.id.moreBtn)
                .setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(data.header.buttonLink))

            if (data.header.buttonIcon.isNullOrBlank().not()) {
                val request = coil.request.ImageRequest.Builder(mContext)
                    .data(data.header.buttonIcon)
                    .placeholder(exposureCount)
                    .target(BookstoreIconTarget4(holder))
                    .build()
                coil.Coil.imageLoader(mContext).enqueue(request)
            }
        }
        bindHeader(holder, item.data)

        val adapter = BookstoreTypeA3TypeAdapter(isNightMode())
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            onTypeA3BookClick(adapter, data, position)
        }
        val bookListView: RecyclerView = holder.getView(R.id.bookListRecyclerView)
        bookListView.adapter = adapter
        bookListView.layoutManager = LinearLayoutManager(bookListView.context, RecyclerView.VERTICAL, false)
        adapter.setNewData(data.books)
    }

    /**
     * Binds type 8: only the A2 book list, with no title, header button or bindHeader call, so its
     * row never gets a countdown tag.
     */
    fun bindPlainBookList(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data

        val adapter = BookstoreTypeA2TypeAdapter(isNightMode())
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            onTypeA2BookClick(adapter, data, position)
        }
        val bookListView: RecyclerView = holder.getView(R.id.bookListRecyclerView)
        bookListView.adapter = adapter
        bookListView.layoutManager = LinearLayoutManager(bookListView.context, RecyclerView.VERTICAL, false)
        adapter.setNewData(data.books)
    }

    /**
     * Binds type 7, a vertical list of A1 items with a title but no header button and no
     * bindHeader call. Example for the head check: with 1 header row, a holder at position 3 looks
     * at module 1, while the first module gives previousPos -1 and always shows its head.
     */
    fun bindHeadedBookList(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())

        // The head is hidden when the section right before is also an "A1" section.
        val previousPos = holder.position - headerLayoutCount - 1
        val previousStyle = if (previousPos > -1) getItem(previousPos)?.data?.header?.style else null
        if (previousStyle == "A1") {
            holder.setGone(R.id.headView, false)
        } else {
            holder.setGone(R.id.headView, true)
        }

        val adapter = BookstoreTypeA1TypeAdapter(isNightMode())
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            onTypeA1BookClick(adapter, data, position)
        }
        holder.getView<RecyclerView>(R.id.bookListRecyclerView).apply {
            this.adapter = adapter
            layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
        }
        adapter.setNewData(data.books)
    }


    /**
     * Binds type 22, a horizontal grid of A13 items with header.rowLength rows; that value becomes
     * the span count, and GridLayoutManager rejects any value below 1. The more button needs both
     * text and link, and its icon is loaded at the offSetPixel size. Exposures go out through a
     * helper made with EXPOSURE_LENGTH.
     */
    fun bindTypeA13Item(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val d = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = d.header.title
        titleView.setTextColor(getPrimaryTextColor())
        if (d.header.buttonText?.isNotBlank() == true && d.header.buttonLink?.isNotBlank() == true) {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, d.header.buttonText)
            holder.getView<TextView>(R.id.moreBtn).setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(d.header.buttonLink))
            holder.setOnClickListener(R.id.moreBtn) {
                onTypeA13HeaderButtonClick(d, it)
            }
            if (d.header.buttonIcon?.isNotBlank() == true) {
                // The lambda target receives the loaded drawable and places it at the end of the
                // more button at the drawable's own size.
                val request = ImageRequest.Builder(mContext)
                    .data(d.header.buttonIcon)
                    .size(offSetPixel)
                    .target { drawable ->
                        holder.getView<TextView>(R.id.moreBtn)
                            .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
                    }
                    .build()
                Coil.imageLoader(mContext).enqueue(request)
            }
        } else {
            holder.setGone(R.id.moreBtn, false)
        }
        bindHeader(holder, item.data)

        val dataAdapter = BookstoreTypeA13TypeAdapter(isNightMode())
        dataAdapter.setOnItemClickListener { adapter, view, position ->
            onTypeA13BookClick(dataAdapter, d, position)
        }
        val recyclerView = holder.getView<RecyclerView>(R.id.bookListRecyclerView)
        recyclerView.adapter = dataAdapter
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, d.header.rowLength, GridLayoutManager.HORIZONTAL, false)
        dataAdapter.setNewData(d.books)
        val exposureHelper = RecyclerViewExposureSimpleHelper(recyclerView, EXPOSURE_LENGTH, object : RecyclerViewExposureSimpleHelper.ExposureListener {
            // Reports the action paths of the books that became visible
            override fun onExposure(itemPosition: ArrayList<Int>) {
                val exposureListener = listener ?: return
                val exposureBooks = ArrayList<String>()
                for (position in itemPosition) {
                    // A position without a book, a link that doesn't parse or a link without a
                    // report id is skipped with continue; the report goes out even when the list
                    // ends up empty.
                    val book: BookstoreChannelItemBase = (dataAdapter.getItem(position) as BookstoreChannelItemBook?) ?: continue
                    val actionLink = NdActionUtil.parseActionLink(book.link) ?: continue
                    exposureBooks.add(actionLink.reportId ?: continue)
                }
                // listener is checked once when the exposure fires, so a listener cleared on
                // detach stops this report.
                exposureListener.onExposureReport(d.header.cdTrackPosition, exposureBooks)
            }
        }, lifecycleOwner, false)
        holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, exposureHelper)
        exposureHelpers.add(exposureHelper)
    }

    /**
     * Binds type 21 exactly as bindTypeA13Item does, with the A12 child adapter and A12 header
     * handler instead.
     */
    fun bindTypeA12Item(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val d = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = d.header.title
        titleView.setTextColor(getPrimaryTextColor())
        if (d.header.buttonText?.isNotBlank() == true && d.header.buttonLink?.isNotBlank() == true) {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, d.header.buttonText)
            holder.getView<TextView>(R.id.moreBtn).setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(d.header.buttonLink))
            holder.setOnClickListener(R.id.moreBtn) {
                onTypeA12HeaderButtonClick(d, it)
            }
            if (d.header.buttonIcon?.isNotBlank() == true) {
                val request = ImageRequest.Builder(mContext)
                    .data(d.header.buttonIcon)
                    .size(offSetPixel)
                    .target { drawable ->
                        holder.getView<TextView>(R.id.moreBtn)
                            .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
                    }
                    .build()
                Coil.imageLoader(mContext).enqueue(request)
            }
        } else {
            holder.setGone(R.id.moreBtn, false)
        }
        bindHeader(holder, item.data)

        val dataAdapter = BookstoreTypeA12TypeAdapter(isNightMode())
        dataAdapter.setOnItemClickListener { adapter, view, position ->
            onTypeA12BookClick(dataAdapter, d, position)
        }
        val recyclerView = holder.getView<RecyclerView>(R.id.bookListRecyclerView)
        recyclerView.adapter = dataAdapter
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, d.header.rowLength, GridLayoutManager.HORIZONTAL, false)
        dataAdapter.setNewData(d.books)
        val exposureHelper = RecyclerViewExposureSimpleHelper(recyclerView, EXPOSURE_LENGTH, object : RecyclerViewExposureSimpleHelper.ExposureListener {
            // Reports the action paths of the books that became visible
            override fun onExposure(itemPosition: ArrayList<Int>) {
                val exposureListener = listener ?: return
                val exposureBooks = ArrayList<String>()
                for (position in itemPosition) {
                    val book: BookstoreChannelItemBase = (dataAdapter.getItem(position) as BookstoreChannelItemBook?) ?: continue
                    val actionLink = NdActionUtil.parseActionLink(book.link) ?: continue
                    exposureBooks.add(actionLink.reportId ?: continue)
                }
                exposureListener.onExposureReport(d.header.cdTrackPosition, exposureBooks)
            }
        }, lifecycleOwner, false)
        holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, exposureHelper)
        exposureHelpers.add(exposureHelper)
    }

    /**
     * Binds type 17: a ViewPager2 of A11 pages with a DrawableIndicator beneath it. The more
     * button needs both text and link and opens through onHeaderNavigateClick. Book taps come
     * through the A11 adapter's own listener, which passes the book itself.
     */
    fun bindTypeA11Item(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val d = item.data
        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = d.header.title
        titleView.setTextColor(getPrimaryTextColor())
        if (d.header.buttonText?.isNotBlank() == true && d.header.buttonLink?.isNotBlank() == true) {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, d.header.buttonText)
            holder.getView<TextView>(R.id.moreBtn).setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(d.header.buttonLink))
            holder.setOnClickListener(R.id.moreBtn) {
                onHeaderNavigateClick(this, d, it)
            }
            if (d.header.buttonIcon?.isNotBlank() == true) {
                val request = ImageRequest.Builder(mContext)
                    .data(d.header.buttonIcon)
                    .size(offSetPixel)
                    .target { drawable ->
                        holder.getView<TextView>(R.id.moreBtn)
                            .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
                    }
                    .build()
                Coil.imageLoader(mContext).enqueue(request)
            }
        } else {
            holder.setGone(R.id.moreBtn, false)
        }
        bindHeader(holder, item.data)

        val adapter = BookstoreTypeA11Adapter(isNightMode())
        adapter.setItemClickListener(object : BookstoreTypeA11Adapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BookstoreTypeA11Adapter,
                view: View,
                position: Int,
                item: BookstoreChannelItemBook
            ) {
                // The tapped book arrives from the adapter, so no lookup by position is needed;
                // the position and the module's books go along with it.
                listener?.onBookPageChanged(position, item, d.books)
            }
        })
        val viewPager = holder.getView<ViewPager2>(R.id.bookViewPager)
        val viewPagerIndicator = holder.getView<DrawableIndicator>(R.id.viewPageIndicatorView)
        viewPager.adapter = adapter
        adapter.setBooks(d.books)
        viewPagerIndicator.setIndicatorGap(6.getDp())
        viewPagerIndicator.setIndicatorDrawable(
            if (isNightMode()) R.drawable.bookstore_item_type_a11_indicator_normal_night else R.drawable.bookstore_item_type_a11_indicator_normal,
            if (isNightMode()) R.drawable.bookstore_item_type_a11_indicator_selected_night else R.drawable.bookstore_item_type_a11_indicator_selected
        )
        // The indicator is linked to the pager only after the books are set and both drawables
        // chosen.
        viewPagerIndicator.setupWithViewPager(viewPager)
    }

    /**
     * Binds type 16: one head book with cover, name, author, description, corner mark and tags,
     * and below it up to three smaller entries for books 1 to 3. An empty book list returns right
     * after the header, leaving the book views untouched.
     */
    fun bindTypeA10Item(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = data.header.title
            setTextColor(getPrimaryTextColor())
        }
        if (data.header.buttonText.isNullOrBlank() || data.header.buttonLink.isNullOrBlank()) {
            helper.setGone(R.id.seeAllBtn, false)
        } else {
            helper.setGone(R.id.seeAllBtn, true)
            helper.setText(R.id.seeAllBtn, data.header.buttonText)
            helper.getView<TextView>(R.id.seeAllBtn)
                .setTag(
                    R.id.view_tag_bookstore_index_item,
                    BookstoreChannelItemReport(data.header.buttonLink)
                )
            helper.setOnClickListener(R.id.seeAllBtn) {
                onHeaderSeeAllClick(this@BookstoreTypeAdapter, data, it)
            }
        }
        bindHeader(helper, item.data)

        if (data.books.isEmpty()) {
            return
        }
        val book = data.books.first()
        val bookCoverView =
            helper.getView<RoundCornerImageView>(R.id.bookCoverView).apply {
                // Night mode dims the cover with a foreground color and day mode clears it, so a
                // reused view never keeps the night tint.
                foregroundColor = if (isNightMode()) Color.parseColor("#80000000") else Color.TRANSPARENT
            }
        // Coil shows the default cover while loading, when loading fails, and when coverUrl is
        // null.
        bookCoverView.load(book.coverUrl) {
            placeholder(R.drawable.default_book_cover_icon)
            error(R.drawable.default_book_cover_icon)
            fallback(R.drawable.default_book_cover_icon)
        }
        helper.setText(R.id.bookNameView, book.bookName)
        helper.setTextColor(
            R.id.bookNameView,
            if (isNightMode()) Color.parseColor("#deffffff") else Color.parseColor(
                "#333333"
            )
        )
        helper.setText(R.id.authorView, book.author)

        helper.setText(R.id.bookDescView, book.introduction)

        helper.getView<TextView>(R.id.bookStateView).apply {
            // The defaults are read only once, from whichever label is bound first, and before any
            // corner-mark color is applied to it.
            if (defaultStateTextColors == null) {
                defaultStateTextColors = textColors
                defaultStateBackground = background?.constantState
            }
            // An empty corner-mark text hides the label; any other text shows it with the colors
            // for the current mode.
            if (book.cornerMark.text.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = book.cornerMark.text
                val bgColorStr = if (isNightMode()) {
                    book.cornerMark.bgNightColor
                } else {
                    book.cornerMark.bgColor
                }
                val textColorStr = if (isNightMode()) {
                    book.cornerMark.textNightColor
                } else {
                    book.cornerMark.textColor
                }
                // A color string is parsed only when non-empty. An empty one restores the layout's
                // default background or text color.
                if (!bgColorStr.isNullOrEmpty()) {
                    // A string that Color.parseColor can't read throws IllegalArgumentException,
                    // and this method doesn't catch it.
                    background =
                        ImageUtil.createRadiusDrawable(Color.parseColor(bgColorStr), getDp(4).toFloat())
                } else {
                    background = defaultStateBackground?.newDrawable()
                }

                if (!textColorStr.isNullOrEmpty()) {
                    this.setTextColor(Color.parseColor(textColorStr))
                } else {
                    defaultStateTextColors?.let { this.setTextColor(it) }
                }
            }
        }

        // Tag views are removed and inflated anew on every bind; a book without tags leaves the
        // container empty and gone.
        helper.getView<FlexboxLayout>(R.id.tagListView).apply {
            if (book.tagList.isNullOrEmpty()) {
                removeAllViews()
                visibility = View.GONE
            } else {
                removeAllViews()
                book.tagList?.forEach {
                    val children = LayoutInflater.from(mContext)
                        .inflate(R.layout.bookstore_item_type_tag_item, this, false)
                    val tagBg = if (isNightMode()) {
                        R.drawable.bookstore_item_type_list_item_tag_bg_night
                    } else {
                        R.drawable.bookstore_item_type_list_item_tag_bg
                    }
                    val tagColor = if (isNightMode()) {
                        Color.parseColor("#8c1e55")
                    } else {
                        Color.parseColor("#ea328d")
                    }

                    children.findViewById<TextView>(R.id.tagView).apply {
                        text = it.tagName
                        setBackgroundResource(tagBg)
                        setTextColor(tagColor)
                    }
                    addView(children)
                }
                visibility = View.VISIBLE
            }
        }

        // The whole head area opens the first book through the companion handler, which always
        // sends position 0.
        helper.setOnClickListener(R.id.headBookRoot) {
            onBookClick(this@BookstoreTypeAdapter, book, data, it)
        }
        // Always holds three entries, one slot for each of books 1 to 3. A slot without a book is
        // INVISIBLE rather than GONE, so it keeps its space in the row. Example: a module with 2
        // books fills slot 1 and leaves slots 2 and 3 invisible.
        helper.getView<FlexboxLayout>(R.id.bookFlexboxLayout).apply {
            removeAllViews()
            for (i in 1 until 4) {
                val currentBook = data.books.getOrNull(i)
                val children = LayoutInflater.from(mContext)
                    .inflate(R.layout.bookstore_item_type_a10_list_item, this, false)
                val itemCover = children.findViewById<RoundCornerImageView>(R.id.bookCoverView)
                val itemName = children.findViewById<TextView>(R.id.bookNameView)
                val itemState = children.findViewById<TextView>(R.id.bookStateView)
                if (currentBook != null) {
                    children.visibility = View.VISIBLE
                    if (currentBook.cornerMark.text.isNullOrEmpty()) {
                        itemState.visibility = View.GONE
                    } else {
                        itemState.visibility = View.VISIBLE
                        itemState.text = currentBook.cornerMark.text

                        val bgColorStr = if (isNightMode()) {
                            currentBook.cornerMark.bgNightColor
                        } else {
                            currentBook.cornerMark.bgColor
                        }
                        val textColorStr = if (isNightMode()) {
                            currentBook.cornerMark.textNightColor
                        } else {
                            currentBook.cornerMark.textColor
                        }

                        // Each entry is inflated anew, so an empty color string just leaves the
                        // layout's default background or text color, and nothing needs restoring
                        // as for the head label.
                        if (!bgColorStr.isNullOrEmpty()) {
                            itemState.background =
                                ImageUtil.createRadiusDrawable(
                                    Color.parseColor(bgColorStr),
                                    getDp(4).toFloat()
                                )
                        }

                        if (!textColorStr.isNullOrEmpty()) {
                            itemState.setTextColor(Color.parseColor(textColorStr))
                        }

                    }

                    itemCover.apply {
                        foregroundColor = if (isNightMode()) Color.parseColor("#80000000") else Color.TRANSPARENT
                    }.load(currentBook.coverUrl) {
                        placeholder(R.drawable.default_book_cover_icon)
                        error(R.drawable.default_book_cover_icon)
                        fallback(R.drawable.default_book_cover_icon)
                    }
                    itemName.text = currentBook.bookName
                    itemName.setTextColor(
                        if (isNightMode()) Color.parseColor("#deffffff") else Color.parseColor(
                            "#333333"
                        )
                    )
                    // i is both the slot and the book's index in data.books, and is sent as the
                    // position.
                    children.setOnClickListener {
                        onBookClick(
                            i,
                            currentBook,
                            data,
                            it
                        )
                    }
                } else {
                    children.visibility = View.INVISIBLE
                }
                addView(children)
            }
        }
    }

    /**
     * Styles the module's countdown and decides whether to run it. Example: countDown 1 with
     * actTime 3600 shows it and starts it from 3600; countDown 1 with actTime 0 hides it and asks
     * the listener for a refresh at once; countDown 0 just hides it. The view is stored in a row
     * tag so onViewAttachedToWindow and onViewRecycled can restart or stop it.
     */
    fun bindHeader(
        helper: BaseViewHolder,
        item: BookstoreChannelItem
    ) {
        // Modules whose layout has no countdown show none.
        val countdownView = helper.getView<SimpleCountdownView?>(R.id.countdownView) ?: return
        countdownView.setContentBg(if (isNightMode()) R.drawable.bookstore_item_type_count_down_bg_night else R.drawable.bookstore_item_type_count_down_bg)
        countdownView.setContentTextColor(if (isNightMode()) Color.parseColor("#ddffffff") else Color.WHITE)
        countdownView.setDividerTextColor(if (isNightMode()) Color.parseColor("#8c1e55") else Color.parseColor("#ea328d"))
        // Stored before the branches, so a hidden countdown is also stopped on recycle and
        // rechecked on reattach.
        helper.itemView.setTag(R.id.view_tag_count_down_view, countdownView)

        if (item.header.countDown > 0 && item.header.actTime > 0) {
            countdownView.visibility = View.VISIBLE
            countdownView.startCountdown(item.header.actTime)
            countdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                override fun onFinish() {
                    // The index is worked out when the countdown finishes, from the holder's
                    // position at that moment rather than at bind time.
                    listener?.onTypeItemRefresh(
                        item.header.id,
                        helper.position - headerLayoutCount,
                        item.skipBooks,
                        item.books.size,
                        item.header.bookstoreItemType
                    )
                }
            })
        } else if (item.header.countDown > 0 && item.header.actTime <= 0) {
            countdownView.visibility = View.GONE
            // The refresh is requested during the bind itself, so every bind of a module whose
            // time has run out requests it again.
            listener?.onTypeItemRefresh(
                item.header.id,
                helper.position - headerLayoutCount,
                item.skipBooks,
                item.books.size,
                item.header.bookstoreItemType
            )
        } else {
            countdownView.visibility = View.GONE
        }
    }

    /**
     * Stops the row's countdown and releases its exposure helper, both found through tags set
     * during bind, before the base class recycles the holder. Rows without these tags get null
     * from the nullable casts and skip that step.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        val countdownView =
            holder.itemView.getTag(R.id.view_tag_count_down_view) as SimpleCountdownView?
        countdownView?.stopCountdown()
        val helper =
            holder.itemView.getTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper) as RecyclerViewExposureSimpleHelper?
        helper?.let {
            exposureHelpers.remove(helper)
            helper.release()
        }
        super.onViewRecycled(holder)
    }

    /**
     * Moves the H7 pager one page forward with a smooth scroll; ViewPager2 clamps the target to
     * its last page. Any exception, for example from a holder whose layout has no such pager, is
     * swallowed.
     */
    fun nextBookPage(
        helper: BaseViewHolder,
    ) {
        try {
            val viewPager =
                helper.getView<ViewPager2>(R.id.bookViewPager)
            viewPager.setCurrentItem(viewPager.currentItem + 1, true)
        } catch (e: Exception) {
        }

    }

    /**
     * Fills the H7 panel for a book, but only when that book is the one the pager shows now; a
     * call for a book the user has already scrolled past changes nothing. The pager's adapter is
     * cast to BookstoreTypeH7Adapter, and any exception in the body is swallowed.
     */
    fun updateCurrentBookInfo(
        helper: BaseViewHolder,
        book: BookstoreChannelItemBook,
        content: String,
    ) {
        try {
            val viewPager =
                helper.getView<ViewPager2>(R.id.bookViewPager)
            if (viewPager.adapter == null) return
            val currentBook =
                (viewPager.adapter as BookstoreTypeH7Adapter).getBook(viewPager.currentItem)
            if (currentBook == null || currentBook.bookId != book.bookId) return
            helper.setText(R.id.currentBookNameView, book.bookName)
            // Example: "Ch.1 Intro" has a space at index 4 and becomes "Intro", while "Chapter 1"
            // has 't' there and stays whole; names of five characters or fewer are never cut.
            val firstChapterName = book.firstChapterName
            // Strip a five-character prefix whose last character is a space
            helper.setText(
                R.id.currentChapterNameView,
                (if (firstChapterName.length > 5 && firstChapterName.substring(0, 5)[4] == ' ') {
                    firstChapterName.substring(5)
                } else {
                    firstChapterName
                }).trim().toString()
            )

            // content comes from the caller, and the recommendation view shows the book's
            // introduction.
            helper.setText(R.id.currentChapterContentView, content)
            helper.setText(R.id.currentBookRecommendView, book.introduction)
        } catch (e: Exception) {
        }

    }

  /**
   * The title color used by every module: the night string when isNightMode is true, the day one
   * otherwise, parsed with toColorInt.
   */
  fun getPrimaryTextColor(): Int {
    return when (isNightMode()) {
      true -> "#deffffff"
      false -> "#333333"
    }.toColorInt()
  }

  /**
   * Sends each row to the bind method for its type id, the same ids registered in init. Type 0
   * matches no branch, so its row gets no binding.
   */
  override fun convert(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
    when (holder.itemViewType) {
      1 -> {
        setupTypeH1Data(holder, item)
      }
      
      2 -> {
        convertH2Section(holder, item)
      }

      3 -> {
        convertH3Section(holder, item)
      }

      4 -> {
        bindTypeH4Item(holder, item)
      }

      5 -> {
        bindTypeH5Item(holder, item)
      }

      6 -> {
        setupTypeH6Data(holder, item)
      }

      7 -> {
        bindHeadedBookList(holder, item)
      }

      8 -> {
        bindPlainBookList(holder, item)
      }

      9 -> {
        bindFeatureBookSection(holder, item)
      }

      10 -> {
        bindLinearMoreBookSection(holder, item)
      }

      11 -> {
        bindSeeAllBookSection(holder, item)
      }

      12 -> {
        bindTwoColumnBookSection(holder, item)
      }

      13 -> {
        bindGridRefreshSection(holder, item)
      }

      14 -> {
        bindGridBookSection(holder, item)
      }

      15 -> {
        bindSection(holder, item)
      }

      16 -> {
        bindTypeA10Item(holder, item)
      }

      17 -> {
        bindTypeA11Item(holder, item)
      }

      18 -> {
        setupTagList(holder, item)
      }

      19 -> {
        bindTypeS2Item(holder, item)
      }

      20 -> {
        setupTypeS5Data(holder, item)
      }

      21 -> {
        bindTypeA12Item(holder, item)
      }

      22 -> {
        bindTypeA13Item(holder, item)
      }

      23 -> {
        setupTypeH7Data(holder, item)
      }

      24 -> setupTypeH10Data(holder, item)
    }
  }

  /**
   * Binds type 2: a horizontal grid of H2 items with header.rowLength rows, which
   * GridLayoutManager requires to be at least 1. The three-argument call to onHeaderButtonClick
   * resolves to the companion's handler. Exposed books are reported with their action-link report
   * ids through a helper stored in the row's tag.
   */
  fun convertH2Section(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
    val channelItem = item.data

    // Bind title and more button
    val titleView = holder.getView<TextView>(R.id.titleView)
    titleView.text = channelItem.header.title
    titleView.setTextColor(getPrimaryTextColor())
    val buttonText = channelItem.header.buttonText
    val buttonLink = channelItem.header.buttonLink
    if (buttonText.isNullOrBlank() || buttonLink.isNullOrBlank()) {
      holder.setGone(R.id.moreBtn, false)
    }
    else {
      holder.setGone(R.id.moreBtn, true)
      holder.setText(R.id.moreBtn, channelItem.header.buttonText)
      holder.setOnClickListener(R.id.moreBtn) {
        onHeaderButtonClick(this, channelItem, it)
      }

      if (!channelItem.header.buttonIcon.isNullOrBlank()) {
        // The icon request sets no size; MoreIconTarget receives the drawable.
        val request = ImageRequest.Builder(mContext)
          .data(channelItem.header.buttonIcon)
          .placeholder(exposureCount)
          .target(MoreIconTarget(holder))
          .build()
        Coil.imageLoader(mContext).enqueue(request)
      }
    }

    // Bind header
    bindHeader(holder, item.data)

    // Bind book list
    val horizontalAdapter = BookstoreTypeH2TypeAdapter(isNightMode())
    // A new H2 adapter is made on every bind, and each tap goes through onH2ItemClick with this
    // module's books.
    horizontalAdapter.setOnItemClickListener { adapter, view, position ->
      onH2ItemClick(horizontalAdapter, this, channelItem, adapter, view, position)
    }

    val bookListRecyclerView = holder.getView<RecyclerView>(R.id.bookListRecyclerView)
    bookListRecyclerView.adapter = horizontalAdapter
    bookListRecyclerView.layoutManager = GridLayoutManager(
      bookListRecyclerView.context,
      channelItem.header.rowLength,
      RecyclerView.HORIZONTAL,
      false
    )

    // Set book list data
    horizontalAdapter.setNewData(channelItem.books)

    // Exposure
    val exposureHelper = RecyclerViewExposureSimpleHelper(
      bookListRecyclerView,
      10,
      object : RecyclerViewExposureSimpleHelper.ExposureListener {
        override fun onExposure(positions: ArrayList<Int>) {
          listener?.onExposureReport(
            channelItem.header.cdTrackPosition,
            ArrayList<String>().apply {
              for (position in positions) {
                (horizontalAdapter.getItem(position) as? BookstoreChannelItemBook)?.let {
                  // return@let leaves only this position's block, so the loop goes on with the
                  // next position; a position whose item isn't a book is skipped by the safe cast.
                  val actionLink = NdActionUtil.parseActionLink(it.link) ?: return@let
                  add(actionLink.reportId ?: return@let)
                }
              }
            }
          )
        }
      },
      lifecycleOwner,
      false
    )
    holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, exposureHelper)
    exposureHelpers.add(exposureHelper)
  }

  /**
   * Binds type 3 in the same shape as convertH2Section, with the H3 child adapter,
   * onHeaderMoreClick for the more button and MoreButtonDrawableCallback5 for its icon.
   */
  fun convertH3Section(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
    val channelItem = item.data

    // Bind title and more button
    val titleView = holder.getView<TextView>(R.id.titleView)
    titleView.text = channelItem.header.title
    titleView.setTextColor(getPrimaryTextColor())
    val buttonText = channelItem.header.buttonText
    val buttonLink = channelItem.header.buttonLink
    if (buttonText.isNullOrBlank() || buttonLink.isNullOrBlank()) {
      holder.setGone(R.id.moreBtn, false)
    }
    else {
      holder.setGone(R.id.moreBtn, true)
      holder.setText(R.id.moreBtn, channelItem.header.buttonText)
      holder.setOnClickListener(R.id.moreBtn) {
        onHeaderMoreClick(this, channelItem, it)
      }

      if (!channelItem.header.buttonIcon.isNullOrBlank()) {
        val request = ImageRequest.Builder(mContext)
          .data(channelItem.header.buttonIcon)
          .placeholder(exposureCount)
          .target(MoreButtonDrawableCallback5(holder))
          .build()
        Coil.imageLoader(mContext).enqueue(request)
      }
    }

    // Bind header
    bindHeader(holder, item.data)

    // Bind book list
    val horizontalAdapter = BookstoreTypeH3TypeAdapter(isNightMode())
    horizontalAdapter.setOnItemClickListener { adapter, view, position ->
      onH3ItemClick(horizontalAdapter, this, channelItem, adapter, view, position)
    }
    val bookListRecyclerView = holder.getView<RecyclerView>(R.id.bookListRecyclerView)
    bookListRecyclerView.adapter = horizontalAdapter
    bookListRecyclerView.layoutManager = GridLayoutManager(
      bookListRecyclerView.context,
      channelItem.header.rowLength,
      RecyclerView.HORIZONTAL,
      false
    )
    horizontalAdapter.setNewData(channelItem.books)
    val exposureHelper = RecyclerViewExposureSimpleHelper(
      bookListRecyclerView,
      10,
      object : RecyclerViewExposureSimpleHelper.ExposureListener {
        override fun onExposure(positions: ArrayList<Int>) {
          listener?.onExposureReport(
            channelItem.header.cdTrackPosition,
            ArrayList<String>().apply {
              for (position in positions) {
                (horizontalAdapter.getItem(position) as? BookstoreChannelItemBook)?.let {
                  val actionLink = NdActionUtil.parseActionLink(it.link) ?: return@let
                  add(actionLink.reportId ?: return@let)
                }
              }
            }
          )
        }
      },
      lifecycleOwner,
      false
    )
    holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, exposureHelper)
    exposureHelpers.add(exposureHelper)
  }

  /**
   * Fills the H5 panel for one book: description, name, tags and two buttons whose labels and
   * actions depend on whether the book is on the shelf. AppBizDataManager decides the shelf state,
   * and the listener can only turn continue into start. Any exception in the body is swallowed.
   */
  fun bindBook(holder: BaseViewHolder, book: BookstoreChannelItemBook) {
    try {
      // Bind textual content
      holder.setText(R.id.bookDescView, book.introduction)
      holder.setText(R.id.bookNameView, book.bookName)

      val inBookshelf = AppBizDataManager.isOnBookshelf(book.bookId)

      val addToShelfBtn = holder.getView<TextView>(R.id.addToBookshelfBtn)
      val startReadBtn = holder.getView<TextView>(R.id.startReadBtn)

      // Bind tags — rebuilt each time
      val tagListContainer = holder.getView<FlexboxLayout>(R.id.tagListView)
      // Tag views are cleared and inflated anew on every call, so a reused panel never shows an
      // earlier book's tags.
      tagListContainer.removeAllViews()
      if (book.tagList.isNullOrEmpty()) {
        tagListContainer.visibility = View.GONE
      } else {
        tagListContainer.visibility = View.VISIBLE
        val tagTextColor = if (isNightMode()) "#61ffffff".toColorInt()
                           else "#b3ffffff".toColorInt()
        book.tagList.forEach { tag ->
          val tagView = LayoutInflater.from(tagListContainer.context)
            .inflate(R.layout.bookstore_item_type_h5_list_item_tag_item, tagListContainer, false)
          tagView.findViewById<TextView>(R.id.tagView).apply {
            text = tag.tagName
            setTextColor(tagTextColor)
          }
          tagListContainer.addView(tagView)
        }
      }

      // Bind "Start Reading" button — label switches based on bookshelf state
      startReadBtn.setOnClickListener {
        onStartReadingClick(this, book, it)
      }
      val shelvedByListener = listener?.isBookShelved(book.bookId)
      // Example: on the shelf with isBookShelved returning null gives continue_read; on the shelf
      // with false gives start_read; off the shelf always gives start_read.
      startReadBtn.text = if (inBookshelf && shelvedByListener != false)
        mContext.getString(R.string.continue_read)
      else
        mContext.getString(R.string.start_read)

      // Bind "Add to Bookshelf" button
      addToShelfBtn.setOnClickListener {
        // inBookshelf is passed as skipReport, so a tap on a shelved book is tracked as a view
        // click but not reported.
        reportBookClick(inBookshelf, this, book, holder, it)
      }
      if (inBookshelf) {
        // Already in bookshelf — show added drawable, label and colour
        addToShelfBtn.setCompoundDrawablesWithIntrinsicBounds(
          R.drawable.bookstore_item_type_h5_added_icon, 0, 0, 0
        )
        addToShelfBtn.text = mContext.getString(R.string.bookstore_add_to_bookshelf_success)
        addToShelfBtn.setTextColor(
          if (isNightMode()) "#33ffffff".toColorInt()
          else "#4dffffff".toColorInt()
        )
      } else {
        // Not in bookshelf — show add drawable, label and colour
        addToShelfBtn.setCompoundDrawablesWithIntrinsicBounds(
          R.drawable.bookstore_item_type_h5_add_icon, 0, 0, 0
        )
        addToShelfBtn.text = mContext.getString(R.string.bookstore_add_to_bookshelf)
        addToShelfBtn.setTextColor(
          if (isNightMode()) "#deffffff".toColorInt()
          else "#ffffff".toColorInt()
        )
        // Attach the report action with its tracking parameters
        val trackingMap = HashMap<String, Any?>().apply {
          put("position", if (exposureEnabled) 50100503L else 30000006L)
          put("listsort", holder.layoutPosition - headerLayoutCount + 1)
          put("booklistsort", book.sort)
          put("bookid", book.bookId)
          if (exposureEnabled) put("sendid", book.sendId)
        }
        // The map is turned into JSON by GsonUtil and URL-encoded with Uri.encode before being
        // embedded in the link string.
        val reportLink = StringBuilder()
          .append("ndaction:bookstoreChannelItemReport(")
          .append(',')
          .append("TrackPosition=")
          .append(Uri.encode(GsonUtil.toJsonStr(trackingMap)))
          .append(')')
          .toString()
        // Set only in the off-shelf branch; the on-shelf branch leaves this tag as it was.
        addToShelfBtn.setTag(
          R.id.view_tag_bookstore_index_item,
          BookstoreChannelItemReport(reportLink)
        )
      }
    }
    catch (e: Exception) {
    }
  }

    /**
     * Binds type 1: a horizontal grid of H1 items with header.rowLength rows, a more button that
     * needs both text and link, and exposures reported with report ids from
     * NdActionUtil.parseLink.
     */
    fun setupTypeH1Data(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data

        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())

        if (data.header.buttonText.isNullOrBlank()
            || data.header.buttonLink.isNullOrBlank()
        ) {
            holder.setGone(R.id.moreBtn, false)
        } else {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, data.header.buttonText)
            holder.setOnClickListener(R.id.moreBtn) {
                // This two-argument call resolves to the instance handler, not to the companion's
                // three-argument one.
                onHeaderButtonClick(data, it)
            }

            if (!data.header.buttonIcon.isNullOrBlank()) {
                val imgRequest = ImageRequest.Builder(mContext)
                    .data(data.header.buttonIcon)
                    .target(ButtonIconTargetH1(holder))
                    .placeholder(exposureCount)
                    .build()

                Coil.imageLoader(mContext).enqueue(imgRequest)
            }
        }

        bindHeader(holder, item.data)

        val bookAdapter = BookstoreTypeH1TypeAdapter(isNightMode())
        bookAdapter.setOnItemClickListener { adapter, view, position ->
            onH1ItemClick(bookAdapter, this, data, adapter, view, position)
        }

        val r = holder.getView<RecyclerView>(R.id.bookListRecyclerView)
        r.adapter = bookAdapter
        r.layoutManager = GridLayoutManager(r.context, data.header.rowLength, GridLayoutManager.HORIZONTAL, false)

        bookAdapter.setNewData(data.books)

        // The named argument gives the second value as expoPercentView. The listener is looked up
        // through getListener each time exposures fire.
        val helper = RecyclerViewExposureSimpleHelper(
            r,
            expoPercentView = 10, listener = object :
                RecyclerViewExposureSimpleHelper.ExposureListener {
                override fun onExposure(exposureItemPosList: ArrayList<Int>) {
                    getListener()?.let { l ->
                        val ids = ArrayList<String>()
                        for (pos in exposureItemPosList) {
                            val b = bookAdapter.getItem(pos) ?: continue
                            val t = NdActionUtil.parseLink(b.link) ?: continue
                            ids.add(t.reportId ?: continue)
                        }
                        l.onExposureReport(data.header.cdTrackPosition, ids)
                    }
                }
            },
            lifecycleOwner = lifecycleOwner,
            false
        )
        holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, helper)

        exposureHelpers.add(helper)
    }

    /**
     * Binds type 24 in the same shape as setupTypeH1Data, with the H10 child adapter,
     * onItemHeaderButtonClick for the more button and ButtonIconTargetH10 for its icon.
     */
    fun setupTypeH10Data(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data

        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())

        if (data.header.buttonText.isNullOrBlank()
            || data.header.buttonLink.isNullOrBlank()
        ) {
            holder.setGone(R.id.moreBtn, false)
        } else {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, data.header.buttonText)
            holder.setOnClickListener(R.id.moreBtn) {
                onItemHeaderButtonClick(data, it)
            }

            if (!data.header.buttonIcon.isNullOrBlank()) {
                val imgRequest = ImageRequest.Builder(mContext)
                    .data(data.header.buttonIcon)
                    .target(ButtonIconTargetH10(holder))
                    .placeholder(exposureCount)
                    .build()

                Coil.imageLoader(mContext).enqueue(imgRequest)
            }
        }

        bindHeader(holder, item.data)

        val bookAdapter = BookstoreTypeH10TypeAdapter(isNightMode())
        bookAdapter.setOnItemClickListener { adapter, view, position ->
            onH10ItemClick(bookAdapter, this, data, adapter, view, position)
        }

        val r = holder.getView<RecyclerView>(R.id.bookListRecyclerView)
        r.adapter = bookAdapter
        r.layoutManager = GridLayoutManager(r.context, data.header.rowLength, GridLayoutManager.HORIZONTAL, false)

        bookAdapter.setNewData(data.books)

        val helper = RecyclerViewExposureSimpleHelper(
            r,
            expoPercentView = 10, listener = object :
                RecyclerViewExposureSimpleHelper.ExposureListener {
                override fun onExposure(exposureItemPosList: ArrayList<Int>) {
                    getListener()?.let { l ->
                        val ids = ArrayList<String>()
                        for (pos in exposureItemPosList) {
                            val b = bookAdapter.getItem(pos) ?: continue
                            val t = NdActionUtil.parseLink(b.link) ?: continue
                            ids.add(t.reportId ?: continue)
                        }
                        l.onExposureReport(data.header.cdTrackPosition, ids)
                    }
                }
            },
            lifecycleOwner = lifecycleOwner,
            false
        )
        holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, helper)

        exposureHelpers.add(helper)
    }

    /**
     * Binds type 6: the first book in a header adapter and the rest in a grid adapter, joined by a
     * ConcatAdapter in one horizontal two-row grid whose span sizes come from
     * BookstoreTypeH6SpanSizeLookup. The grid's click handler adds the header count to its
     * positions, and the exposure callback reads positions straight from data.books.
     */
    fun setupTypeH6Data(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data

        val titleView = holder.getView<TextView>(R.id.titleView)
        titleView.text = data.header.title
        titleView.setTextColor(getPrimaryTextColor())

        if (data.header.buttonText.isNullOrBlank()
            || data.header.buttonLink.isNullOrBlank()
        ) {
            holder.setGone(R.id.moreBtn, false)
        } else {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, data.header.buttonText)
            holder.setOnClickListener(R.id.moreBtn) {
                onHeaderEntryClick(this, data, it)
            }

            if (!data.header.buttonIcon.isNullOrBlank()) {
                val imgRequest = ImageRequest.Builder(mContext)
                    .data(data.header.buttonIcon)
                    .target(MoreButtonDrawableCallback2(holder))
                    .placeholder(exposureCount)
                    .build()

                Coil.imageLoader(mContext).enqueue(imgRequest)
            }
        }

        bindHeader(holder, item.data)

        // The first book is shown by the header adapter, the rest by the grid adapter.
        val headerAdapter = BookstoreTypeH6HeaderTypeAdapter(isNightMode())
        headerAdapter.setOnItemClickListener { adapter, view, position ->
            onH6HeaderItemClick(headerAdapter, this, data, adapter, view, position)
        }
        val headerData = ArrayList<BookstoreChannelItemBook>()
        // A module with no books leaves both lists empty.
        data.books.getOrNull(0)?.let {
            headerData.add(it)
        }
        headerAdapter.setNewData(headerData)


        val bookAdapter = BookstoreTypeH6TypeAdapter(isNightMode())
        bookAdapter.setOnItemClickListener { adapter, view, position ->
            onH6ItemClick(bookAdapter, this, headerData, data, adapter, view, position)
        }

        // subList is a view of data.books from index 1, not a copy. Example: 5 books give the
        // header book 0 and the grid books 1 to 4.
        val footData = if (data.books.size > 1) {
            data.books.subList(1, data.books.size)
        } else {
            ArrayList<BookstoreChannelItemBook>()
        }
        bookAdapter.setNewData(footData)


        // This layout manager is built from mContext, while the other modules use the list's own
        // context.
        val layoutManager = GridLayoutManager(mContext, 2, GridLayoutManager.HORIZONTAL, false)
        layoutManager.spanSizeLookup = BookstoreTypeH6SpanSizeLookup()

        val r = holder.getView<RecyclerView>(R.id.bookListRecyclerView)
        r.adapter = ConcatAdapter(headerAdapter, bookAdapter)
        r.layoutManager = layoutManager

        val helper = RecyclerViewExposureSimpleHelper(
            r,
            expoPercentView = 10, listener = object :
                RecyclerViewExposureSimpleHelper.ExposureListener {
                override fun onExposure(exposureItemPosList: ArrayList<Int>) {
                    getListener()?.let { l ->
                        val ids = ArrayList<String>()
                        for (pos in exposureItemPosList) {
                            // Positions count the header book first, as data.books does.
                            val b = data.books.getOrNull(pos) ?: continue
                            val t = NdActionUtil.parseLink(b.link) ?: continue
                            ids.add(t.reportId ?: continue)
                        }
                        l.onExposureReport(data.header.cdTrackPosition, ids)
                    }
                }
            },
            lifecycleOwner = lifecycleOwner,
            false
        )
        holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, helper)

        exposureHelpers.add(helper)
    }


    /**
     * Binds type 5: a horizontal ViewPager2 of H5 pages above a panel that bindBook fills for the
     * module's first book. Page changes go to H5PageChangeCallback, which gets this adapter and
     * the holder; taps go through H5BookClickListener; exposures are read from the pager's inner
     * RecyclerView.
     */
    fun bindTypeH5Item(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val channelItem = item.data

        holder.getView<TextView>(R.id.titleView).apply {
            text = channelItem.header.title
            setTextColor(getPrimaryTextColor())
        }

        if (!channelItem.header.buttonText.isNullOrBlank() && !channelItem.header.buttonLink.isNullOrBlank()) {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, channelItem.header.buttonText)
            holder.setOnClickListener(R.id.moreBtn) { v ->
                onHeaderLinkClick(this@BookstoreTypeAdapter, channelItem, v)
            }
            if (!channelItem.header.buttonIcon.isNullOrBlank()) {
                val request = ImageRequest.Builder(mContext)
                    .data(channelItem.header.buttonIcon)
                    .placeholder(exposureCount)
                    .target(MoreButtonDrawableCallback3(holder))
                    .build()
                mContext.imageLoader.enqueue(request)
            }
        } else {
            holder.setGone(R.id.moreBtn, false)
        }

        bindHeader(holder, item.data)

        val bookViewPager: ViewPager2 = holder.getView(R.id.bookViewPager)
        val typeH5Adapter = BookstoreTypeH5Adapter(isNightMode()).apply {
            setBooks(channelItem.books)
        }
        val pageTransformer = BookstoreTypeH5PageTransformer()
        bookViewPager.adapter = typeH5Adapter
        bookViewPager.setPageTransformer(pageTransformer)
        bookViewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        bookViewPager.offscreenPageLimit = 6
        clearPageCallbacks(bookViewPager)
        // A new BooleanRef set to true is made on every bind, so the callback's flag starts fresh
        // whenever the row is rebound.
        registerPageCallback(bookViewPager, H5PageChangeCallback(typeH5Adapter, bookViewPager, Ref.BooleanRef().apply { element = true }, this@BookstoreTypeAdapter, holder))
        typeH5Adapter.setOnItemClickListener(H5BookClickListener(
            bookViewPager,
            typeH5Adapter, this@BookstoreTypeAdapter, channelItem))

        // Panel colors are set in both modes, so a reused row never keeps the other mode's colors.
        holder.setBackgroundRes(R.id.contentGroupView, if (isNightMode()) R.drawable.bookstore_item_type_h5_bg_night else R.drawable.bookstore_item_type_h5_bg)
        holder.setTextColor(R.id.bookDescView, if (isNightMode()) Color.parseColor("#61ffffff") else Color.parseColor("#ffffff"))
        holder.setTextColor(R.id.bookNameView, if (isNightMode()) Color.parseColor("#deffffff") else Color.parseColor("#ffffff"))
        holder.setTextColor(R.id.startReadBtn, if (isNightMode()) Color.parseColor("#deffffff") else Color.parseColor("#ffffff"))

        // An empty channel skips this step. The listener is told about the first book on every
        // bind of this row.
        item.data.books.firstOrNull()?.let { firstBook ->
            listener?.onBookClick(firstBook)
            bindBook(holder, firstBook)
        }

        // The pager's inner RecyclerView is its first child
        val exposureHelper = RecyclerViewExposureSimpleHelper(bookViewPager.children.first() as RecyclerView, 10, object : RecyclerViewExposureSimpleHelper.ExposureListener {
            override fun onExposure(indexList: ArrayList<Int>) {
                this@BookstoreTypeAdapter.listener?.let { listener ->
                    val actions = ArrayList<String>()
                    // getBook can return null for a position; mapNotNull drops those before any
                    // link is parsed.
                    indexList.mapNotNull {
                        val book = typeH5Adapter.getBook(it)
                        book
                    }.forEach {
                        NdActionUtil.parseActionLink(it.link)?.reportId?.also {
                            actions.add(it)
                        }
                    }
                    listener.onExposureReport(channelItem.header.cdTrackPosition, actions)
                }
            }
        }, lifecycleOwner, false)
        holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, exposureHelper)
        exposureHelpers.add(exposureHelper)
    }

    /**
     * Binds type 4: a horizontal grid of H4 items with header.rowLength rows; the exposure helper
     * is built inside the apply block, where this is the list view.
     */
    fun bindTypeH4Item(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val channelItem = item.data

        holder.getView<TextView>(R.id.titleView).apply {
            text = channelItem.header.title
            setTextColor(getPrimaryTextColor())
        }

        if (!channelItem.header.buttonText.isNullOrBlank() && !channelItem.header.buttonLink.isNullOrBlank()) {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, channelItem.header.buttonText)
            holder.setOnClickListener(R.id.moreBtn) { v ->
                onHeaderActionClick(this@BookstoreTypeAdapter, channelItem, v)
            }
            if (!channelItem.header.buttonIcon.isNullOrBlank()) {
                val request = ImageRequest.Builder(mContext)
                    .data(channelItem.header.buttonIcon)
                    .placeholder(exposureCount)
                    .target(MoreButtonDrawableCallback4(holder))
                    .build()
                mContext.imageLoader.enqueue(request)
            }
        } else {
            holder.setGone(R.id.moreBtn, false)
        }

        bindHeader(holder, item.data)

        val bookTypeH4TypeAdapter = BookstoreTypeH4TypeAdapter(isNightMode()).apply {
            setOnItemClickListener { adapter, view, position ->
                onH4ItemClick(this, this@BookstoreTypeAdapter, channelItem, adapter, view, position)
            }
        }
        holder.getView<RecyclerView>(R.id.bookListRecyclerView).apply {
            adapter = bookTypeH4TypeAdapter
            layoutManager = GridLayoutManager(this.context, channelItem.header.rowLength, RecyclerView.HORIZONTAL, false)
            bookTypeH4TypeAdapter.setNewData(channelItem.books)

            val exposureHelper = RecyclerViewExposureSimpleHelper(this, 10, object : RecyclerViewExposureSimpleHelper.ExposureListener {
                override fun onExposure(indexList: ArrayList<Int>) {
                    this@BookstoreTypeAdapter.listener?.let { listener ->
                        val actions = ArrayList<String>()
                        indexList.mapNotNull {
                            val book = bookTypeH4TypeAdapter.getItem(it)
                            book
                        }.forEach {
                            NdActionUtil.parseActionLink(it.link)?.reportId?.also {
                                actions.add(it)
                            }
                        }
                        listener.onExposureReport(channelItem.header.cdTrackPosition, actions)
                    }
                }
            }, lifecycleOwner, false)
            holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, exposureHelper)
            exposureHelpers.add(exposureHelper)
        }
    }

    /**
     * Binds type 19: a title and a horizontal list of S2 items, with no header button and no
     * bindHeader call. Taps open the item's link with an empty report position, and exposures are
     * reported with action-link report ids.
     */
    fun bindTypeS2Item(holder: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val channelItem = item.data

        holder.getView<TextView>(R.id.titleView).apply {
            text = channelItem.header.title
            setTextColor(getPrimaryTextColor())
        }

        val bookTypeS2TypeAdapter = BookstoreTypeS2TypeAdapter(isNightMode()).apply {
            setOnItemClickListener { adapter, view, position ->
                onS2ItemClick(this, this@BookstoreTypeAdapter, adapter, view, position)
            }
        }
        holder.getView<RecyclerView>(R.id.bookListRecyclerView).apply {
            adapter = bookTypeS2TypeAdapter
            layoutManager = LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
            bookTypeS2TypeAdapter.setNewData(channelItem.books)

            val exposureHelper = RecyclerViewExposureSimpleHelper(this, 10, object : RecyclerViewExposureSimpleHelper.ExposureListener {
                override fun onExposure(indexList: ArrayList<Int>) {
                    this@BookstoreTypeAdapter.listener?.let { listener ->
                        val actions = ArrayList<String>()
                        indexList.mapNotNull {
                            val book = bookTypeS2TypeAdapter.getItem(it)
                            book
                        }.forEach {
                            NdActionUtil.parseActionLink(it.link)?.reportId?.also {
                                actions.add(it)
                            }
                        }
                        listener.onExposureReport(channelItem.header.cdTrackPosition, actions)
                    }
                }
            }, lifecycleOwner, false)
            holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, exposureHelper)
            exposureHelpers.add(exposureHelper)
        }
    }
    // Tapping a page other than the current one scrolls to it; tapping the current page opens the book.
    class H5BookClickListener(val pager: ViewPager2, val h5Adapter: BookstoreTypeH5Adapter, val bookstoreAdapter: BookstoreTypeAdapter,
                              val item: BookstoreChannelItem) : BookstoreTypeH5Adapter.OnItemClickListener {
        /**
         * abs(...) > 0 holds for any position other than the current one. The modulo maps a pager
         * position back into the module's books. Example: with 5 books, a tap on the current page
         * at position 12 sends index 2.
         */
        override fun onItemClick(adapter: BookstoreTypeH5Adapter, view: View, position: Int) {
            if (abs(position - pager.currentItem) > 0) {
                pager.setCurrentItem(position, true)
            } else {
                val book = h5Adapter.getBook(position) ?: return
                bookstoreAdapter.listener?.onBookPageChanged(position % item.books.size, book, item.books)
            }
        }
    }

    // Tapping a page other than the current one scrolls to it; tapping the current page opens the book.
    class H7BookClickListener(val pager: ViewPager2, val h7Adapter: BookstoreTypeH7Adapter, val bookstoreAdapter: BookstoreTypeAdapter,
                              val item: BookstoreChannelItem) : BookstoreTypeH7Adapter.OnItemClickListener {
        /**
         * Same rule as H5BookClickListener, with the H7 adapter: with 4 books, a tap on current
         * page 9 sends index 1.
         */
        override fun onItemClick(adapter: BookstoreTypeH7Adapter, view: View, position: Int) {
            if (abs(position - pager.currentItem) > 0) {
                pager.setCurrentItem(position, true)
            } else {
                val book = h7Adapter.getBook(position) ?: return
                bookstoreAdapter.listener?.onBookPageChanged(position % item.books.size, book, item.books)
            }
        }
    }

    /**
     * Puts the loaded icon at the end of the tag module's refresh button. runCatching discards any
     * failure, for example when the holder's layout has no such view. Start and failure events do
     * nothing, so the button keeps whatever drawable it had.
     */
    class DrawableRefreshCallback(val holder: BaseViewHolder) : DrawableLoadCallback {
        override fun onDrawableReady(d: Drawable?) {
            kotlin.runCatching {
                holder.getView<TextView>(R.id.refreshBtn).setCompoundDrawablesWithIntrinsicBounds(null, null, d, null)
            }
        }

        override fun onLoadStarted(d: Drawable?) {
        }

        override fun onLoadFailed(d: Drawable?) {
        }
    }

    /**
     * Same as DrawableRefreshCallback but for the more button; the H7 module uses it.
     */
    class MoreButtonDrawableCallback(val holder: BaseViewHolder) : DrawableLoadCallback {
        override fun onDrawableReady(d: Drawable?) {
            kotlin.runCatching {
                holder.getView<TextView>(R.id.moreBtn).setCompoundDrawablesWithIntrinsicBounds(null, null, d, null)
            }
        }

        override fun onLoadStarted(d: Drawable?) {
        }

        override fun onLoadFailed(d: Drawable?) {
        }
    }

    /**
     * The same more-button target, used by the H6 module.
     */
    class MoreButtonDrawableCallback2(val holder: BaseViewHolder) : DrawableLoadCallback {
        override fun onDrawableReady(d: Drawable?) {
            kotlin.runCatching {
                holder.getView<TextView>(R.id.moreBtn).setCompoundDrawablesWithIntrinsicBounds(null, null, d, null)
            }
        }

        override fun onLoadStarted(d: Drawable?) {
        }

        override fun onLoadFailed(d: Drawable?) {
        }
    }

    /**
     * The same more-button target, used by the H5 module.
     */
    class MoreButtonDrawableCallback3(val holder: BaseViewHolder) : DrawableLoadCallback {
        override fun onDrawableReady(d: Drawable?) {
            kotlin.runCatching {
                holder.getView<TextView>(R.id.moreBtn).setCompoundDrawablesWithIntrinsicBounds(null, null, d, null)
            }
        }

        override fun onLoadStarted(d: Drawable?) {
        }

        override fun onLoadFailed(d: Drawable?) {
        }
    }

    /**
     * The same more-button target, used by the H4 module.
     */
    class MoreButtonDrawableCallback4(val holder: BaseViewHolder) : DrawableLoadCallback {
        override fun onDrawableReady(d: Drawable?) {
            kotlin.runCatching {
                holder.getView<TextView>(R.id.moreBtn).setCompoundDrawablesWithIntrinsicBounds(null, null, d, null)
            }
        }

        override fun onLoadStarted(d: Drawable?) {
        }

        override fun onLoadFailed(d: Drawable?) {
        }
    }

    /**
     * The same more-button target, used by the H3 module.
     */
    class MoreButtonDrawableCallback5(val holder: BaseViewHolder) : DrawableLoadCallback {
        override fun onDrawableReady(d: Drawable?) {
            kotlin.runCatching {
                holder.getView<TextView>(R.id.moreBtn).setCompoundDrawablesWithIntrinsicBounds(null, null, d, null)
            }
        }

        override fun onLoadStarted(d: Drawable?) {
        }

        override fun onLoadFailed(d: Drawable?) {
        }
    }

    class MoreButtonDrawableCallback6(val holder: BaseViewHolder) : DrawableLoadCallback {
        override fun onDrawableReady(d: Drawable?) {
            kotlin.runCatching {
                holder.getView<TextView>(R.id.moreBtn).setCompoundDrawablesWithIntrinsicBounds(null, null, d, null)
            }
        }

        override fun onLoadStarted(d: Drawable?) {
        }

        override fun onLoadFailed(d: Drawable?) {
        }
    }

    // Tapping a page other than the current one scrolls to it; tapping the current page opens its link, if any.
    class PagerLinkClickListener(val pager: ViewPager2, val s5Adapter: BookstoreTypeS5Adapter, val bookstoreAdapter: BookstoreTypeAdapter) : BookstoreTypeS5Adapter.OnItemClickListener {
        /**
         * A banner whose link is null or blank does nothing when tapped, and links open with an
         * empty report position. Any exception in the handler is swallowed.
         */
        override fun onItemClick(adapter: BookstoreTypeS5Adapter?, view: View?, position: Int) {
            try {
                if (abs(position - pager.currentItem) > 0) {
                    pager.setCurrentItem(position, true)
                } else {
                    val banner = s5Adapter.getBanner(position) ?: return
                    if (!banner.link.isNullOrBlank()) {
                        bookstoreAdapter.listener?.onLinkClick(banner.link, "")
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}
