/*
 * Binds one book row of a bookstore channel list: cover image, title, an optional corner badge and
 * a struck-through original price with a gift or coin icon. convert runs each time a row is bound,
 * and rows may be recycled, so every branch sets both visibility and content to avoid showing the
 * previous book's state. The badge's default text colours and background are captured from the
 * first row bound and kept in the adapter, then reused to undo per-item colours. Any exception
 * during binding is swallowed silently, leaving the rest of that row unbound.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.load
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader3.en.R

class BookstoreTypeH10TypeAdapter(
    isNightMode: Boolean
) : BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(isNightMode, R.layout.bookstore_item_type_h10_list_item) {

    /**
     * Defaults are read from the layout's badge view on first bind, shared by all rows of this
     * adapter and never refreshed afterwards.
     */
    private var defaultStateTextColors: ColorStateList? = null
    private var defaultStateBackground: Drawable.ConstantState? = null

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            // Keeps the bound item on the row view under a keyed tag, so code that holds only the
            // view can get back to the book.
            helper.itemView.setTag(R.id.view_tag_bookstore_index_item, item)
            val bookCoverView = helper.getView<ImageView>(R.id.bookCoverView)
            val coverUrl = item.coverUrl
            // Coil loads asynchronously; the default cover shows while loading, on failure and
            // when coverUrl is null.
            bookCoverView.load(coverUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }
            helper.setText(R.id.bookNameView, item.bookName)

            val bookStateView = helper.getView<TextView>(R.id.bookStateView)
            // Captured before any item colour is applied, so the saved values are the layout's
            // own.
            if (defaultStateTextColors == null) {
                defaultStateTextColors = bookStateView.textColors
                defaultStateBackground = bookStateView.background?.constantState
            }
            if (item.cornerMark.text.isNullOrEmpty()) {
                bookStateView.visibility = View.GONE
            } else {
                bookStateView.visibility = View.VISIBLE
                bookStateView.text = item.cornerMark.text
                if (!item.cornerMark.bgColor.isNullOrEmpty()) {
                    bookStateView.background =
                        ImageUtil.createRadiusDrawable(
                            Color.parseColor(item.cornerMark.bgColor),
                            4.dp
                        )
                } else {
                    // newDrawable gives this view its own copy; without this reset a recycled row
                    // would keep the previous book's custom badge colour. A null saved background
                    // leaves the badge with none.
                    bookStateView.background = defaultStateBackground?.newDrawable()
                }
                if (!item.cornerMark.textColor.isNullOrEmpty()) {
                    // parseColor throws on a malformed string, which jumps to the catch and skips
                    // the price section for this row.
                    bookStateView.setTextColor(Color.parseColor(item.cornerMark.textColor))
                } else {
                    defaultStateTextColors?.let { bookStateView.setTextColor(it) }
                }
            }

            val originCoinView = helper.getView<TextView>(R.id.originCoinView)
            // Assigning paintFlags replaces all flags, so the strike-through is reapplied on every
            // bind.
            originCoinView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            originCoinView.text = item.price.toString()
            // priceType 0 or any unknown value hides the price; 1 and 2 differ only in the leading
            // icon. For example, price 120 with type 2 shows a struck-through "120" after a coin
            // icon.
            when (item.priceType) {
                0 -> {
                    originCoinView.visibility = View.GONE
                }

                1 -> {
                    originCoinView.visibility = View.VISIBLE
                    originCoinView.setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(R.drawable.bookstore_item_type_a9_list_item_gift_icon),null,null,null)
                }

                2 -> {
                    originCoinView.visibility = View.VISIBLE
                    originCoinView.setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(R.drawable.bookstore_item_type_a9_list_item_coin_icon),null,null,null)
                }

                else -> {
                    originCoinView.visibility = View.GONE
                }
            }

        } catch (e: Exception) {
            // Errors while binding the item are ignored
        }

    }

}
