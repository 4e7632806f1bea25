/*
 * Binds recommended-book cards, reading night mode from ReadBookControl on each bind and choosing
 * backgrounds, text colours, cover alpha and drawables to match. Each card loads its cover with a
 * fallback image for the current mode. It rebuilds its row of tag chips from the item's tag list,
 * puts an inline icon in front of the description, and shows a corner badge for hot books.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.model.ReturnReadRecommendBook
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader3.en.R
import com.google.android.flexbox.FlexboxLayout

class ReturnReadRecommendAdapter :
    BaseQuickAdapter<ReturnReadRecommendBook, BaseViewHolder>(R.layout.return_read_recommend_book_item) {
    override fun convert(helper: BaseViewHolder, item: ReturnReadRecommendBook) {
        try {
            // Night mode is read on every bind rather than stored, so rows bound after a mode
            // change take the new theme once the list is redrawn.
            val isNight = ReadBookControl.getInstance().isNight

            if (isNight) {
                helper.setBackgroundRes(
                    R.id.rootView,
                    R.drawable.return_read_recommend_book_list_item_bg_night
                )
                helper.setTextColor(R.id.bookNameView, Color.parseColor("#deffffff"))
                helper.setTextColor(R.id.bookDescView, Color.parseColor("#61ffffff"))
            } else {
                helper.setBackgroundRes(
                    R.id.rootView,
                    R.drawable.return_read_recommend_book_list_item_bg
                )
                helper.setTextColor(R.id.bookNameView, Color.parseColor("#333333"))
                helper.setTextColor(R.id.bookDescView, Color.parseColor("#666666"))
            }
            // The same default cover serves as both placeholder and error image, switched to the
            // night version in night mode.
            var errorRes = R.drawable.default_book_cover_icon
            if (isNight) {
                errorRes = R.drawable.default_book_cover_night_icon
                helper.getView<View>(R.id.bookCoverGroupView).alpha = 0.5f
            } else {
                helper.getView<View>(R.id.bookCoverGroupView).alpha = 1f
            }
            helper.getView<ImageView>(R.id.bookCoverView).load(item.bookCoverUrl) {
                error(errorRes)
                placeholder(errorRes)
                crossfade(false)
            }
            val tagListView = helper.getView<FlexboxLayout>(R.id.tagListView)
            // Both branches clear the chips first because a recycled holder may still carry tags
            // from a previous book.
            if (item.tagList.isNullOrEmpty()) {
                tagListView.removeAllViews()
                tagListView.visibility = View.GONE
            } else {
                tagListView.removeAllViews()
                var cell: View
                item.tagList?.forEach {
                    // Each chip is inflated against tagListView without being attached, so it gets
                    // FlexboxLayout layout params before addView attaches it.
                    cell = LayoutInflater.from(mContext).inflate(
                        R.layout.return_read_recommend_book_list_item_tag_item,
                        tagListView,
                        false
                    )

                    cell.findViewById<TextView>(R.id.nameView).text = it.name

                    val icon = cell.findViewById<ImageView>(R.id.iconView)
                    // Tags without an icon URL hide the icon, so only the name takes space.
                    if (it.iconUrl.isNullOrBlank()) {
                        icon.visibility = View.GONE
                    } else {
                        icon.visibility = View.VISIBLE
                        icon.load(it.iconUrl) {
                            crossfade(false)
                        }
                    }
                    tagListView.addView(cell)
                }
                tagListView.visibility = View.VISIBLE
            }
            helper.setText(R.id.bookNameView, item.bookName)

            try {
                // The two leading spaces leave room for the icon. The ImageSpan covers only index
                // 0, replacing the first space, and the second space separates the icon from the
                // text. For a bookDesc of "Epic" the string is "  Epic", with the icon drawn over
                // character 0.
                val str = SpannableString("  ${item.bookDesc}")
                val drawable = if (isNight) {
                    mContext.resources.getDrawable(R.drawable.return_read_recommend_book_item_desc_icon_night)
                } else {
                    mContext.resources.getDrawable(R.drawable.return_read_recommend_book_item_desc_icon)
                }
                // ImageSpan takes its size from the drawable's bounds, so they are set to a 14 dp
                // square.
                drawable.setBounds(0, 0, 14.getDp(), 14.getDp())
                val imageSpan = ImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER)

                str.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                helper.setText(R.id.bookDescView, str)
            } catch (e: Exception) {
                helper.setText(R.id.bookDescView, item.bookDesc)
            }

            // setGone(id, true) shows the corner badge, and its image follows the mode. Books that
            // are not hot have the badge hidden.
            if (item.isHot) {
                helper.setGone(R.id.cornerView, true)
                if (isNight) {
                    helper.setImageResource(
                        R.id.cornerView,
                        R.drawable.return_read_recommend_book_list_item_corner_night
                    )
                } else {
                    helper.setImageResource(
                        R.id.cornerView,
                        R.drawable.return_read_recommend_book_list_item_corner
                    )
                }
            } else {
                helper.setGone(R.id.cornerView, false)
            }
        } catch (e: Exception) {
        }
    }
}
