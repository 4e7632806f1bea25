/*
 * Binds one book per page of a banner carousel: a cover image, name, author, category, remark, age
 * tag and an optional corner mark badge, each hidden when its data is blank. bindData takes each
 * page's views by id, and a click on the category view goes through onChildClick to the optional
 * listener and is also reported to Sensors auto-tracking. The badge's layout text colors and
 * background are captured from the first bound page and kept in two fields shared by all later
 * pages. That way a page whose corner mark has no colors of its own goes back to the layout look,
 * not the look of an earlier book.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.load
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class BookDetailBannerBAdapter : BaseBannerAdapter<BookDetailBannerItem>() {
    interface ItemChildClickListener {
        fun onItemChildClick(viewId: Int, position: Int)
    }

    @JvmField
    var listener: ItemChildClickListener? = null

    /**
     * Both stay null until the first bindData call and are never reset after that, so they always
     * hold the badge style as the layout inflated it, before any per-item color is applied.
     */
    private var defaultStateTextColors: ColorStateList? = null
    private var defaultStateBackground: Drawable.ConstantState? = null

    /**
     * Parses a color string such as "#ff0000" and passes ImageUtil a radius list of 0, 6dp, 0,
     * 6dp. A string Color.parseColor cannot read throws, and the catch in bindData absorbs it.
     */
    fun createCornerBackground(color: String): ShapeDrawable {
        return ImageUtil.createRadiusDrawable(
            Color.parseColor(color),
            0F,
            6.dp.toFloat(),
            0F,
            6.dp.toFloat()
        )
    }

    /**
     * Every page uses the same layout, whatever the view type.
     */
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.book_detail_banner_b_item
    }

    override fun bindData(
        holder: BaseViewHolder<BookDetailBannerItem>,
        bannerItem: BookDetailBannerItem,
        position: Int,
        pageSize: Int
    ) {
        // Any exception, for example from an unparseable color string, ends binding for this page
        // without a report. Views set after the failing step keep whatever state they had before.
        try {
            val bookCoverView = holder.itemView.findViewById<ImageView>(R.id.bookCoverView)
            // Coil shows the default cover while loading, when the load fails, and when the URL is
            // null.
            bookCoverView.load(bannerItem.bookCoverUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }
            val bookNameView = holder.itemView.findViewById<TextView>(R.id.bookNameView)
            val authorNameView = holder.itemView.findViewById<TextView>(R.id.authorNameView)
            val bookCategoryView = holder.itemView.findViewById<TextView>(R.id.bookCategoryView)
            // The listener is set again on each bind, so a reused view always reports the position
            // of the book it is now showing.
            bookCategoryView.setOnClickListener {
                onChildClick(
                    this@BookDetailBannerBAdapter,
                    position,
                    it
                )
            }
            val bookRemarkView = holder.itemView.findViewById<TextView>(R.id.bookRemarkView)
            val ageTagView = holder.itemView.findViewById<TextView>(R.id.ageTagView)

            // Each optional field follows the same rule: null or blank hides the view with GONE,
            // so it takes no space; any other value shows it.
            if (bannerItem.bookName.isNullOrBlank()) {
                bookNameView.gone()
            } else {
                bookNameView.visible()
                bookNameView.text = bannerItem.bookName
            }

            if (bannerItem.bookAuthorName.isNullOrBlank()) {
                authorNameView.gone()
            } else {
                authorNameView.visible()
                authorNameView.text = AppBizUtils.getFormattedString(
                    CDApplication.RESOURCE_CONTEXT,
                    R.string.book_author_with_placeholder,
                    bannerItem.bookAuthorName
                )
            }

            if (bannerItem.bookCategory.isNullOrBlank()) {
                bookCategoryView.gone()
            } else {
                bookCategoryView.text = AppBizUtils.getFormattedString(
                    CDApplication.RESOURCE_CONTEXT,
                    R.string.book_category_with_placeholder,
                    bannerItem.bookCategory
                )
                bookCategoryView.visible()
            }

            if (bannerItem.bookRemark.isNullOrBlank()) {
                bookRemarkView.gone()
            } else {
                // The remark gets a bullet prefix only when the category is also shown. For
                // example, category "Fantasy" and remark "Completed" display next to each other as
                // the formatted category followed by " • Completed".
                if (bannerItem.bookCategory.isNullOrBlank()) {
                    bookRemarkView.text = bannerItem.bookRemark
                } else {
                    bookRemarkView.text = " \u2022 " + bannerItem.bookRemark
                }
                bookRemarkView.visible()
            }

            if (bannerItem.bookAgeTag.isNullOrBlank()) {
                ageTagView.gone()
            } else {
                ageTagView.visible()
                ageTagView.text = bannerItem.bookAgeTag
            }

            val bookStateView = holder.itemView.findViewById<TextView>(R.id.bookStateView)
            // Runs only once, on the first bind, while bookStateView still has its inflated look.
            if (defaultStateTextColors == null) {
                defaultStateTextColors = bookStateView.textColors
                defaultStateBackground = bookStateView.background?.constantState
            }
            if (bannerItem.cornerMark.text.isNullOrBlank()) {
                bookStateView.visibility = View.GONE
            } else {
                bookStateView.visibility = View.VISIBLE
                bookStateView.text = bannerItem.cornerMark.text
                // Background and text color change only when a value is given. Otherwise the view
                // goes back to the layout's default.
                if (!bannerItem.cornerMark.bgColor.isNullOrBlank()) {
                    bookStateView.background =
                        createCornerBackground(bannerItem.cornerMark.bgColor)
                } else {
                    // newDrawable gives each page its own copy, so pages do not share one
                    // drawable's state. If the layout had no background, this clears it.
                    bookStateView.background = defaultStateBackground?.newDrawable()
                }
                if (!bannerItem.cornerMark.textColor.isNullOrBlank()) {
                    bookStateView.setTextColor(Color.parseColor(bannerItem.cornerMark.textColor))
                } else {
                    defaultStateTextColors?.let { bookStateView.setTextColor(it) }
                }
            }
        } catch (e: Exception) {
        }
    }

    fun setListener(listener: ItemChildClickListener) {
        this.listener = listener
    }

    /**
     * Passes the clicked child's id and the page position to the listener, then hands the view to
     * the Sensors helper, which records it as a click.
     */
    @SensorsDataInstrumented
    private fun onChildClick(adapter: BookDetailBannerBAdapter, pos: Int, v: View) {
        adapter.listener?.onItemChildClick(v.id, pos)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
