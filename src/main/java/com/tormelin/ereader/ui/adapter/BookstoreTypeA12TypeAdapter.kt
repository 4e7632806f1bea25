/*
 * Binds one bookstore book to a reused list row: cover image, title, an optional corner badge and
 * a pair of prices. Coil loads the cover in the background, while all text and colors are set
 * during the call from the item and from colors the base adapter exposes. Night mode, read through
 * isNightMode(), dims the cover and picks the night variants of the badge colors. The badge has
 * its own try, so a bad color string there still lets the price section bind.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.tormelin.ereader3.en.R

class BookstoreTypeA12TypeAdapter(nightMode: Boolean) : BookstoreBaseTypeAdapter<BookstoreChannelItemBook>(nightMode, R.layout.bookstore_item_type_a12_list_item) {

    override fun convert(holder: BaseViewHolder, item: BookstoreChannelItemBook) {
        // Any other exception ends binding here, so the views after it keep whatever the reused
        // row last showed.
        try {
            // Stores the item on the row view so code that holds only the view can recover which
            // book it shows.
            holder.itemView.setTag(R.id.view_tag_bookstore_index_item, item)
            val mCoverIv = holder.getView<RoundCornerImageView>(R.id.bookCoverView).apply {
                // Night mode lays half-transparent black over the cover to dim it; day mode uses
                // transparent, leaving the cover undimmed.
                foregroundColor = (if (isNightMode()) {
                    Color.parseColor("#80000000")
                } else {
                    Color.TRANSPARENT
                })
            }

            val coverData = item.coverUrl
            val imageLoader = Coil.imageLoader(mCoverIv.context)
            // Placeholder shows while loading, error on a failed load and fallback when coverUrl
            // is null, so each of these cases ends on the default cover.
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
            val bgColor: String? = if (isNightMode()) item.cornerMark.bgNightColor else item.cornerMark.bgColor
            val textColor: String? = if (isNightMode()) item.cornerMark.textNightColor else item.cornerMark.textColor
            // A null or empty badge text only hides the badge; the background and text color from
            // an earlier bind stay on the hidden view.
            if (item.cornerMark.text.isNullOrEmpty()) {
                stateTv.visibility = View.GONE
            } else {
                stateTv.visibility = View.VISIBLE
                stateTv.text = item.cornerMark.text
                // Color.parseColor throws IllegalArgumentException on an unrecognised string;
                // catching it here keeps the outer catch from skipping the price section below.
                try {
                    if (!bgColor.isNullOrEmpty()) {
                        stateTv.background = createColorRadiusDrawable(bgColor)
                    }
                    if (!textColor.isNullOrEmpty()) {
                        stateTv.setTextColor(Color.parseColor(textColor))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            val oriPriceTv = holder.getView<TextView>(R.id.fixedPriceOriCoinView)
            val priceTv = holder.getView<TextView>(R.id.fixedPriceCoinView)
            oriPriceTv.apply {
                // Assigning paintFlags replaces every flag already set, so the original price is
                // drawn struck through and antialiased and with no other paint flag.
                paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                text = item.price.toString()
                setTextColor(originPriceTextColor)
            }
            priceTv.apply {
                text = item.fixedPrice.toString()
                setTextColor(fixedPriceTextColor)
            }

            // priceType 0 and any unknown value both pass false and render alike; 1 and 2 both
            // pass true and differ only in the leading icon on the fixed price, coin for 1 and
            // gift for 2.
            when (item.priceType) {
                0 -> {
                    holder.setGone(R.id.fixedPriceContentView, false)
                }
                1 -> {
                    holder.setGone(R.id.fixedPriceContentView, true)
                    priceTv.setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(coinIconBgDrawable), null, null, null)
                }
                2 -> {
                    holder.setGone(R.id.fixedPriceContentView, true)
                    priceTv.setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(giftIconBgDrawable), null, null, null)
                }
                else -> {
                    // 默认类型为0
                    holder.setGone(R.id.fixedPriceContentView, false)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
