package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import coil.load
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItem
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader.model.BookstoreChannelItemReport
import com.tormelin.ereader.model.BookstoreTypeAdapterItem
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.tormelin.ereader3.en.R
import com.google.android.flexbox.FlexboxLayout

/**
 * Multi-item adapter for bookstore channel sections. Countdown views and exposure helpers are
 * attached to item views via tags so they can be stopped and released when a holder is recycled.
 */
class BookstoreTypeAdapter(
    val lifecycleOwner: LifecycleOwner,
    val exposureCount: Int,
    val exposureEnabled: Lazy<Boolean>
) :
    BaseMultiItemQuickAdapter<BookstoreTypeAdapterItem, BaseViewHolder>(null) {
    var listener: BookstoreTypeAdapterListener? = null

    /**
     * Helpers are removed from this list and released in onViewRecycled, so it holds only those of
     * bound holders.
     */
    val exposureHelpers = arrayListOf<RecyclerViewExposureSimpleHelper>()
    fun bindHeader(helper: BaseViewHolder, item: BookstoreTypeAdapterItem) {
        val data = item.data
        helper.getView<TextView>(R.id.titleView).apply {
            text = data.header.title
            setTextColor(getPrimaryTextColor())
        }
        // The see-all button needs both a text and a link; if either is blank it is collapsed and
        // gets no click handler.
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
                onSeeAllClick(this@BookstoreTypeAdapter, data, it)
            }
        }
        // The countdown is bound before the empty-books return, so sections without books still
        // show or report it.
        bindCountdown(helper, item.data)

        // With no books, the cover, name and lists below keep whatever an earlier bind left in
        // them.
        if (data.books.isEmpty()) {
            return
        }
        val book = data.books.first()
        val bookCoverView =
            helper.getView<RoundCornerImageView>(R.id.bookCoverView).apply {
                // In night mode a half-transparent black foreground darkens the cover.
                setForegroundColor(if (isNightMode()) Color.parseColor("#80000000") else Color.TRANSPARENT)
            }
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
                // A color string is parsed only when non-empty. An empty one leaves the view's
                // existing background or text color.
                if (!bgColorStr.isNullOrEmpty()) {
                    background =
                        ImageUtil.createRadiusDrawable(Color.parseColor(bgColorStr), getDp(4))
                }

                if (!textColorStr.isNullOrEmpty()) {
                    this.setTextColor(Color.parseColor(textColorStr))
                }
            }
        }

        helper.getView<FlexboxLayout>(R.id.tagListView).apply {
            if (book.tagList.isNullOrEmpty()) {
                // Holders are reused, so old tags are cleared on both branches before new ones are
                // added.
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

        helper.setOnClickListener(R.id.headBookRoot) {
            onBookClick(this@BookstoreTypeAdapter, book, data, it)
        }
        helper.getView<FlexboxLayout>(R.id.bookFlexboxLayout).apply {
            // Cleared first because holders are reused and this method always inflates three new
            // slots.
            removeAllViews()
            // Index 0 is the head book bound above, so this covers books 1 to 3. With 2 books,
            // slot 1 is filled and slots 2 and 3 stay empty.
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

                        if (!bgColorStr.isNullOrEmpty()) {
                            itemState.background =
                                ImageUtil.createRadiusDrawable(
                                    Color.parseColor(bgColorStr),
                                    getDp(4)
                                )
                        }

                        if (!textColorStr.isNullOrEmpty()) {
                            itemState.setTextColor(Color.parseColor(textColorStr))
                        }

                    }

                    itemCover.apply {
                        setForegroundColor(if (isNightMode()) Color.parseColor("#80000000") else Color.TRANSPARENT)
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
                    children.setOnClickListener {
                        // i is the book's index in data.books, from 1 to 3.
                        onPagedBookClick(
                            this@BookstoreTypeAdapter,
                            i,
                            currentBook,
                            data,
                            it
                        )
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the empty slot's space, so filled slots
                    // keep their place in the row.
                    children.visibility = View.INVISIBLE
                }
                addView(children)
            }
        }
    }

    fun bindCountdown(
        helper: BaseViewHolder,
        item: BookstoreChannelItem
    ) {
        val countdownView = helper.getView<SimpleCountdownView>(R.id.countdownView)
        countdownView.setContentBg(if (isNightMode()) R.drawable.bookstore_item_type_count_down_bg_night else R.drawable.bookstore_item_type_count_down_bg)
        countdownView.setContentTextColor(if (isNightMode()) Color.parseColor("#ddffffff") else Color.WHITE)
        countdownView.setDividerTextColor(if (isNightMode()) Color.parseColor("#8c1e55") else Color.parseColor("#ea328d"))
        // Stored so onViewRecycled can find and stop this holder's countdown.
        helper.itemView.setTag(R.id.view_tag_count_down_view, countdownView)

        // A positive countDown with a positive actTime starts the timer. With actTime at or below
        // zero the end is reported at once, on every bind. A countDown of 0 or less just hides the
        // view.
        if (item.header.countDown > 0 && item.header.actTime > 0) {
            countdownView.visibility = View.VISIBLE
            countdownView.startCountdown(item.header.actTime)
            countdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                override fun onFinish() {
                    // The position is read when the timer finishes and is offset by the header
                    // count to give the data index.
                    listener?.reportCountdownEnd(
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
            listener?.reportCountdownEnd(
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

    override fun onViewRecycled(holder: BaseViewHolder) {
        // Stopping here keeps a running timer from firing for a holder that is now showing another
        // item.
        val countdownView =
            holder.itemView.getTag(R.id.view_tag_count_down_view) as SimpleCountdownView?
        countdownView?.stopCountdown()
        val helper =
            holder.itemView.getTag(R.id.view_tag_bookstore_item_recycleview_exposure_helper) as RecyclerViewExposureSimpleHelper?
        helper?.let {
            exposureHelpers.remove(helper)
            helper.release()
        }
        // Called last, after this holder's tagged views are stopped and released.
        super.onViewRecycled(holder)
    }

    fun nextBookPage(
        helper: BaseViewHolder,
    ) {
        // Any exception, such as a holder whose layout has no pager, is silently ignored.
        try {
            val viewPager =
                helper.getView<ViewPager2>(R.id.bookViewPager)
            // ViewPager2 clamps the target index, so on the last page this stays on the last page.
            viewPager.setCurrentItem(viewPager.currentItem + 1, true)
        } catch (e: Exception) {
        }

    }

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
            // Text is set only if the given book is still the pager's current page. Otherwise the
            // call does nothing.
            if (currentBook == null || currentBook.bookId != book.bookId) return
            helper.setText(R.id.currentBookNameView, book.bookName)
            val firstChapterName = book.firstChapterName
            // Strip a five-character prefix whose last character is a space
            helper.setText(
                R.id.currentChapterNameView,
                (if (firstChapterName.length > 5 && firstChapterName.substring(0, 5)[4] == ' ') {
                    // For example, "0001 Start" becomes "Start". A name of exactly five characters
                    // is left whole.
                    firstChapterName.substring(5)
                } else {
                    firstChapterName
                }).trim().toString()
            )

            helper.setText(R.id.currentChapterContentView, content)
            helper.setText(R.id.currentBookRecommendView, book.introduction)
        } catch (e: Exception) {
        }

    }
}
