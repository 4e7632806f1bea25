/*
 * Binds a book row with cover, title, introduction, the first tag and an optional corner badge.
 * Each bind sets visibility and content explicitly because the row may be recycled from another
 * book. The badge falls back to text colours and a background saved from the first bound row.
 * Exceptions are printed, and the rest of the row stays as it was.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.load
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader3.en.R

class BookstoreTypeH1TypeAdapter(
    isNightMode: Boolean
) : BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(isNightMode, R.layout.bookstore_item_type_h1_list_item) {

    /**
     * Badge defaults are taken once from the layout and reused for every later bind of this
     * adapter.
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

            helper.setText(R.id.bookDescView, item.introduction)
            val tagList = item.tagList
            // The flag passed to setGone is true only when a tag will be shown. Only the first
            // tag's name is used, so a list of three tags shows just the first.
            if(tagList.isNullOrEmpty()){
                helper.setGone(R.id.tagView,false)
            }else{
                helper.setGone(R.id.tagView,true)
                helper.setText(R.id.tagView,item.tagList[0].tagName)
            }

            val bookStateView = helper.getView<TextView>(R.id.bookStateView)
            // These are saved before any item colour touches the view, so they hold the layout
            // values.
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
                    // The reset is needed because a recycled row may carry another book's badge
                    // background; newDrawable avoids sharing one drawable between views.
                    bookStateView.background = defaultStateBackground?.newDrawable()
                }
                if (!item.cornerMark.textColor.isNullOrEmpty()) {
                    // A malformed colour string throws here and ends binding for this row through
                    // the catch.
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
