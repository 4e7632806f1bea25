/*
 * When a page is selected, waits 300 ms and then sends the book at the pager's current item to the
 * bookstore listener and refreshes the header. The shared companion method reads pager.currentItem
 * when it runs, not the selected position, so every delayed run acts on whichever page is current
 * at that moment.
 */
package com.tormelin.ereader.ui.adapter

import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseViewHolder

class BookstoreTypeH7PageChangeCallback(
    private val pager: ViewPager2,
    private val adapter: BookstoreTypeH7Adapter,
    private val bookstoreAdapter: BookstoreTypeAdapter,
    private val holder: BaseViewHolder
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        pager.postDelayed({
            bindCurrentBook(adapter, pager, bookstoreAdapter, holder)
        }, 300 )
        super.onPageSelected(position)
    }

    companion object {
        fun bindCurrentBook(
            adapter: BookstoreTypeH7Adapter,
            pager: ViewPager2,
            bookstoreAdapter: BookstoreTypeAdapter,
            holder: BaseViewHolder
        ) {
            val book = adapter.getBook(pager.currentItem)
            // With no book at that index, neither the listener nor the header is touched.
            if (null == book) return
            bookstoreAdapter.getListener()?.openLink(
                book.bookId,
                book.firstChapterDownloadUrl
            )
            bookstoreAdapter.getListener()?.onBookClick(book)
            bookstoreAdapter.updateCurrentBookInfo(holder, book, "")
        }
    }
}
