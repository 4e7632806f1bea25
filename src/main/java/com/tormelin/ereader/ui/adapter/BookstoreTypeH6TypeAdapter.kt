/*
 * Binds one bookstore book into a list row. The cover loads asynchronously through Coil, the name
 * and an optional reading count are set, and an optional corner-mark label is styled from color
 * strings on the item. The first label bound has its text colors and background cached, so a
 * recycled row can return to the layout defaults when a later item has no colors. Any exception
 * while binding is printed, and the remaining steps for that row are skipped.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader3.en.R

class BookstoreTypeH6TypeAdapter(
    nightMode: Boolean
) : BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(nightMode, R.layout.bookstore_item_type_h6_list_item) {

    /**
     * Captured once from the first label bound and then shared by every row this adapter binds.
     */
    private var defaultStateTextColors: ColorStateList? = null
    private var defaultStateBackground: Drawable.ConstantState? = null

    override fun convert(helper: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            // Stores the item on the row view so that code holding only the view can find the book
            // behind it.
            helper.itemView.setTag(R.id.view_tag_bookstore_index_item, item)
            helper.getView<ImageView>(R.id.bookCoverView)
                .also {
                    val cover = item.coverUrl

                    // One drawable serves as placeholder, error and fallback, so a row shows it
                    // while loading, on failure or for a null URL instead of keeping a previous
                    // book's cover.
                    val imgLoader = coil.Coil.imageLoader(it.context)
                    val request = coil.request.ImageRequest.Builder(it.context)
                        .data(cover)
                        .target(it)
                        .placeholder(R.drawable.default_book_cover_icon)
                        .error(R.drawable.default_book_cover_icon)
                        .fallback(R.drawable.default_book_cover_icon)
                        .build()
                    imgLoader.enqueue(request)
                }
            helper.setText(R.id.bookNameView, item.bookName)
            // A null, empty or whitespace-only count hides the view instead of showing an empty
            // label.
            if (item.readNumStr.isNullOrBlank()) {
                helper.setGone(R.id.readingCountView, false)
            } else {
                helper.setGone(R.id.readingCountView, true)
                helper.setText(R.id.readingCountView, item.readNumStr)
            }

            helper.getView<TextView>(R.id.bookStateView)
                .also {
                    if (defaultStateTextColors == null) {
                        defaultStateTextColors = it.textColors
                        defaultStateBackground = it.background?.constantState
                    }
                    if (item.cornerMark.text.isNullOrBlank()) {
                        it.visibility = View.GONE
                    } else {
                        it.visibility = View.VISIBLE
                        it.text = item.cornerMark.text
                        val bgColor = item.cornerMark.bgColor
                        if (!bgColor.isNullOrBlank()) {
                            // Color.parseColor throws on a string it cannot read, and the catch
                            // below prints that exception.
                            val radius = 4.getDp()
                            val bgDrawable = ImageUtil.createRadiusDrawable(
                                Color.parseColor(bgColor),
                                radius
                            )
                            it.background = bgDrawable
                        } else {
                            // newDrawable gives each label its own copy of the cached default;
                            // with nothing cached, the background is cleared to null.
                            it.background = defaultStateBackground?.newDrawable()
                        }
                        val textColor = item.cornerMark.textColor
                        if (!textColor.isNullOrBlank()) {
                            it.setTextColor(Color.parseColor(textColor))
                        } else {
                            defaultStateTextColors?.let { colors -> it.setTextColor(colors) }
                        }
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
