package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import coil.imageLoader
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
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
import com.tormelin.ereader3.en.R

class BookstoreTypeAdapter(
    list: ArrayList<BookstoreTypeAdapterItem>? = null,
    val lifecycleOwner: LifecycleOwner? = null,
    private val supportNightMode: Boolean = false
) : BaseMultiItemQuickAdapter<BookstoreTypeAdapterItem, BaseViewHolder>(
    list
) {

    private var listener: BookstoreTypeAdapterListener? = null
    val offSetPixel: Int = 9.dp
    /**
     * The ReadBookControl is created on first use and then shared by every bind.
     */
    private val mReadBookControl: ReadBookControl by lazy { ReadBookControl() }
    private val exposureHelpers: ArrayList<RecyclerViewExposureSimpleHelper> = ArrayList()

    /**
     * Each view type id maps to one layout, and the ids do not follow the layout names: 23 maps to
     * h7 and 24 to h10. A new layout needs an id that is not already used here.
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

    private fun setupTagList(
        holder: BaseViewHolder, item: BookstoreTypeAdapterItem
    ) {
        val data = item.data
        holder.getView<TextView>(R.id.titleView).apply {
            text = data.header.title
            setTextColor(getPrimaryTextColor())
        }
        // The header button appears only when both its text and its link are non-blank. The icon
        // is optional.
        if (!data.header.buttonText.isNullOrBlank() && !data.header.buttonLink.isNullOrBlank()) {
            // In this BaseViewHolder, setGone(id, true) shows the view and false hides it.
            holder.setGone(R.id.refreshBtn, true)
            holder.setText(R.id.refreshBtn, data.header.buttonText)
            holder.getView<TextView>(R.id.refreshBtn)
                .setTag(R.id.view_tag_bookstore_index_item, BookstoreChannelItemReport(data.header.buttonLink))
            holder.setOnClickListener(R.id.refreshBtn) {
                onHeaderItemTrack(data, holder, it)
            }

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

        // A fresh tag adapter and layout manager are built on every bind, replacing those of any
        // earlier item.
        val s1Adapter = BookstoreTypeS1TypeAdapter(isNightMode()).apply {
            setOnItemClickListener { adapter, view, position ->
                this@BookstoreTypeAdapter.onS1TagClick(this, data, adapter, view, position)
            }
        }
        val flexboxLayoutManager = FlexboxLayoutManagerWithMaxLines(mContext).apply {
            setFlexWrap(com.google.android.flexbox.FlexWrap.WRAP)
            setFlexDirection(com.google.android.flexbox.FlexDirection.ROW)
            setAlignItems(com.google.android.flexbox.AlignItems.STRETCH)
            setJustifyContent(com.google.android.flexbox.JustifyContent.FLEX_START)
            // Tags wrap into rows, and at most two rows are shown.
            setMaxLine(2)
        }
        holder.getView<RecyclerView>(R.id.tagListView).apply {
            adapter = s1Adapter
            layoutManager = flexboxLayoutManager
        }
        s1Adapter.setNewData(data.tagList)
    }

    private fun setupTypeH7Data(
        holder: BaseViewHolder, item: BookstoreTypeAdapterItem
    ) {
        val data = item.data
        holder.itemView.run {
            // The row is kept taller than the screen. For example, an 800dp screen gives a minimum
            // of 800 + 264 = 1064dp.
            minimumHeight = DisplayUtil.getScreenHeight(this.context) + 264.dp
        }
        holder.getView<TextView>(R.id.titleView).apply {
            text = data.header.title
            setTextColor(getPrimaryTextColor())
        }
        if (!data.header.buttonText.isNullOrBlank() && !data.header.buttonLink.isNullOrBlank()) {
            holder.setGone(R.id.moreBtn, true)
            holder.setText(R.id.moreBtn, data.header.buttonText)
            holder.setOnClickListener(R.id.moreBtn) {
                onHeaderButtonClick8(data, it)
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
        bindItem(holder, item.data)
        val pagerBook = holder.getView<ViewPager2>(R.id.bookViewPager)
        val bookAdapter = BookstoreTypeH7Adapter(isNightMode()).run {
            setBooks(data.books)
            this
        }
        val pageTransformer = H7PageTransformer()
        pagerBook.adapter = bookAdapter
        pagerBook.setPageTransformer(pageTransformer)
        pagerBook.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Six pages on each side stay bound, so the page transformer can lay out the neighbouring
        // covers.
        pagerBook.offscreenPageLimit = 6
        pagerBook.registerOnPageChangeCallback(H7PageChangeCallback(pagerBook, bookAdapter, this, holder))
        bookAdapter.setClickListener(
            H7BookClickListener(pagerBook, bookAdapter, this, data)
        )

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
        // ViewPager2 keeps its pages in an internal RecyclerView, its first child, so the exposure
        // helper watches that. The cast throws if the pager has no child.
        val exposureHelper = RecyclerViewExposureSimpleHelper(
            pagerBook.children.firstOrNull() as RecyclerView,
            10,
            object : RecyclerViewExposureSimpleHelper.ExposureListener {
                override fun onExposure(exposureIndex: ArrayList<Int>) {
                    // Indices with no book, or whose link gives no text, are dropped. The reported
                    // list can therefore be shorter than exposureIndex.
                    this@BookstoreTypeAdapter.listener?.onExposureReport(data.header.cdTrackPosition, exposureIndex.mapNotNullTo(ArrayList<String>()) { index ->
                        return@mapNotNullTo (bookAdapter.getBook(index)?.let { book ->
                            NdActionUtil.parseLink(book.link)?.text
                        })
                    })
                }
            },
            lifecycleOwner,
            false
        )
        // The tag lets code holding only the item view reach its exposure helper.
        holder.itemView.setTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper, exposureHelper)
        // Kept so that every helper created by a bind is released when the adapter is detached.
        exposureHelpers.add(exposureHelper)
    }

    private fun setupTypeS5Data(
        holder: BaseViewHolder, item: BookstoreTypeAdapterItem
    ) {
        val data = item.data
        val pagerBanner = holder.getView<ViewPager2>(R.id.bookViewPager)
        val nameView = holder.getView<TextView>(R.id.bookNameView)
        val descView = holder.getView<TextView>(R.id.bookDescView)
        val bannerAdapter = BookstoreTypeS5Adapter().also {
            it.setListener(
                PagerLinkClickListener(pagerBanner, it, this)
            )
        }
        val pageTransformer = S5PageTransformer()
        pagerBanner.adapter = bannerAdapter
        pagerBanner.setPageTransformer(pageTransformer)
        pagerBanner.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        pagerBanner.offscreenPageLimit = 3
        pagerBanner.registerOnPageChangeCallback(
            S5SelectedCallback(
                pagerAdapter = bannerAdapter,
                pagerBook = pagerBanner,
                nameView = nameView,
                descView = descView,
                adapter = this,
                item = data
            )
        )
        // Child views of the pager never take focus
        pagerBanner.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        // Both callbacks are registered on the same pager, so each page change reaches both of
        // them.
        pagerBanner.registerOnPageChangeCallback(
            S5BookPageCallback(
                pagerAdapter = bannerAdapter,
                pagerBook = pagerBanner,
                nameView = nameView,
                descView = descView,
                adapter = this,
                item = data
            )
        )

        // The banners are set last, after the adapter, transformer and callbacks are in place on
        // the pager.
        bannerAdapter.setBanners(data.banner)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Exceptions from release are swallowed. If one throws, the helpers after it and the
        // listener reset are skipped.
        try {
            exposureHelpers.forEach {
                it.release()
            }
            // Cleared so that no report or click reaches the listener after detach.
            listener = null
        } catch (e: Exception) {

        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        try {
            val countdownView =
                holder.itemView.getTag(R.id.view_tag_count_down_view) as SimpleCountdownView?
            val item = getData().getOrNull(holder.position)
            if (countdownView != null && item != null) {
                val actTime = item.data.header.actTime
                // A zero or negative actTime stops the countdown, so a recycled view does not keep
                // a previous item's timer running.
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

    fun setListener(listener: BookstoreTypeAdapterListener?) {
        this.listener = listener
    }


    interface BookstoreTypeAdapterListener {

        fun onBookClick(item: BookstoreChannelItemBook)

        fun isBookShelved(bookId: String): Boolean?

        fun onBookPageChanged(
            flag: Int,
            item: BookstoreChannelItemBook,
            currentBooks: ArrayList<BookstoreChannelItemBook>
        )

        fun onLinkClick(url: String?, reportPosition: String?)

        fun onBookClick2(item: BookstoreChannelItemBook)

        fun onBannerExposure(type: Int,style: Int,index: Int,total: Int,source: Int)

        fun onReportClick(url: String?, reportPosition: String?)

        /**
         * 书籍曝光上报回调
         */
        fun onExposureReport(reportPosition: String?, books: ArrayList<String>)

    }

    fun isNightMode(): Boolean {
        // Night colours apply only when the reader is in night mode and this adapter was built
        // with supportNightMode.
        return getReadBookControl().isNight && supportNightMode
    }

    fun getReadBookControl(): ReadBookControl {
        return mReadBookControl
    }
}
