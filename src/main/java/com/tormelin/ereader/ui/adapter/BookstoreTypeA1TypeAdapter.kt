/*
 * Binds one bookstore book to a row with a cover, title, introduction, a wrapping row of tag chips
 * and an optional corner badge. Unlike the other rows it uses a plain ImageView with no night
 * overlay and reads only the day colors of the badge. Tag chips are rebuilt from scratch on each
 * bind, and the whole bind sits in one try, so a malformed badge color is only printed.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader3.en.R
import com.google.android.flexbox.FlexboxLayout

class BookstoreTypeA1TypeAdapter(nightMode: Boolean) : BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(nightMode, R.layout.bookstore_item_type_a1_list_item) {

    override fun convert(holder: BaseViewHolder, item: BookstoreChannelItemBook) {
        try {
            holder.itemView.setTag(R.id.view_tag_bookstore_index_item, item)
            val mCoverIv = holder.getView<ImageView>(R.id.bookCoverView)

            val coverData = item.coverUrl
            val imageLoader = Coil.imageLoader(mCoverIv.context)
            // Placeholder, error and fallback all use the default cover, so a loading, failed or
            // null cover looks the same.
            val request = ImageRequest.Builder(mCoverIv.context).data(coverData).target(mCoverIv).apply {
                this.placeholder(R.drawable.default_book_cover_icon)
                this.error(R.drawable.default_book_cover_icon)
                this.fallback(R.drawable.default_book_cover_icon)
            }.build()

            imageLoader.enqueue(request)

            holder.setText(R.id.bookNameView, item.bookName)
            holder.setText(R.id.bookDescView, item.introduction)

            val flexboxLayout = holder.getView<FlexboxLayout>(R.id.tagListView)

            // Both branches clear the flexbox first because a reused row still holds the chips of
            // the book it last showed.
            if (item.tagList.isNullOrEmpty()) {
                flexboxLayout.removeAllViews()
                flexboxLayout.visibility = View.GONE
            } else {
                flexboxLayout.removeAllViews()
                for (tag in item.tagList) {
                    // Inflating with the flexbox as parent but without attaching gives the chip
                    // the flexbox's layout params; addView attaches it afterwards. Three tags mean
                    // three new views on every bind.
                    val bookTag: View = LayoutInflater.from(mContext).inflate(
                        R.layout.bookstore_item_type_tag_item,
                        flexboxLayout,
                        false
                    )
                    val tagTv: TextView = bookTag.findViewById(R.id.tagView)
                    tagTv.text = tag.tagName
                    flexboxLayout.addView(bookTag)
                }
                flexboxLayout.visibility = View.VISIBLE
            }

            val stateTv = holder.getView<TextView>(R.id.bookStateView)
            if (item.cornerMark.text.isNullOrEmpty()) {
                stateTv.visibility = View.GONE
            } else {
                stateTv.visibility = View.VISIBLE
                stateTv.text = item.cornerMark.text
                if (!item.cornerMark.bgColor.isNullOrEmpty()) {
                    // A 4 dp corner radius, taken through the getDp helper, rounds the badge
                    // background.
                    val radius: Float = 4.getDp().toFloat()
                    stateTv.background = ImageUtil.createRadiusDrawable(Color.parseColor(item.cornerMark.bgColor), radius)
                }
                if (!item.cornerMark.textColor.isNullOrEmpty()) {
                    stateTv.setTextColor(Color.parseColor(item.cornerMark.textColor))
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
