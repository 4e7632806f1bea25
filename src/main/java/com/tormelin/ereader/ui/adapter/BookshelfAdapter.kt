/*
 * Binds the bookshelf grid, which mixes three row types: book cells, an "add" cell and native ad
 * cells. BaseMultiItemQuickAdapter picks each item's layout from its item type, using the map
 * built in init. The "add" layout needs no binding, so convert leaves it as inflated. Changing
 * editMode or showCloseAd rebinds every row, and those flags decide whether the delete and
 * close-ad controls appear. The DraggableController is given each holder on every bind, which is
 * what lets rows be dragged.
 */
package com.tormelin.ereader.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.DraggableController
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.BookshelfAdapterItem
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.ui.bookshelf.BookshelfItemAdmobAdTemplateView
import com.tormelin.ereader3.en.R
import com.google.android.gms.ads.nativead.NativeAd

/**
 * 书架 adapter
 */
class BookshelfAdapter(data: ArrayList<BookshelfAdapterItem>? = null) :
    BaseMultiItemQuickAdapter<BookshelfAdapterItem, BaseViewHolder>(data) {

    companion object {
        const val VIEW_TYPE_BOOK = 1
        const val VIEW_TYPE_ADD = 2
        const val VIEW_TYPE_ADMOB_AD = 3
    }

    /**
     * 是否显示广告关闭按钮
     */
    var showCloseAd: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    /**
     * 是否处于编辑模式
     */
    var editMode: Boolean = false
        set(value) {
            // Unlike showCloseAd, this setter redraws the list even when the value is unchanged.
            field = value
            notifyDataSetChanged()
        }

    val draggableController = DraggableController(this)

    init {
        addItemType(VIEW_TYPE_BOOK, R.layout.bookshelf_item)
        addItemType(VIEW_TYPE_ADD, R.layout.bookshelf_item_add)
        addItemType(VIEW_TYPE_ADMOB_AD, R.layout.bookshelf_item_admob_ad)
    }

    override fun convert(helper: BaseViewHolder, item: BookshelfAdapterItem) {
        // Runs for every row type, so ad and add cells get the same drag setup as book cells.
        draggableController.initView(helper)
        when (helper.itemViewType) {
            VIEW_TYPE_BOOK -> {
                convertBook(helper, item)
            }
            VIEW_TYPE_ADMOB_AD -> {
                convertAd(helper, item)
            }
        }
    }

    fun convertAd(helper: BaseViewHolder, item: BookshelfAdapterItem) {
        // An ad row whose data is not a NativeAd is left unbound instead of failing the cast.
        if (item.data !is NativeAd) {
            return
        }

        // 设置事件监听
        helper.addOnClickListener(R.id.closeAdBtn)
        val headline = (item.data as NativeAd).headline
        try {
            // The two leading spaces give the icon room. The span covers only index 0, so for a
            // headline "Foo" the text is "  Foo": the icon replaces the first space and the second
            // space separates it from the words.
            val imageSpan = SpannableString("  $headline")
            val drawable = mContext.resources.getDrawable(R.drawable.bookshelf_native_ad_icon)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            imageSpan.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_CENTER), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            helper.setText(R.id.adNameView, imageSpan)
        } catch (e: Exception) {
            // If loading the drawable or building the span throws, the plain headline is shown
            // without the icon.
            helper.setText(R.id.adNameView, headline)
        }
        // In this library, setGone with true makes the view visible and false hides it, so the
        // close button only appears while showCloseAd is true.
        helper.setGone(R.id.closeAdBtn, showCloseAd)
        val aditemView = helper.getView<BookshelfItemAdmobAdTemplateView>(R.id.admobAdTemplateView)
        aditemView.setNativeAd(item.data as NativeAd)
    }

    fun convertBook(helper: BaseViewHolder, item: BookshelfAdapterItem) {
        if (item.data !is BookshelfBook) {
            return
        }
        val book = item.data as BookshelfBook
        val ivCover = helper.getView<ImageView>(R.id.bookCoverView)
        val imgUrl = book.coverUrl
        // Coil loads the cover asynchronously. It shows the default cover while loading, on
        // failure, and when coverUrl is null.
        val imageLoader = Coil.imageLoader(ivCover.context)
        val request = ImageRequest.Builder(ivCover.context)
            .data(imgUrl)
            .target(ivCover)
            .apply {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }
            .build()
        imageLoader.enqueue(request)

        helper.setText(R.id.bookNameView, book.bookName)
        // Types 2 and 3 show a badge icon. Any other type hides the badge and clears its drawable,
        // so a recycled cell never keeps an earlier book's badge.
        when (book.type) {
            2 -> {
                helper.setGone(R.id.bookTypeView, true)
                helper.setImageResource(R.id.bookTypeView, R.drawable.bookshelf_limited_free_tip_icon)
            }
            3 -> {
                helper.setGone(R.id.bookTypeView, true)
                helper.setImageResource(R.id.bookTypeView, R.drawable.bookshelf_recommend_tip_icon)
            }
            else -> {
                helper.setGone(R.id.bookTypeView, false)
                helper.setImageDrawable(R.id.bookTypeView, null)
            }
        }
        // Progress only appears once a chapter has been read. For example, readLastChapter 5 and
        // totalChapterNum 120 display "5/120".
        if ((book.readLastChapter) > 0) {
            helper.setGone(R.id.chapterProgressView, true)
            helper.setText(R.id.chapterProgressView, "${book.readLastChapter}/${book.totalChapterNum}")
        } else {
            helper.setGone(R.id.chapterProgressView, false)
            helper.setText(R.id.chapterProgressView, "")
        }

        // setVisible switches between VISIBLE and INVISIBLE, so the delete area keeps its space
        // even when hidden.
        if (editMode && isDeletable(book)) {
            helper.setVisible(R.id.deleteContainer, true)
        } else {
            helper.setVisible(R.id.deleteContainer, false)
        }
        // Registered on every bind. Taps reach the adapter's child-click listener, which handles
        // the delete.
        helper.addOnClickListener(R.id.deleteBtn)

        val bookStateView = helper.getView<TextView>(R.id.bookStateView)
        // Saves the view's layout-defined text colors the first time this view is bound. A later
        // bind without a corner-mark text color can then restore them after an earlier book set a
        // custom one.
        if (bookStateView.getTag(R.id.bookStateView) == null) {
            bookStateView.setTag(R.id.bookStateView, bookStateView.textColors)
        }
        if (book.cornerMark.text.isNullOrEmpty()) {
            bookStateView.visibility = View.GONE
        } else {
            bookStateView.visibility = View.VISIBLE
            bookStateView.text = book.cornerMark.text
            if (!book.cornerMark.bgColor.isNullOrEmpty()) {
                val radius = getDp(4)
                bookStateView.background = ImageUtil.createRadiusDrawable(Color.parseColor(book.cornerMark.bgColor), radius)
            } else {
                bookStateView.background = null
            }
            if (!book.cornerMark.textColor.isNullOrEmpty()) {
                bookStateView.setTextColor(Color.parseColor(book.cornerMark.textColor))
            } else {
                bookStateView.setTextColor(bookStateView.getTag(R.id.bookStateView) as ColorStateList)
            }
        }
    }

    /**
     * 是否可以删除
     */
    fun isDeletable(book: BookshelfBook): Boolean {
        // Books of type 2, the ones given the limited-free badge, cannot be deleted; every other
        // type can.
        return book.type != 2
    }

}
