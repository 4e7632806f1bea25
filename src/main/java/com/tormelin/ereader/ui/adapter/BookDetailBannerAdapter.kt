/*
 * Binds book detail banner pages for the zhpan banner view, where each page shows a Coil-loaded
 * cover and an optional corner-mark label. The label's default text colors and background are
 * captured from the first bound page. They are restored on pages whose corner mark gives no color,
 * since page views are reused. Every page uses one layout.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import coil.Coil
import coil.request.ImageRequest

import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader3.en.R
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class BookDetailBannerAdapter : BaseBannerAdapter<BookDetailBannerItem>() {
    /**
     * Null until the first bindData call, after which every page reuses these values.
     */
    private var defaultStateTextColors: ColorStateList? = null
    private var defaultStateBackground: Drawable.ConstantState? = null

    override fun bindData(holder: BaseViewHolder<BookDetailBannerItem>, item: BookDetailBannerItem, position: Int,
                        pageSize: Int
    ) {
        // Any exception, such as a malformed color string, ends binding for this page silently
        // with no log.
        try {
            val bookCoverView = holder.itemView.findViewById<ImageView>(R.id.bookCoverView)

            val bookCoverUrl = item.bookCoverUrl

            val loader = Coil.imageLoader(bookCoverView.context)// 获得一个ImageLoader对象
            val request = ImageRequest.Builder(bookCoverView.context)// 创建一个ImageRequest.Builder对象
                .data(bookCoverUrl)//设置图片的URL地址
                .target(bookCoverView)//设置图片最终要展示的ImageView
            // One default cover serves as the error image, the fallback for a null URL and the
            // placeholder.
            request.error(R.drawable.default_book_cover_icon)//设置出错时展示的图片
            request.fallback(R.drawable.default_book_cover_icon)
            request.placeholder(R.drawable.default_book_cover_icon)//设置占位图

            loader.enqueue(request.build())//将请求加载到队列中

            val bookStateView = holder.itemView.findViewById<TextView>(R.id.bookStateView)
            if (defaultStateTextColors == null) {
                defaultStateTextColors = bookStateView.textColors
                defaultStateBackground = bookStateView.background?.constantState
            }

            // Null or blank text hides the label, and its colors are then left untouched.
            if (item.cornerMark.text.isNullOrBlank()) {
                bookStateView.visibility = View.GONE
            }
            else {
                bookStateView.visibility = View.VISIBLE

                bookStateView.text = item.cornerMark.text

                if (!item.cornerMark.bgColor.isNullOrBlank()) {
                    bookStateView.background = createCornerBackground(item.cornerMark.bgColor)
                } else {
                    // A fresh drawable from the captured state keeps pages from sharing one
                    // drawable instance.
                    bookStateView.background = defaultStateBackground?.newDrawable()
                }

                if (!item.cornerMark.textColor.isNullOrBlank()) {
                    bookStateView.setTextColor(Color.parseColor(item.cornerMark.textColor))
                } else {
                    defaultStateTextColors?.let { bookStateView.setTextColor(it) }
                }
            }
        }
        catch (e: Exception) {}
    }

    /**
     * Builds a solid rounded background from a color string such as "#FF5722", with the 6dp radius
     * on the second and fourth corner arguments and 0 on the others. It throws
     * IllegalArgumentException from Color.parseColor for an unparsable string.
     */
    fun createCornerBackground(colorString: String): ShapeDrawable {
        val cornerRadius = 6.getDp().toFloat()
        return ImageUtil.createRadiusDrawable(
            Color.parseColor(colorString),
            0f,
            cornerRadius,
            0f,
            cornerRadius
        )
    }

    /**
     * Every view type inflates the same banner page layout.
     */
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.book_detail_banner_item
    }
}
