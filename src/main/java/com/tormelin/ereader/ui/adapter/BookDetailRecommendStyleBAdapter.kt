/*
 * Binds one recommended book per RecyclerView item through BaseQuickAdapter: its cover, name, read
 * count and an optional corner badge. Because item views are recycled, the badge's original text
 * colours and background are captured once. They are put back whenever an item gives no colour, so
 * one book's badge styling does not carry over to the next.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import coil.load

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookDetailRecommend
import com.tormelin.ereader3.en.R

class BookDetailRecommendStyleBAdapter :
    BaseQuickAdapter<BookDetailRecommend, BaseViewHolder>(R.layout.book_detail_recommend_b_list_sub_item) {

    private var defaultStateTextColors: ColorStateList? = null
    /**
     * Kept as a ConstantState so each restore can build a new Drawable with newDrawable, rather
     * than reuse one instance across rows.
     */
    private var defaultStateBackground: Drawable.ConstantState? = null

    /**
     * Parses the colour string with Color.parseColor and passes it with a 6dp radius to
     * ImageUtil.createRadiusDrawable.
     */
    fun createBackground(text: String?): ShapeDrawable {
        val radius = 6.getDp().toFloat()
        val bgColor = Color.parseColor(text)
        return ImageUtil.createRadiusDrawable(bgColor, 0.0f, radius, 0.0f, radius)
    }

    override fun convert(holder: BaseViewHolder, item: BookDetailRecommend) {
        // Any exception here, such as Color.parseColor rejecting a malformed colour, is caught and
        // logged. The item then stays bound only up to that point.
        try {
            // The tracking position is tagged on the whole item view, so it can be read back from
            // the row.
            holder.itemView.setTag(R.id.view_tag_book_detail_index_item, item.cdTrackPosition)
            val bookCoverView = holder.getView<ImageView>(R.id.bookCoverView)
            bookCoverView.load(item.imgUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }
            val bookNameView = holder.getView<TextView>(R.id.bookNameView)
            bookNameView.text = item.bookName
            val readCountView = holder.getView<TextView>(R.id.readingCountView)
            // INVISIBLE rather than GONE keeps the count's space, so rows without a count keep the
            // same layout.
            if (item.readNum.isNullOrBlank()) {
                readCountView.visibility = View.INVISIBLE
            } else {
                readCountView.text = item.readNum
                readCountView.visibility = View.VISIBLE
            }

            val bookStateView = holder.getView<TextView>(R.id.bookStateView)
            // Runs only on the first bind, so the defaults come from whichever badge view is bound
            // first. If that view has no background, defaultStateBackground stays null, and later
            // restores clear the background.
            if (defaultStateTextColors == null) {
                defaultStateTextColors = bookStateView.textColors
                defaultStateBackground = bookStateView.background?.constantState
            }
            // An empty corner-mark text hides the badge entirely. Blank colours fall back to
            // the badge's original styling.
            if (item.cornerMark.text.isNullOrEmpty()) {
                bookStateView.visibility = View.GONE
            } else {
                bookStateView.visibility = View.VISIBLE
                bookStateView.text = item.cornerMark.text
                if (!item.cornerMark.textColor.isNullOrBlank()) {
                    bookStateView.setTextColor(Color.parseColor(item.cornerMark.textColor))
                } else {
                    bookStateView.setTextColor(defaultStateTextColors)
                }
                if (!item.cornerMark.bgColor.isNullOrBlank()) {
                    bookStateView.background = createBackground(item.cornerMark.bgColor)
                } else {
                    bookStateView.background = defaultStateBackground?.newDrawable()
                }
            }
        } catch (e: Exception) {
            Log.e("BookDetailRecommendB", "Failed to bind recommendation", e)
        }
    }
}
