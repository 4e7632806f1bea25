/*
 * Binds a book row with cover, title, author, a wrapping list of tags and a corner badge, with
 * night mode changing the cover overlay and the badge colours. isNightMode is read once per bind
 * and decides both the cover foreground and whether the badge uses its night or day colours. Text
 * and tag colours come from properties not declared in this class. The badge falls back to
 * defaults captured from the first bound row, and tags are rebuilt from scratch on each bind
 * because rows are recycled.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import coil.load
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader3.en.R
import com.google.android.flexbox.FlexboxLayout

class BookstoreTypeH2TypeAdapter(
    isNightMode: Boolean
) : BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(
    isNightMode,
    R.layout.bookstore_item_type_h2_list_item
) {

    /**
     * These are shared badge defaults, set once from the first bound row's layout values.
     */
    private var defaultStateTextColors: ColorStateList? = null
    private var defaultStateBackground: Drawable.ConstantState? = null

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            helper.itemView.setTag(R.id.view_tag_bookstore_index_item, item)
            val isNight = isNightMode()
            val bookCoverView = helper.getView<RoundCornerImageView>(R.id.bookCoverView)
            // Night mode lays a tint over the cover. Day mode sets the foreground transparent
            // explicitly so that a recycled row does not keep the tint.
            bookCoverView.foregroundColor =
                if (isNight) {
                    Color.parseColor("#80000000")
                } else {
                    Color.TRANSPARENT
                }


            val coverUrl = item.coverUrl
            bookCoverView.load(coverUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }

            helper.getView<TextView>(R.id.bookNameView).apply {
                text = item.bookName
                setTextColor(bookDescTextColor)
            }

            helper.getView<TextView>(R.id.authorView).apply {
                text = item.author
                setTextColor(bookAuthorTextColor)
            }

            val tagListView = helper.getView<FlexboxLayout>(R.id.tagListView)
            // Old tag views are always removed first; otherwise a recycled row would append this
            // book's tags after the previous book's.
            if (item.tagList.isNullOrEmpty()) {
                tagListView.removeAllViews()
                tagListView.visibility = View.GONE
            } else {
                tagListView.removeAllViews()
                val layoutInflater = LayoutInflater.from(mContext)
                item.tagList.forEach {
                    // Inflating with the parent but attachToRoot false gives the tag Flexbox
                    // layout params while letting addView attach it. There is one child per tag,
                    // so three tags give three views.
                    val tagView = layoutInflater.inflate(
                        R.layout.bookstore_item_type_tag_item,
                        tagListView,
                        false
                    ).apply {
                        findViewById<TextView>(R.id.tagView).apply {
                            text = it.tagName
                            setTextColor(tagTextColor)
                            setBackgroundResource(tagBgDrawable)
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
            // Night or day colours are picked per field. If bgNightColor is empty, night mode uses
            // the default background even when bgColor is set.
            val cornerMarkBgColor = if (isNight) {
                item.cornerMark.bgNightColor
            } else {
                item.cornerMark.bgColor
            }
            val cornerMarkTextColor = if (isNight) {
                item.cornerMark.textNightColor
            } else {
                item.cornerMark.textColor
            }

            if (item.cornerMark.text.isNullOrEmpty()) {
                bookStateView.visibility = View.GONE
            } else {
                bookStateView.visibility = View.VISIBLE
                bookStateView.text = item.cornerMark.text
                if (!cornerMarkBgColor.isNullOrEmpty()) {
                    // createColorRadiusDrawable receives the raw colour string rather than a
                    // parsed colour.
                    bookStateView.background = createColorRadiusDrawable(cornerMarkBgColor)
                } else {
                    bookStateView.background = defaultStateBackground?.newDrawable()
                }
                if (!cornerMarkTextColor.isNullOrEmpty()) {
                    // A malformed colour string throws here and ends binding for this row through
                    // the catch.
                    bookStateView.setTextColor(Color.parseColor(cornerMarkTextColor))
                } else {
                    defaultStateTextColors?.let { bookStateView.setTextColor(it) }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
