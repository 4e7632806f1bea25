/*
 * Binds one bookstore book to a reused row that shows only a cover, a title and an optional corner
 * badge, with no tags or prices. Coil loads the cover in the background; text and colors come from
 * the item and the base adapter, and isNightMode() chooses both the cover dimming and the badge
 * color variants.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader3.en.R

class BookstoreTypeA13TypeAdapter(nightMode: Boolean) : BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(nightMode, R.layout.bookstore_item_type_a13_list_item) {

    override fun convert(holder: BaseViewHolder, item: BookstoreChannelItemBook) {
        // An exception, for example from Color.parseColor on a malformed color, stops binding the
        // rest of the row and is logged.
        try {
            // Lets code that holds only the row view find the book bound to it.
            holder.itemView.setTag(R.id.view_tag_bookstore_index_item, item)
            val mCoverIv = holder.getView<RoundCornerImageView>(R.id.bookCoverView).apply {
                foregroundColor = (if (isNightMode()) {
                    // Half-transparent black dims the cover at night; transparent leaves it
                    // undimmed.
                    Color.parseColor("#80000000")
                } else {
                    Color.TRANSPARENT
                })
            }

            val coverData = item.coverUrl
            val imageLoader = Coil.imageLoader(mCoverIv.context)
            // The default cover serves three cases: still loading, a failed load and a null
            // coverUrl.
            val request = ImageRequest.Builder(mCoverIv.context).data(coverData).target(mCoverIv).apply {
                this.placeholder(R.drawable.default_book_cover_icon)
                this.error(R.drawable.default_book_cover_icon)
                this.fallback(R.drawable.default_book_cover_icon)
            }.build()

            imageLoader.enqueue(request)

            holder.getView<TextView>(R.id.bookNameView).apply {
                text = item.bookName
                setTextColor(bookNameTextColor)
            }

            val stateTv = holder.getView<TextView>(R.id.bookStateView)
            // Both colors are picked for the current mode before the text check, even when the
            // badge ends up hidden.
            val bgColor: String? = if (isNightMode()) item.cornerMark.bgNightColor else item.cornerMark.bgColor
            val textColor: String? = if (isNightMode()) item.cornerMark.textNightColor else item.cornerMark.textColor
            if (item.cornerMark.text.isNullOrEmpty()) {
                stateTv.visibility = View.GONE
            } else {
                stateTv.visibility = View.VISIBLE
                stateTv.text = item.cornerMark.text
                // A null or empty color leaves whatever background or text color the reused view
                // already had.
                if (!bgColor.isNullOrEmpty()) {
                    stateTv.background = createColorRadiusDrawable(bgColor)
                }
                if (!textColor.isNullOrEmpty()) {
                    stateTv.setTextColor(Color.parseColor(textColor))
                }
            }

        } catch (e: Exception) {
            Log.e("BookstoreTypeA13", "Failed to bind bookstore item", e)
        }
    }

}
