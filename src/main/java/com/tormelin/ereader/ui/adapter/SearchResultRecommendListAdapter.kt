/*
 * Binds one card of the recommended-book strip that SearchResultAdapter nests in its recommend
 * rows. Each card gets its cover through Coil, using the default cover as placeholder, error and
 * fallback image. It also gets the book name and a corner badge. Badge colors come from the item
 * when given; otherwise they are reset to the layout defaults captured from the first card bound.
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
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.SearchRecommendBook
import com.tormelin.ereader3.en.R

class SearchResultRecommendListAdapter :
    BaseQuickAdapter<SearchRecommendBook, BaseViewHolder>(R.layout.search_result_type_recommend_list_item) {

    /**
     * SearchResultAdapter makes a new instance of this adapter on every bind, so these defaults
     * are captured again from the first card of each new instance.
     */
    private var defaultStateTextColors: ColorStateList? = null
    private var defaultStateBackground: Drawable.ConstantState? = null

    override fun convert(helper: BaseViewHolder, item: SearchRecommendBook) {
        try {
            with(helper) {
                val bookCoverView = getView<ImageView>(R.id.bookCoverView)
                val bookCoverImage = item.coverUrl
                Coil.imageLoader(bookCoverView.context).enqueue(
                    ImageRequest.Builder(bookCoverView.context).data(bookCoverImage)
                        .target(bookCoverView).apply {
                            placeholder(R.drawable.default_book_cover_icon)
                            error(R.drawable.default_book_cover_icon)
                            fallback(R.drawable.default_book_cover_icon)
                        }.build()
                )

                setText(R.id.bookNameView, item.name)

                val bookStateView = getView<TextView>(R.id.bookStateView)
                if (defaultStateTextColors == null) {
                    defaultStateTextColors = bookStateView.textColors
                    defaultStateBackground = bookStateView.background?.constantState
                }
                // The corner badge is shown only when it has text. Empty colors restore the
                // layout's default.
                if (item.cornerMark.text.isNullOrEmpty()) {
                    bookStateView.setVisibility(View.GONE)
                } else {
                    bookStateView.setVisibility(View.VISIBLE)
                    bookStateView.text = item.cornerMark.text
                    // If Color.parseColor rejects a color string, it throws. The catch below then
                    // ends this card's binding with the badge text already set.
                    if (!item.cornerMark.bgColor.isNullOrEmpty()) {
                        bookStateView.background = ImageUtil.createRadiusDrawable(
                            Color.parseColor(item.cornerMark.bgColor), 4.dp
                        )
                    } else {
                        // newDrawable gives each card its own drawable from the shared state
                        // rather than one instance shared by several views.
                        bookStateView.background = defaultStateBackground?.newDrawable()
                    }
                    if (!item.cornerMark.textColor.isNullOrEmpty()) {
                        bookStateView.setTextColor(Color.parseColor(item.cornerMark.textColor))
                    } else {
                        defaultStateTextColors?.let { bookStateView.setTextColor(it) }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
