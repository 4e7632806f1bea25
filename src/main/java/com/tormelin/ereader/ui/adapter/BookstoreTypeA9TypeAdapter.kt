/*
 * Binds one book entry into an A9 bookstore row: tag, cover, name, a corner badge and a
 * struck-through price with an icon chosen by price type. Badge colours are parsed inside
 * runCatching, so a malformed value only leaves that colour unapplied. Any other exception is
 * printed and ends binding of that row.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible

import coil.load

import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader3.en.R

class BookstoreTypeA9TypeAdapter(mNightMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        mNightMode,
        R.layout.bookstore_item_type_a9_list_item
    ) {

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            helper.itemView.setTag(R.id.view_tag_bookstore_index_item, item)

            val imageView = helper.getView<ImageView>(R.id.bookCoverView)
            imageView.load(item.coverUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }

            helper.setText(R.id.bookNameView, item.bookName)

            val cornerMapView = helper.getView<TextView>(R.id.bookStateView)
            // Only null or empty text hides the badge, so text made only of spaces is still shown.
            if (item.cornerMark.text.isNullOrEmpty()) {
                cornerMapView.isVisible = false
            } else {
                cornerMapView.isVisible = true
                cornerMapView.text = item.cornerMark.text
                // A malformed colour is skipped here, so the price binding below still runs.
                // Keep this order in mind when moving steps.
                if (!item.cornerMark.bgColor.isNullOrEmpty()) {
                    val radiusDp = 4.getDp()
                    // onSuccess runs only when parsing succeeds; a failure stays inside the Result
                    // and is dropped.
                    runCatching { Color.parseColor(item.cornerMark.bgColor) }.onSuccess {
                        cornerMapView.background = ImageUtil.createRadiusDrawable(it, radiusDp)
                    }
                }
                if (!item.cornerMark.textColor.isNullOrEmpty()) {
                    runCatching { Color.parseColor(item.cornerMark.textColor) }.onSuccess {
                        cornerMapView.setTextColor(it)
                    }
                }
            }

            val coinView = helper.getView<TextView>(R.id.originCoinView)
            // Assigning the flags replaces any other paint flags on the view, leaving only
            // strike-through and anti-aliasing on every bind.
            coinView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            // The text is set before the type check, so a hidden price still holds the latest
            // value. For example, price 30 with type 2 shows "30" struck through beside the coin
            // drawable.
            coinView.text = item.price.toString()

            // Only types 1 and 2 show the price, with the gift or coin drawable; 0 and any other
            // value, such as 3, hide it.
            when (item.priceType) {
                0 -> {
                    coinView.isVisible = false
                }
                1 -> {
                    coinView.isVisible = true
                    // The drawable goes on the left only, sized to its intrinsic bounds, with the
                    // top, right and bottom slots left empty.
                    coinView.setCompoundDrawablesWithIntrinsicBounds(
                        mContext.getDrawable(R.drawable.bookstore_item_type_a9_list_item_gift_icon),
                        null,
                        null,
                        null
                    )
                }
                2 -> {
                    coinView.isVisible = true
                    coinView.setCompoundDrawablesWithIntrinsicBounds(
                        mContext.getDrawable(R.drawable.bookstore_item_type_a9_list_item_coin_icon),
                        null,
                        null,
                        null
                    )
                }
                else -> {
                    coinView.isVisible = false
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
