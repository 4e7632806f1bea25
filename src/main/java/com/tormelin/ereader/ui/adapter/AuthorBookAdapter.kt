/*
 * Binds author book entries into a BaseQuickAdapter list row: it loads the cover through Coil and
 * fills the name, the introduction, a star rating, the joined tag names and an optional
 * corner-mark label. A corner mark may override the label's background and text color using
 * strings from the item. Because rows are reused, the label's original colors and background are
 * captured from the first bound row and reapplied to rows that give no override. Any exception
 * during binding, including an unparsable color string, is printed, and the rest of that row keeps
 * whatever it showed before.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import coil.Coil
import coil.request.ImageRequest

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.AuthorBookItem
import com.tormelin.ereader.widget.StarRatingView
import com.tormelin.ereader3.en.R

class AuthorBookAdapter : BaseQuickAdapter<AuthorBookItem, BaseViewHolder>(R.layout.author_book_list_item) {

    /**
     * Null until the first convert call, then shared by every later row.
     */
    private var defaultStateTextColors: ColorStateList? = null
    private var defaultStateBackground: Drawable.ConstantState? = null

    override fun convert(holder: BaseViewHolder, item: AuthorBookItem) {
        try {
            // Stores the item's track position on the row view under a resource-id key, so the
            // view itself carries it.
            holder.itemView.setTag(R.id.view_tag_book_detail_index_item, item.cdTrackPosition)
            val bookCoverView = holder.getView<ImageView>(R.id.bookCoverView)

            val coverUrl = item.coverUrl

            val loader = Coil.imageLoader(bookCoverView.context)// 获得一个ImageLoader对象
            val request = ImageRequest.Builder(bookCoverView.context)// 创建一个ImageRequest.Builder对象
                .data(coverUrl)//设置图片的URL地址
                .target(bookCoverView)//设置图片最终要展示的ImageView
            // The same default cover shows while loading, when the load fails and when coverUrl is
            // null.
            request.placeholder(R.drawable.default_book_cover_icon)//设置占位图
            request.error(R.drawable.default_book_cover_icon)//设置出错时展示的图片
            request.fallback(R.drawable.default_book_cover_icon)

            loader.enqueue(request.build())//将请求加载到队列中

            holder.setText(R.id.bookNameView, item.bookName)
            holder.setText(R.id.bookDescView, item.introduction)

            val ratingView = holder.getView<StarRatingView>(R.id.ratingView)

            val scoreView = holder.getView<TextView>(R.id.scoreView)

            // A star value of exactly 0.0 counts as no rating and hides both the stars and the
            // numeric score.
            if (item.star != 0.0) {
                ratingView.visible()
                scoreView.visible()

                ratingView.setRating(item.star.toFloat())
                scoreView.setText(item.star.toString())
            }
            else {
                ratingView.gone()
                scoreView.gone()
            }

            // Example: tags named Fantasy and Romance show as "Fantasy • Romance", and an empty
            // tag list gives an empty string.
            holder.getView<TextView>(R.id.bookCategoryView).setText(item.tags.joinToString(" • ") { it.tagName })

            val bookStateView = holder.getView<TextView>(R.id.bookStateView)
            if (defaultStateTextColors == null) {
                defaultStateTextColors = bookStateView.textColors
                defaultStateBackground = bookStateView.background?.constantState
            }

            // Null or blank text hides the label and skips all color handling, so a hidden label
            // keeps whatever colors it had.
            if (item.cornerMark.text.isNullOrBlank()) {
                bookStateView.visibility = View.GONE
            }
            else {
                bookStateView.visibility = View.VISIBLE

                bookStateView.text = item.cornerMark.text

                if (!item.cornerMark.bgColor.isNullOrBlank()) {
                    // The 6dp radius goes to the second and fourth corner arguments and the other
                    // two are 0. Color.parseColor throws on a malformed string, and the catch
                    // below absorbs it.
                    val cornerRadius = 6.getDp().toFloat()
                    val cornerDrawable = ImageUtil.createRadiusDrawable(
                        Color.parseColor(item.cornerMark.bgColor),
                        0f,
                        cornerRadius,
                        0f,
                        cornerRadius
                    )
                    bookStateView.background = cornerDrawable
                } else {
                    // newDrawable gives each row its own instance built from the shared state, so
                    // rows never share one mutable drawable. The background stays null if the
                    // layout had none.
                    bookStateView.background = defaultStateBackground?.newDrawable()
                }

                if (!item.cornerMark.textColor.isNullOrBlank()) {
                    bookStateView.setTextColor(Color.parseColor(item.cornerMark.textColor))
                } else {
                    // Restores the captured colors when an earlier item on this reused row set a
                    // custom one.
                    defaultStateTextColors?.let { bookStateView.setTextColor(it) }
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
