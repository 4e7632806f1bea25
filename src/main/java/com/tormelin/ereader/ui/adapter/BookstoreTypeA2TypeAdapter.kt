/*
 * Binds one bookstore book to a row with a cover, title, introduction, styled tag chips and an
 * optional corner badge, and is open so other row types can extend it. Colors for the title,
 * introduction and chips come from the base adapter, and isNightMode() picks both the cover
 * dimming and the badge's night color variants. Coil loads the cover in the background while
 * everything else is set during the call; the single try means an exception stops the rest of the
 * bind and is printed.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader3.en.R
import com.google.android.flexbox.FlexboxLayout

open class BookstoreTypeA2TypeAdapter(nightMode: Boolean) : BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(nightMode, R.layout.bookstore_item_type_a2_list_item) {

    override fun convert(holder: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            // Stores the item on the row view so it can be read back from the view alone.
            holder.itemView.setTag(R.id.view_tag_bookstore_index_item, item)
            val mCoverIv = holder.getView<RoundCornerImageView>(R.id.bookCoverView).apply {
                // Black at half opacity dims the cover in night mode; transparent leaves the cover
                // undimmed.
                foregroundColor = (if (isNightMode()) {
                    Color.parseColor("#80000000")
                } else {
                    Color.TRANSPARENT
                })
            }

            val coverData = item.coverUrl
            val imageLoader = Coil.imageLoader(mCoverIv.context)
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
            holder.getView<TextView>(R.id.bookDescView).apply {
                text = item.introduction
                setTextColor(bookDescTextColor)
            }

            val flexboxLayout = holder.getView<FlexboxLayout>(R.id.tagListView)

            // Clearing in both branches drops the chips a reused row kept from its previous book.
            if (item.tagList.isNullOrEmpty()) {
                flexboxLayout.removeAllViews()
                flexboxLayout.visibility = View.GONE
            } else {
                flexboxLayout.removeAllViews()
                for (tag in item.tagList) {
                    // Inflated against the flexbox without attaching so it gets the flexbox's
                    // layout params; each chip then takes the base adapter's tag text color and
                    // background before addView.
                    val bookTag: View = LayoutInflater.from(mContext).inflate(
                        R.layout.bookstore_item_type_tag_item,
                        flexboxLayout,
                        false
                    )
                    bookTag.findViewById<TextView>(R.id.tagView).apply {
                        text = tag.tagName
                        setTextColor(tagTextColor)
                        setBackgroundResource(tagBgDrawable)
                    }
                    flexboxLayout.addView(bookTag)
                }
                flexboxLayout.visibility = View.VISIBLE
            }

            val stateTv = holder.getView<TextView>(R.id.bookStateView)
            val bgColor: String? = if (isNightMode()) item.cornerMark.bgNightColor else item.cornerMark.bgColor
            val textColor: String? = if (isNightMode()) item.cornerMark.textNightColor else item.cornerMark.textColor
            if (item.cornerMark.text.isNullOrEmpty()) {
                stateTv.visibility = View.GONE
            } else {
                stateTv.visibility = View.VISIBLE
                stateTv.text = item.cornerMark.text
                // If the background color throws, the text color below is skipped too, leaving the
                // reused view's previous text color.
                if (!bgColor.isNullOrEmpty()) {
                    stateTv.background = createColorRadiusDrawable(bgColor)
                }
                if (!textColor.isNullOrEmpty()) {
                    stateTv.setTextColor(Color.parseColor(textColor))
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
