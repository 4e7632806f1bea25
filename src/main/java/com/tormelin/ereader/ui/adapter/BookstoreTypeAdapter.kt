package com.tormelin.ereader.ui.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BookstoreChannelItem
import com.tormelin.ereader3.en.R
import imageloader.DrawableLoadCallback
import kotlin.math.abs

class BookstoreTypeAdapter {
    // Tapping a page other than the current one scrolls to it; tapping the current page opens the book.
    class H5BookClickListener(val pager: ViewPager2, val h5Adapter: BookstoreTypeH5Adapter, val bookstoreAdapter: BookstoreTypeAdapter,
                              val item: BookstoreChannelItem) : BookstoreTypeH5Adapter.H5ItemClickListener {
        override fun onItemClick(adapter: BookstoreTypeH5Adapter, view: View, position: Int) {
            // Any page other than the current one, on either side, smooth-scrolls into place; a
            // book opens only when its page is already current.
            if (abs(position - pager.currentItem) > 0) {
                pager.setCurrentItem(position, true)
            } else {
                // If the adapter has no book at this position, the tap is ignored.
                val book = h5Adapter.getBook(position) ?: return
                // Pager positions can exceed the book count, so the modulo maps them back to a
                // list index; with 5 books, position 12 reports index 2.
                bookstoreAdapter.listener?.onBookPageChanged(position % item.books.size, book, item.books)
            }
        }
    }

    // Tapping a page other than the current one scrolls to it; tapping the current page opens the book.
    class H7BookClickListener(val pager: ViewPager2, val h7Adapter: BookstoreTypeH7Adapter, val bookstoreAdapter: BookstoreTypeAdapter,
                              val item: BookstoreChannelItem) : BookstoreTypeH7Adapter.H7ItemClickListener {
        override fun onItemClick(adapter: BookstoreTypeH7Adapter, view: View, position: Int) {
            if (abs(position - pager.currentItem) > 0) {
                pager.setCurrentItem(position, true)
            } else {
                val book = h7Adapter.getBook(position) ?: return
                // Same index mapping as H5: position modulo the book count, so 7 with 3 books
                // gives 1.
                bookstoreAdapter.listener?.onBookPageChanged(position % item.books.size, book, item.books)
            }
        }
    }

    class DrawableRefreshCallback(val holder: BaseViewHolder) : DrawableLoadCallback {
        override fun onDrawableReady(d: Drawable?) {
            // If the view lookup or the update throws, the failure is swallowed and the drawable
            // is dropped.
            kotlin.runCatching {
                // The drawable goes in the right-hand slot at its intrinsic size; a null drawable
                // clears that slot.
                holder.getView<TextView>(R.id.refreshBtn).setCompoundDrawablesWithIntrinsicBounds(null, null, d, null)
            }
        }

        /**
         * Loading and failure leave the button's current drawable untouched.
         */
        override fun onLoadStarted(d: Drawable?) {
        }

        override fun onLoadFailed(d: Drawable?) {
        }
    }

    /**
     * Each numbered variant below sets the same right-hand drawable on moreBtn.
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
    class PagerLinkClickListener(val pager: ViewPager2, val s5Adapter: BookstoreTypeS5Adapter, val bookstoreAdapter: BookstoreTypeAdapter) : BookstoreTypeS5Adapter.S5ItemClickListener {
        override fun onItemClick(adapter: BookstoreTypeS5Adapter, view: View, position: Int) {
            // Exceptions from paging or from the link handler are swallowed, so a failing tap has
            // no effect.
            try {
                if (abs(position - pager.currentItem) > 0) {
                    pager.setCurrentItem(position, true)
                } else {
                    val banner = s5Adapter.getBanner(position) ?: return
                    // A null or blank link makes a tap on the current page do nothing; the second
                    // argument is always an empty string.
                    if (!banner.link.isNullOrBlank()) {
                        bookstoreAdapter.listener?.onLinkClick(banner.link, "")
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}
