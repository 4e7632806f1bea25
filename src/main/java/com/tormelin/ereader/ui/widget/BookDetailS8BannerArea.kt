/*
 * Shows the header of a book detail page: name, author, category, remark and age tag. init
 * inflates the layout once and keeps references to its text views, and bindInfo fills them and
 * stores the book for click handling. Only the category view is clickable, and its click hands the
 * book's categoryLink to mListener.onChapterReadClick.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.BookDetailInfo
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class BookDetailS8BannerArea @JvmOverloads constructor(
    ctx: Context,
    attr: AttributeSet? = null
) :
    BookDetailAreaBase(ctx, attr), View.OnClickListener {
    private val bookNameView: TextView
    private val bookAuthorView: TextView
    private val bookCategoryView: TextView
    private val bookRemarkView: TextView
    private val ageTagView: TextView

    init {
        LayoutInflater.from(ctx).inflate(R.layout.book_detail_s8_banner_area, this)
        bookNameView = findViewById(R.id.bookNameView)
        bookAuthorView = findViewById(R.id.bookAuthorView)
        // Registering this area as the listener routes category clicks to onClick below.
        bookCategoryView = findViewById<TextView>(R.id.bookCategoryView).also {
            it.setOnClickListener(this@BookDetailS8BannerArea)
        }
        bookRemarkView = findViewById(R.id.bookRemarkView)
        ageTagView = findViewById(R.id.ageTagView)
    }

    fun bindInfo(bookInfo: BookDetailInfo) {
        this.bookInfo = bookInfo

        bookNameView.text = bookInfo.name
        bookAuthorView.text = AppBizUtils.getFormattedString(context, R.string.book_author_with_placeholder, bookInfo.authorName)

        // Blank or null values hide their view instead of showing an empty label.
        if (bookInfo.category.isNullOrBlank()) {
            bookCategoryView.gone()
        } else {
            bookCategoryView.text = AppBizUtils.getFormattedString(context, R.string.book_category_with_placeholder, bookInfo.category)
            bookCategoryView.visible()
        }

        if (bookInfo.bookRemark.isNullOrBlank()) {
            bookRemarkView.gone()
        } else {
            // The " • " separator is added only when the category is visible, so it always sits
            // between two shown items. For example, category "Fantasy" and remark "Completed" read
            // as the formatted category followed by " • Completed".
            if (bookInfo.category.isNullOrBlank()) {
                bookRemarkView.text = bookInfo.bookRemark
            } else {
                bookRemarkView.text = " • ${bookInfo.bookRemark}"
            }
            bookRemarkView.visible()
        }

        if (bookInfo.ageTag.isNullOrBlank()) {
            ageTagView.gone()
        } else {
            ageTagView.text = bookInfo.ageTag
            ageTagView.visible()
        }
    }

    /**
     * Stays null until the first bindInfo, so category clicks before that are ignored.
     */
    private var bookInfo: BookDetailInfo? = null

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.bookCategoryView -> bookInfo?.let {
                mListener?.onChapterReadClick(it.categoryLink)
            }
        }
        // The click is reported for every view id, even when no book is bound yet.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
