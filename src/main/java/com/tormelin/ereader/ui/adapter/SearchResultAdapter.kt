/*
 * Binds a mixed search result list with three row kinds: book rows, section titles, and a
 * horizontally scrolling strip of recommended books. convert picks one binder per view type. Book
 * rows build a nested tag list and a corner badge. Recommend rows hand their list to
 * SearchResultRecommendListAdapter and forward its clicks through recommendClickListener. The
 * badge's layout defaults are captured once per adapter instance and reused to reset recycled rows
 * whose item gives no colors.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.SearchBook
import com.tormelin.ereader.model.SearchRecommendBook
import com.tormelin.ereader.model.SearchResultAdapterItem
import com.tormelin.ereader.widget.FlexboxLayoutManagerWithMaxLines
import com.tormelin.ereader3.en.R
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.JustifyContent

class SearchResultAdapter(data: ArrayList<SearchResultAdapterItem>? = null) :
    BaseMultiItemQuickAdapter<SearchResultAdapterItem, BaseViewHolder>(data) {

    /**
     * position is the index inside the nested recommend list, and data is that whole list as
     * stored in the adapter item.
     */
    interface OnRecommendClickListener {
        fun onRecommendBookClick(
            position: Int,
            item: SearchRecommendBook,
            data: ArrayList<SearchRecommendBook>,
        )
    }

    @JvmField
    var recommendClickListener: OnRecommendClickListener? = null

    /**
     * These hold the badge text colors and background from the first book row bound. Later badges
     * without their own colors are reset to them, since a recycled view would otherwise keep the
     * previous book's badge style.
     */
    private var defaultStateTextColors: ColorStateList? = null
    private var defaultStateBackground: Drawable.ConstantState? = null

    init {
        // 1: book, 2: section title, 3: horizontal recommend list
        addItemType(1, R.layout.search_result_list_item)
        addItemType(2, R.layout.search_result_type_title_item)
        addItemType(
            3,
            R.layout.search_result_type_recommend_item
        )
    }

    override fun convert(helper: BaseViewHolder, item: SearchResultAdapterItem) {
        // Any view type other than 1, 2 or 3 binds nothing.
        when (helper.itemViewType) {
            1 -> {
                setupTypeBook(helper, item)
            }
            2 -> {
                convertTitleItem(helper, item)
            }
            3 -> {
                convertRecommendList(helper, item)
            }
        }
    }

    /**
     * Binding happens only when item.data is a SearchBook; for any other data the row's views are
     * left as they were.
     */
    fun setupTypeBook(
        helper: BaseViewHolder,
        item: SearchResultAdapterItem,
    ) {
        val data = item.data
        if (data is SearchBook) {
            with(helper) {
                val bookCoverView = getView<ImageView>(R.id.bookCoverView)
                val bookCoverImage = data.coverUrl
                // Coil shows the default cover while loading, when the load fails, and when
                // coverUrl is null.
                Coil.imageLoader(bookCoverView.context).enqueue(
                    ImageRequest.Builder(bookCoverView.context).data(bookCoverImage)
                        .target(bookCoverView).apply {
                            placeholder(R.drawable.default_book_cover_icon)
                            error(R.drawable.default_book_cover_icon)
                            fallback(R.drawable.default_book_cover_icon)
                        }.build()
                )


                setText(R.id.bookNameView, data.spannedBookName)

                setText(R.id.bookAuthorView, data.spannedAuthorName)
                val authorIconView = getView<ImageView>(R.id.authorIconView)

                val authorIconImage = data.authorIcon
                Coil.imageLoader(authorIconView.context)
                    .enqueue(
                        ImageRequest.Builder(authorIconView.context).data(authorIconImage)
                            .target(authorIconView).build()
                    )


                setText(R.id.bookStatusView, data.bookStatusTip)
                // The flag passed is true only when the tip has non-blank text, so a null or blank
                // tip hides the status view.
                setGone(R.id.bookStatusView, !data.bookStatusTip.isNullOrBlank())

                setText(R.id.bookDescriptionView, data.spannedIntroduce)

                val tagListView = getView<RecyclerView>(R.id.tagListView)
                val tagAdapter = SearchResultListItemTagListAdapter()
                tagAdapter.setNewData(data.tagList)
                // A new tag adapter and Flexbox manager are made on every bind, so a recycled row
                // never keeps the previous book's tags. The manager lays tags out in wrapping rows
                // from the start edge, with maxLine set to 1.
                val manager = FlexboxLayoutManagerWithMaxLines(mContext)
                manager.flexWrap = FlexWrap.WRAP
                manager.flexDirection = FlexDirection.ROW
                manager.alignItems = AlignItems.STRETCH
                manager.justifyContent = JustifyContent.FLEX_START
                manager.maxLine = 1
                // Spacing between tag chips
                val itemDecoration = object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State,
                    ) {
                        // Every chip, the last one included, gets this right offset.
                        outRect.right = 4.dp.toInt()
                    }
                }
                // Decorations accumulate on a RecyclerView, so one is added only on the first bind
                // of this view. Without the check, a row bound three times would space chips by
                // 12.dp instead of 4.dp.
                if (tagListView.itemDecorationCount == 0) {
                    tagListView.addItemDecoration(itemDecoration)
                }
                tagListView.adapter = tagAdapter
                tagListView.layoutManager = manager
                tagListView.setVisibility(if (data.tagList.isNullOrEmpty()) View.GONE else View.VISIBLE)

                val bookStateView = getView<TextView>(R.id.bookStateView)
                // These are read before this view's badge is changed, so the values are the
                // layout's own.
                if (defaultStateTextColors == null) {
                    defaultStateTextColors = bookStateView.textColors
                    defaultStateBackground = bookStateView.background?.constantState
                }
                // For example, text "Hot" with bgColor "#FF0000" and an empty textColor gets a
                // drawable built from the parsed red, and the default text colors.
                if (data.cornerMark.text.isNullOrEmpty()) {
                    bookStateView.setVisibility(View.GONE)
                } else {
                    bookStateView.setVisibility(View.VISIBLE)
                    bookStateView.text = data.cornerMark.text
                    if (!data.cornerMark.bgColor.isNullOrEmpty()) {
                        bookStateView.background = ImageUtil.createRadiusDrawable(
                            Color.parseColor(data.cornerMark.bgColor), 4.dp
                        )
                    } else {
                        // newDrawable gives this view its own drawable from the shared state
                        // instead of one Drawable instance attached to several rows.
                        bookStateView.background = defaultStateBackground?.newDrawable()
                    }
                    if (!data.cornerMark.textColor.isNullOrEmpty()) {
                        bookStateView.setTextColor(Color.parseColor(data.cornerMark.textColor))
                    } else {
                        defaultStateTextColors?.let { bookStateView.setTextColor(it) }
                    }
                }
            }
        }
    }

    fun convertTitleItem(
        helper: BaseViewHolder,
        item: SearchResultAdapterItem,
    ) {
        with(helper) {
            val iconView = getView<ImageView>(R.id.iconView)
            val iconImage = item.iconUrl
            Coil.imageLoader(iconView.context)
                .enqueue(
                    ImageRequest.Builder(iconView.context).data(iconImage).target(iconView).build()
                )
            setText(R.id.titleView, item.title)
        }
    }

    fun convertRecommendList(
        helper: BaseViewHolder,
        item: SearchResultAdapterItem,
    ) {
        try {
            // The cast checks only that data is an ArrayList; the element type is not checked
            // here.
            val data = item.data as ArrayList<SearchRecommendBook>
            val adapter = SearchResultRecommendListAdapter()
            // getItem returns null for a position outside the list, so such clicks are dropped.
            // The list passed on is the same one given to the nested adapter.
            adapter.setOnItemClickListener { _, _, position ->
                adapter.getItem(position)?.let { book ->
                    recommendClickListener?.onRecommendBookClick(position, book, data)
                }
            }
            with(helper) {
                val bookListView = getView<RecyclerView>(R.id.bookListRecyclerView)
                bookListView.adapter = adapter
                bookListView.layoutManager =
                    LinearLayoutManager(bookListView.context, RecyclerView.HORIZONTAL, false)
                // Because a fresh nested adapter is built on every bind, its click handler always
                // refers to this item's list.
                adapter.setNewData(data)
            }
        } catch (e: Exception) {
            // Data of an unexpected shape leaves the row empty
        }
    }

    /**
     * Setter-style method for callers that prefer it; it writes the same field.
     */
    public fun setRecommendClickListener(recommendClickListener: OnRecommendClickListener?) {
        this.recommendClickListener = recommendClickListener
    }
}
