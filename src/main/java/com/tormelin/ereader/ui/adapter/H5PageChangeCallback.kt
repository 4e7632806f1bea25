/*
 * On a ViewPager2 page change, reports the current book to the adapter's listener and binds it
 * into the row, skipping the first such selection through the shared flag.
 */
package com.tormelin.ereader.ui.adapter

import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreChannelItemBook
import kotlin.jvm.internal.Ref

class H5PageChangeCallback(
    private val h5Adapter: BookstoreTypeH5Adapter,
    private val pager: ViewPager2,
    private val skipFirst: Ref.BooleanRef,
    private val adapter: BookstoreTypeAdapter,
    private val holder: BaseViewHolder
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        val book: BookstoreChannelItemBook =
            h5Adapter.getBook(pager.currentItem) ?: return
        // The flag is checked after the lookup, so a null book does not consume the skip.
        if (skipFirst.element) {
            skipFirst.element = false
            return
        }
        adapter.getListener()?.onBookClick(book)
        adapter.bindBook(holder, book)
        super.onPageSelected(position)
    }
}
