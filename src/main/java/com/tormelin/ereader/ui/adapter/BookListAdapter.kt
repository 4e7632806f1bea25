/*
 * Binds one book per row of a book list, showing its cover, name, author and description, then
 * either a discounted-price block or a row of tag chips, plus an optional corner badge. The price
 * block wins only when priceType, price and fixedPrice are all above zero. Otherwise tags are
 * shown, or nothing when the book has none. As in the recommendation adapters, the badge's
 * original colours and background are captured from the first bound badge view and restored when
 * an item leaves a colour empty, so recycled rows do not keep another book's styling.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import coil.load

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookListBook
import com.tormelin.ereader3.en.R
import com.google.android.flexbox.FlexboxLayout

class BookListAdapter : BaseQuickAdapter<BookListBook, BaseViewHolder>(R.layout.book_list_item) {

    /**
     * Captured once, on the first convert call, together with defaultStateBackground, and shared
     * by all rows afterwards.
     */
    private var defaultStateTextColors: ColorStateList? = null
    private var defaultStateBackground: Drawable.ConstantState? = null

    override fun convert(holder: BaseViewHolder, item: BookListBook) {
        val bookCoverView = holder.getView<ImageView>(R.id.bookCoverView)
        bookCoverView.load(item.coverUrl) {
            placeholder(R.drawable.default_book_cover_icon)
            error(R.drawable.default_book_cover_icon)
            fallback(R.drawable.default_book_cover_icon)
        }
        holder.setText(R.id.bookNameView,item.name)
        holder.setText(R.id.authorNameView,item.author)
        holder.setText(R.id.bookDescView,item.description)

        val tagListView = holder.getView<FlexboxLayout>(R.id.tagListView)
        val fixedPriceContentView = holder.getView<ViewGroup>(R.id.fixedPriceContentView)
        val priceType = item.priceType
        // A discounted price replaces the tag list.
        if(priceType> 0 && item.price>0 && item.fixedPrice>0){
            fixedPriceContentView.visibility = View.VISIBLE
            tagListView.visibility = View.GONE
            val fixedPriceOriCoinView = holder.getView<TextView>(R.id.fixedPriceOriCoinView)
            val fixedPriceCoinView = holder.getView<TextView>(R.id.fixedPriceCoinView)
            // Assigning the flags replaces any existing ones, so the original price is drawn
            // anti-aliased with a line through it.
            fixedPriceOriCoinView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or  Paint.ANTI_ALIAS_FLAG
            fixedPriceOriCoinView.text = "${item.price}"
            fixedPriceCoinView.text = "${item.fixedPrice}"
            // priceType picks the icon drawn to the left of the discounted price: 1 and 2 each set
            // a drawable, and any other positive type reaches the else branch.
            when(item.priceType){
                1 -> {
                    holder.setGone(R.id.fixedPriceContentView,true)
                    fixedPriceCoinView.setCompoundDrawablesWithIntrinsicBounds(
                        mContext.getDrawable(R.drawable.bookstore_item_type_a9_list_item_gift_icon),
                            null,null,null)

                }
                2 -> {
                    holder.setGone(R.id.fixedPriceContentView,true)
                    fixedPriceCoinView.setCompoundDrawablesWithIntrinsicBounds(
                        mContext.getDrawable(R.drawable.bookstore_item_type_a9_list_item_coin_icon),
                            null,null,null)
                }
                else -> {
                    holder.setGone(R.id.fixedPriceContentView,false)
                }
            }

        }else{
            fixedPriceContentView.visibility = View.GONE
            tagListView.visibility = View.VISIBLE

            val tagList = item.tagList
            // Both branches clear the chips first, since a recycled row still holds the previous
            // book's tags.
            if(tagList.isNullOrEmpty()){
                tagListView.removeAllViews()
                tagListView.visibility = View.GONE
            }else{
                tagListView.removeAllViews()
                tagList.forEach {
                    // Each tag gets its own inflated chip, added in list order.
                    val itemView = LayoutInflater.from(mContext).inflate(R.layout.book_list_item_tag_item,tagListView,false)
                    val tagView = itemView.findViewById<TextView>(R.id.tagView)
                    tagView.text = it
                    tagListView.addView(itemView)
                }
                tagListView.visibility = View.VISIBLE
            }
        }

        val bookStateView = holder.getView<TextView>(R.id.bookStateView)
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
                // Uses a 4dp radius, smaller than the 6dp used by the recommendation adapters,
                // converted to a float for createRadiusDrawable.
                val radius = 4.getDp()

                bookStateView.background = ImageUtil.createRadiusDrawable(
                    Color.parseColor(item.cornerMark.bgColor),
                    radius.toFloat()
                )
            } else {
                // Restores from the captured state, so a row that last showed a coloured badge
                // goes back to the layout's own background. The result is null if the badge
                // started without one.
                bookStateView.background = defaultStateBackground?.newDrawable()
            }
            if (!item.cornerMark.textColor.isNullOrEmpty()) {
                bookStateView.setTextColor(Color.parseColor(item.cornerMark.textColor))
            } else {
                // Restores the captured colours, so a previous item's text colour does not linger
                // on a recycled badge.
                defaultStateTextColors?.let { bookStateView.setTextColor(it) }
            }
        }
    }
}
