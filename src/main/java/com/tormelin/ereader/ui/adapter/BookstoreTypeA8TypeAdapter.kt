/*
 * Binds one book entry into an A8 bookstore row. Night mode chooses the dimming layer over the
 * cover and which corner badge colour fields are read. The badge's layout defaults are captured
 * once per adapter, from the first row bound, and every later row is restored to that first row's
 * style. An exception, such as a malformed colour string, is printed and stops the rest of this
 * row's binding.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.TextView

import androidx.core.view.isVisible

import coil.load

import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader3.en.R

open class BookstoreTypeA8TypeAdapter(mNightMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        mNightMode,
        R.layout.bookstore_item_type_a8_list_item
    ) {

    /**
     * Set once the defaults below are read, so they come from the first bound view before any item
     * colour is applied.
     */
    private var badgeDefaultsSaved = false
    private var defaultBadgeTextColors: ColorStateList? = null
    /**
     * Kept as a ConstantState so each restore builds a new Drawable instead of sharing one
     * instance among rows. When the layout has no background this stays null, and restoring then
     * clears the background.
     */
    private var defaultBadgeBackground: Drawable.ConstantState? = null

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            helper.itemView.setTag(R.id.view_tag_bookstore_index_item, item)

            val imageView = helper.getView<RoundCornerImageView>(R.id.bookCoverView)
            // "#80000000" is black with alpha 0x80 out of 0xFF, about half opacity, laid over the
            // cover in night mode.
            imageView.foregroundColor = if (nightMode) Color.parseColor("#80000000") else Color.TRANSPARENT
            imageView.load(item.coverUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }

            val nameView = helper.getView<TextView>(R.id.bookNameView)
            nameView.setText(item.bookName)
            nameView.setTextColor(bookNameTextColor)

            val cornerMapView = helper.getView<TextView>(R.id.bookStateView)
            if (!badgeDefaultsSaved) {
                defaultBadgeTextColors = cornerMapView.textColors
                defaultBadgeBackground = cornerMapView.background?.constantState
                badgeDefaultsSaved = true
            }
            // Night mode reads the night colour fields. A null or empty colour restores the
            // layout's default.
            val bgColor = if (nightMode) item.cornerMark.bgNightColor else item.cornerMark.bgColor
            val textColor =
                if (nightMode) item.cornerMark.textNightColor else item.cornerMark.textColor
            // Only null or empty text hides the badge, so text made only of spaces is still shown.
            if (item.cornerMark.text.isNullOrEmpty()) {
                cornerMapView.isVisible = false
            } else {
                cornerMapView.isVisible = true
                cornerMapView.text = item.cornerMark.text
                if (!bgColor.isNullOrEmpty()) {
                    cornerMapView.background = createColorRadiusDrawable(bgColor)
                } else {
                    cornerMapView.background = defaultBadgeBackground?.newDrawable()
                }
                if (!textColor.isNullOrEmpty()) {
                    // A malformed string throws here, and the catch below ends binding for this
                    // row.
                    cornerMapView.setTextColor(
                        Color.parseColor(
                            textColor
                        )
                    )
                } else {
                    // If no text colours were captured, the view keeps the colour it last had.
                    defaultBadgeTextColors?.let { cornerMapView.setTextColor(it) }
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
