/*
 * Binds one book entry into an A7 bookstore row: the item is tagged onto the row, the cover loads
 * through Coil, then the reading count, name and corner badge are filled in. Colours given by the
 * item override the badge's layout style. The layout's own background and text colours are kept
 * per view, so a recycled row can drop a previous item's custom colours. An exception thrown while
 * binding is printed and ends binding of that row, so the views after it keep their earlier
 * content.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView

import java.util.WeakHashMap

import androidx.core.view.isVisible

import coil.load

import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader3.en.R

class BookstoreTypeA7TypeAdapter(mNightMode: Boolean) :
    BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
        mNightMode,
        R.layout.bookstore_item_type_a7_list_item
    ) {

    // Layout-defined badge background and text colours, captured the first time each view is bound.
    private val defaultBadgeStyles = WeakHashMap<TextView, Pair<Drawable?, ColorStateList>>()

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            // The tag is set first, so it points at this item even if a later step throws.
            helper.itemView.setTag(R.id.view_tag_bookstore_index_item, item)

            val imageView = helper.getView<ImageView>(R.id.bookCoverView)
            imageView.load(item.coverUrl) {
                // Coil shows the placeholder while loading, the error drawable when the load
                // fails, and the fallback when coverUrl is null.
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }

            val readingCountStr = item.readNumStr

            // Blank text counts as missing here, so a count made only of spaces hides the view.
            if (readingCountStr.isNullOrBlank()) {
                helper.setGone(R.id.readingCountView, false)
            } else {
                helper.setGone(R.id.readingCountView, true)
                helper.setText(R.id.readingCountView, item.readNumStr)
            }

            helper.setText(R.id.bookNameView, item.bookName)

            val cornerMapView = helper.getView<TextView>(R.id.bookStateView)
            // The pair is captured before any item colour is applied, so it holds the layout's own
            // style and not a previous item's.
            val badgeDefaults = defaultBadgeStyles.getOrPut(cornerMapView) {
                cornerMapView.background to cornerMapView.textColors
            }
            val cornerMarkText = item.cornerMark.text
            if (cornerMarkText.isNullOrBlank()) {
                cornerMapView.isVisible = false
            } else {
                cornerMapView.isVisible = true
                cornerMapView.text = item.cornerMark.text
                if (!item.cornerMark.bgColor.isNullOrBlank()) {
                    val radiusDp = 4.getDp()
                    // Color.parseColor throws on a malformed value such as "#12345", and the catch
                    // below then also skips the text colour step.
                    cornerMapView.background = ImageUtil.createRadiusDrawable(
                        Color.parseColor(
                            item.cornerMark.bgColor
                        ), radiusDp
                    )
                } else {
                    cornerMapView.background = badgeDefaults.first
                }
                if (!item.cornerMark.textColor.isNullOrBlank()) {
                    cornerMapView.setTextColor(
                        Color.parseColor(
                            item.cornerMark.textColor
                        )
                    )
                } else {
                    cornerMapView.setTextColor(badgeDefaults.second)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
