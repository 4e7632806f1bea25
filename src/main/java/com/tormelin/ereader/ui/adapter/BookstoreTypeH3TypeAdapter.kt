/*
 * Binds a book row with cover, title, a read-count line, a wrapping list of tags and an optional
 * corner badge. Each bind sets visibility and content for every part explicitly because the row
 * may have been recycled from another book. The badge's colours fall back to text colours and a
 * background captured once from the first bound row. The read-count and badge checks here treat
 * whitespace-only strings as absent. Exceptions are printed and leave the rest of the row unbound.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.load
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader3.en.R
import com.google.android.flexbox.FlexboxLayout

class BookstoreTypeH3TypeAdapter(
    isNightMode: Boolean
) : BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
    isNightMode,
    R.layout.bookstore_item_type_h3_list_item
) {

    /**
     * These are shared defaults, set once from the layout before any item colour is applied.
     */
    private var defaultStateTextColors: ColorStateList? = null
    private var defaultStateBackground: Drawable.ConstantState? = null

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            helper.itemView.setTag(R.id.view_tag_bookstore_index_item, item)
            val bookCoverView = helper.getView<ImageView>(R.id.bookCoverView)
            val coverUrl = item.coverUrl
            bookCoverView.load(coverUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }
            helper.setText(R.id.bookNameView, item.bookName)
            // A read count of "   " counts as blank, so the line is hidden rather than shown
            // empty; the setGone flag is true only when text is shown.
            if(item.readNumStr.isNullOrBlank()){
                helper.setGone(R.id.readingCountView,false)
            }else{
                helper.setGone(R.id.readingCountView,true)
                helper.setText(R.id.readingCountView,item.readNumStr)
            }

            val tagListView = helper.getView<FlexboxLayout>(R.id.tagListView)
            // Tags are cleared before rebuilding so a recycled row never keeps a previous book's
            // tags. Only the name is set here, and colours stay as the tag layout defines them.
            if (item.tagList.isNullOrEmpty()) {
                tagListView.removeAllViews()
                tagListView.visibility = View.GONE
            } else {
                tagListView.removeAllViews()
                val layoutInflater = LayoutInflater.from(mContext)
                item.tagList.forEach {
                    val tagView = layoutInflater.inflate(
                        R.layout.bookstore_item_type_tag_item,
                        tagListView,
                        false
                    ).apply {
                        findViewById<TextView>(R.id.tagView).apply {
                            text = it.tagName
                        }
                    }
                    tagListView.addView(tagView)
                }
                tagListView.visibility = View.VISIBLE
            }

            val bookStateView = helper.getView<TextView>(R.id.bookStateView)
            if (defaultStateTextColors == null) {
                defaultStateTextColors = bookStateView.textColors
                defaultStateBackground = bookStateView.background?.constantState
            }
            // With isNullOrBlank, a badge text of " " hides the badge, while the H1 and H10
            // adapters would show it.
            if (item.cornerMark.text.isNullOrBlank()) {
                bookStateView.visibility = View.GONE
            } else {
                bookStateView.visibility = View.VISIBLE
                bookStateView.text = item.cornerMark.text
                if (!item.cornerMark.bgColor.isNullOrBlank()) {
                    bookStateView.background =
                        ImageUtil.createRadiusDrawable(
                            Color.parseColor(item.cornerMark.bgColor),
                            4.dp
                        )
                } else {
                    // Restores the saved background as a fresh drawable, undoing a custom colour
                    // left by a previous book on this recycled view.
                    bookStateView.background = defaultStateBackground?.newDrawable()
                }
                if (!item.cornerMark.textColor.isNullOrBlank()) {
                    // A malformed colour string throws here and ends binding for this row in the
                    // catch.
                    bookStateView.setTextColor(Color.parseColor(item.cornerMark.textColor))
                } else {
                    defaultStateTextColors?.let { bookStateView.setTextColor(it) }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
