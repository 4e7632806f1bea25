/*
 * Builds the book detail page as one multi-type RecyclerView adapter in which each row is a
 * section: reader comments, a comment area, two recommendation layouts, other books by the author,
 * and a first-chapter preview. The init block maps each view type to a layout, and convert sends
 * each row to a bind method. Each bind method fills that row's own nested adapter and passes
 * clicks to OnBookDetailActionListener. Two fields are shared by all rows: bookDetailInfo and
 * chapterContent. setBookDetailInfo sets the book and clears the chapter text, and
 * updateChapterContent later stores the text and rebinds the preview rows. The public update
 * methods take a holder and change its nested list in place.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.model.BookDetailFirstChapter
import com.tormelin.ereader.model.BookDetailInfo
import com.tormelin.ereader.model.BookDetailListCell
import com.tormelin.ereader.model.BookDetailRecommend
import com.tormelin.ereader.model.BookDetailTypeAdapterItem
import com.tormelin.ereader.model.Comment
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.zhpan.bannerview.indicator.DrawableIndicator
import kotlin.jvm.internal.Ref
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Rows are BookDetailTypeAdapterItem objects. Each row's item.data holds the header, comment,
 * recommendation, author and first-chapter data that the bind methods read. lifecycleOwner is
 * passed only to the exposure helper.
 */
class BookDetailAdapter(val lifecycleOwner: LifecycleOwner) :
    BaseMultiItemQuickAdapter<BookDetailTypeAdapterItem, BaseViewHolder>(null) {
    /**
     * Gets every click event from the rows. While it is null, clicks still run their tracking
     * calls but nothing else happens.
     */
    var listener: OnBookDetailActionListener? = null
    /**
     * Stays null until setBookDetailInfo is called. While it is null, the comment buttons, the
     * author "see all" button and the chapter preview do nothing or hide themselves.
     */
    private var bookDetailInfo: BookDetailInfo? = null

    // 首章内容
    private var chapterContent: String = ""
    private val commentPreviewCount = 3 // 首屏评论显示条数
    private val collapsedLineCount = 12 // 内容最大显示行数

    /**
     * View type 0 gets a layout, but convert has no branch for it, so those rows are inflated and
     * left unbound.
     */
    init {
        addItemType(
            0,
            R.layout.bookstore_item_type_unknown
        )
        //  读者评价
        addItemType(
            3,
            R.layout.book_detail_comment_area
        )
        // 书评区
        addItemType(
            4,
            R.layout.book_detail_comment_area
        )
        // 书籍详情推荐书列表-样式A
        addItemType(
            5,
            R.layout.book_detail_style_a_recommend_area
        )

        // 书籍详情推荐书列表-样式B
        addItemType(
            6,
            R.layout.book_detail_style_b_recommend_area
        )

        // 作家作品
        addItemType(
            7,
            R.layout.book_detail_author_other_books_area
        )

        // 章节预览
        addItemType(
            8,
            R.layout.book_detail_chapter_preview_area
        )
    }


    /**
     * Types 3 and 4 share one layout and one binder. bindComments tells them apart through
     * data.header.itemType rather than the holder's view type.
     */
    public override fun convert(helper: BaseViewHolder, item: BookDetailTypeAdapterItem) {
        when (helper.itemViewType) {
            3,
            4 -> bindComments(helper, item.data)
            5 -> bindRecommendStyleA(
                helper,
                item.data
            )

            6 -> bindRecommendStyleB(
                helper,
                item.data
            )

            7 -> {
                bindAuthorBooks(helper, item.data)
            }

            8 -> {
                bindFirstChapter(helper, item.data)
            }
        }
    }

    /**
     * Shows the recommended books as pages of a ViewPager2, with a drawable indicator below them.
     * An exposure helper reports which pages are seen.
     */
    private fun bindRecommendStyleA(
        helper: BaseViewHolder,
        data: BookDetailListCell
    ) {
        val recommendList = data.recommendBooks

        val adapter = BookDetailRecommendStyleAAdapter().apply {
            setOnItemClickListener(object : BookDetailRecommendStyleAAdapter.BookstoreItemClickListener {
                override fun onItemClick(
                    recommendAdapter: BookDetailRecommendStyleAAdapter,
                    view: View,
                    position: Int,
                    recommendItem: BookDetailRecommend
                ) {
                    // Every book in the pager adapter goes into this list, not just the clicked
                    // one. The listener therefore gets the full list plus the clicked index, which
                    // it can use to step through the books.
                    val list = arrayListOf<BookDetailBannerItem>().apply {
                        recommendAdapter.getData().forEach { recommendBookItem ->
                            this.add(
                                BookDetailBannerItem(
                                    bookId = recommendBookItem.bookId,
                                    bookCoverUrl = recommendBookItem.imgUrl,
                                    cornerMark = recommendBookItem.cornerMark,
                                    sendId = recommendBookItem.sendId
                                )
                            )
                        }
                    }
                    this@BookDetailAdapter.listener?.onRecommendClick(recommendItem.link, list, position)
                }
            })
        }

        val bookListView = helper.getView<ViewPager2>(R.id.bookListView).apply {
            this.adapter = adapter
            // Keeps one page on each side built in advance, so swiping to a neighbouring cover
            // does not wait for a bind.
            this.offscreenPageLimit = 1
        }
        // The data is set after the adapter is attached to the pager, so the pager and the
        // indicator set up just after it see the final page count.
        adapter.setData(recommendList)
        val bookListIndicatorView = helper.getView<DrawableIndicator>(R.id.bookListIndicatorView)
            .apply {
                setIndicatorDrawable(
                    R.drawable.bookstore_item_type_a11_indicator_normal,
                    R.drawable.bookstore_item_type_a11_indicator_selected
                )
                setIndicatorGap(getDp(6))
                setupWithViewPager(bookListView)
            }

        // The indicator appears only when there is more than one page. With zero or one book it is
        // hidden.
        if (adapter.itemCount > 1) {
            bookListIndicatorView.visible()
        } else {
            bookListIndicatorView.gone()
        }

        // ViewPager2 keeps its pages in an inner RecyclerView as its first child. The exposure
        // helper needs that RecyclerView, not the pager.
        val recyclerView = bookListView.children.first() as RecyclerView

        // 书籍详情页推荐书籍曝光
        RecyclerViewExposureSimpleHelper(
            itemRecyclerView = recyclerView,
            scrollOrientation = RecyclerView.VERTICAL,
            listener = object : RecyclerViewExposureSimpleHelper.ExposureListener {
                // Turns visible page positions into the books' tracking position strings.
                override fun onExposure(exposedPositions: ArrayList<Int>) {
                    val trackExposureList = arrayListOf<String>()
                    exposedPositions.forEach {
                        // A position that no longer matches a book is skipped, not sent.
                        val item = adapter.getData().getOrNull(it) ?: return@forEach
                        trackExposureList.add(item.cdTrackPosition)
                    }

                    // No report is sent when every exposed position was skipped.
                    if (trackExposureList.isNotEmpty()) {
                        SensorsDataHelper.reportCDExposure(60100019L, trackExposureList)
                    }
                }
            },
            lifecycleOwner = lifecycleOwner
        )
    }

    /**
     * Shows the recommended books in a four-column grid, with a refresh button that asks for
     * another set of books.
     */
    private fun bindRecommendStyleB(
        helper: BaseViewHolder,
        data: BookDetailListCell
    ) {
        helper.getView<TextView>(R.id.refreshBtn).apply {
            setOnClickListener {
                // The holder position, the header id and the current skipBooks go to the listener.
                // refreshRecommendB later takes the same holder position as its section and the
                // new skip value.
                listener?.run {
                    this.onRecommendSkipClick(
                        helper.position,
                        data.header.id,
                        data.header.skipBooks
                    )
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(it)

            }
        }

        val adapter = BookDetailRecommendStyleBAdapter().apply recommendAdapter@{
            setOnItemClickListener { _, _, position ->
                val item = getItem(position) ?: return@setOnItemClickListener
                listener?.let {
                    val list = arrayListOf<BookDetailBannerItem>().apply {
                        this@recommendAdapter.data.forEach { recommendBookItem ->
                            this.add(
                                BookDetailBannerItem(
                                    bookId = recommendBookItem.bookId,
                                    bookCoverUrl = recommendBookItem.imgUrl,
                                    cornerMark = recommendBookItem.cornerMark,
                                    sendId = recommendBookItem.sendId
                                )
                            )
                        }
                    }

                    listener?.onRecommendClick(item.link, list, position)
                }

            }
        }

        val bookListRecyclerView = helper.getView<RecyclerView>(R.id.bookListRecyclerView).apply {
            this.adapter = adapter
            this.layoutManager = GridLayoutManager(this.context, 4, RecyclerView.VERTICAL, false)
            // This method runs again on every bind and on every refreshRecommendB. Without this
            // check, each run would add another decoration and the offsets would pile up.
            if (itemDecorationCount < 1) {
                addItemDecoration(
                    GridSpaceDecoration(
                        spanCount = 4,
                        itemWidth = AutoSizeUtils.dp2px(mContext, 73f),
                        sideMargin = AutoSizeUtils.dp2px(mContext, 46f)
                    )
                )
            }
        }
        // setNewData replaces the grid's list with the cell's recommendBooks on every bind.
        adapter.setNewData(data.recommendBooks)

    }


    /**
     * Spreads a fixed number of fixed-width items across the screen width by giving each column a
     * left offset that grows with its column index.
     */
    inner class GridSpaceDecoration(
        val spanCount: Int, // 每行依次最多存在书籍数
        val itemWidth: Int, // 单个item宽度
        val sideMargin: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // With fewer than two columns there is no gap to share out, and spanCount - 1 below
            // would be zero.
            if (spanCount < 2) return
            // This is the column index. For example, adapter position 6 with 4 columns gives
            // column 2.
            val childPosition = parent.getChildAdapterPosition(view) % spanCount

            val screenWidth = DisplayUtil.getScreenWidth(view.context) // 总宽度
            val shouldUsedSpace = screenWidth - itemWidth * spanCount - sideMargin // 可用的空余
            val eachUsedSpace = shouldUsedSpace / (spanCount - 1) // 每个间隔用的间隔
            val eachRemainSpace = shouldUsedSpace / spanCount // 每个间隔的间隔

            // Worked example with integer division: screen 1080, item 200, 4 columns, side margin
            // 120. The spare space is 1080 - 800 - 120 = 160. eachUsedSpace is 160/3 = 53 and
            // eachRemainSpace is 160/4 = 40. Column 2 therefore gets left = (53 - 40) * 2 = 26,
            // and column 0 gets 0.
            outRect.left = (eachUsedSpace - eachRemainSpace) * childPosition
        }
    }

    /**
     * Binds a comment section. Type 3 uses CommentListAdapter in a vertical list, and any other
     * type uses BookDetailCommentListAdapter in a horizontal list. Both show at most
     * commentPreviewCount comments, plus a count label and buttons to write a comment and view all
     * comments.
     */
    private fun bindComments(helper: BaseViewHolder, data: BookDetailListCell) {
        val clickListener = View.OnClickListener {
            when (it.id) {
                R.id.writeBookCommentView -> {
                    // Without book info, the click is tracked and the method returns. The early
                    // return skips the shared tracking call at the end, so the click is tracked
                    // only once either way.
                    bookDetailInfo ?: run {
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        return@OnClickListener
                    }
                    // Only the write-comment button sends this extra click report. View-all does
                    // not.
                    SensorsDataHelper.reportCDClickPosition(60030000L)
                    listener?.onWriteCommentClick(bookDetailInfo!!.bookId)
                }
                R.id.viewAllCommentView -> {
                    bookDetailInfo ?: run {
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        return@OnClickListener
                    }
                    listener?.onViewAllCommentsClick((bookDetailInfo!!.bookId))
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        val commentList = data.bookDetailComment.commentList
        val commentCount = data.bookDetailComment.count
        val adapter = if (data.header.itemType == 3) {
            CommentListAdapter()
        } else{
            BookDetailCommentListAdapter()
        }

        val commentCountView = helper.getView<TextView>(R.id.commentCountView)
        val writeBookCommentView = helper.getView<TextView>(R.id.writeBookCommentView)
        val commentRecyclerView = helper.getView<RecyclerView>(R.id.commentRecyclerView)

        writeBookCommentView.setOnClickListener(clickListener)

        val viewAllCommentView = helper.getView<TextView>(R.id.viewAllCommentView).apply {
            setOnClickListener(clickListener)
        }

        // The empty view is inflated against the RecyclerView's parent so it gets layout params,
        // but it is not attached there. The adapter owns it from here on.
        val emptyView = LayoutInflater.from(mContext)
            .inflate(R.layout.comment_list_empty_view, commentRecyclerView.parent as ViewGroup, false)

        adapter.setEmptyView(emptyView)
        // The empty view is still allowed to show when the adapter has a header.
        adapter.setHeaderAndEmpty(true)
        // The empty view stays hidden while the adapter, listeners and layout manager are set up,
        // and is shown again further down.
        adapter.emptyView.visibility = View.GONE

        adapter.setOnItemClickListener { _, _, position ->
            bookDetailInfo ?: return@setOnItemClickListener
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            // The listener gets the book id and the clicked comment's commentId.
            listener?.onBookDetailClick(bookDetailInfo!!.bookId, item.commentId)
        }

        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.dislikeView -> {
                    val item = adapter.getItem(position) as? Comment ?: return@setOnItemChildClickListener
                    // The outer holder position goes out as the section and the inner index as
                    // commentPosition. removeComment and updateCommentSupport later use this pair
                    // to find the same comment again.
                    listener?.onCommentDislikeClick(helper.position, item, position)
                }
                R.id.supportCountView -> {
                    val item = adapter.getItem(position) as? Comment ?: return@setOnItemChildClickListener
                    listener?.onCommentSupportClick(helper.position, item, position)
                }
            }
        }

        commentRecyclerView.adapter = adapter
        commentRecyclerView.layoutManager = LinearLayoutManager(mContext, if (data.header.itemType == 3) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, false)
        commentCountView.text = AppBizUtils.getFormattedString(mContext, R.string.comment_count_placeholder, commentCount.toString())
        adapter.emptyView.visibility = View.VISIBLE

        // Example: with 5 loaded comments, only indices 0 to 2 are shown. subList is a view over
        // the cell's own list, not a copy.
        if (commentList.size > commentPreviewCount) {
            val limitedComments = commentList.subList(0, commentPreviewCount)
            adapter.setNewData(limitedComments)
        } else {
            adapter.setNewData(commentList)
        }

        // This check uses the total count, not the loaded list size. A count of 10 with 3 loaded
        // comments still shows "view all", and a count of 3 hides it.
        if (commentCount > commentPreviewCount) {
            viewAllCommentView.visibility = View.VISIBLE
        } else {
            viewAllCommentView.visibility = View.GONE
        }
    }

    /**
     * Binds the author's other books, a "see all" button that opens the author page, and a count
     * label.
     */
    private fun bindAuthorBooks(helper: BaseViewHolder, data: BookDetailListCell) {
        val books = data.authorBooks

        helper.getView<TextView>(R.id.seeAllBtn).apply {
            setOnClickListener {
                // The author click goes out only when book info has been set. The click is tracked
                // either way.
                bookDetailInfo?.run {
                    listener?.onAuthorClick(bookDetailInfo!!.bookId, books.authorId)
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        val countView = helper.getView<TextView>(R.id.bookCountView)
        // A count of 0 hides the label. Any other count is shown in parentheses, for example
        // "(12)".
        if (books.bookCount != 0) {
            val wrapper = "(" + books.bookCount + ")"
            countView.text = wrapper
            countView.visible()
        } else {
            countView.gone()
        }

        val adapter = AuthorBookAdapter().apply authorAdapter@{
            setOnItemClickListener { _, _, position ->
                val item = getItem(position) ?: return@setOnItemClickListener
                // Same full-list handoff as the recommendation rows, except that author books
                // supply coverUrl instead of imgUrl.
                val list = arrayListOf<BookDetailBannerItem>().apply {
                    this@authorAdapter.data.forEach { recommendBookItem ->
                        this.add(
                            BookDetailBannerItem(
                                bookId = recommendBookItem.bookId,
                                bookCoverUrl = recommendBookItem.coverUrl,
                                cornerMark = recommendBookItem.cornerMark,
                                sendId = recommendBookItem.sendId
                            )
                        )
                    }
                }
                listener?.onRecommendClick(item.link, list, position)
            }
        }
        helper.getView<RecyclerView>(R.id.bookListRecyclerView).adapter = adapter
        adapter.setNewData(books.bookList)
    }

    /**
     * Binds the first-chapter preview. The title has its prefix removed. The body starts collapsed
     * behind a mask, and a button first expands it and then opens the reader.
     */
    private fun bindFirstChapter(helper: BaseViewHolder, data: BookDetailListCell) {
        val firstChapter = data.firstChapter

        // A mutable flag held by both the button's click handler and the pre-draw listener of this
        // bind. A new flag set to false is made on every bind, so a rebind starts collapsed.
        val isExpanded = Ref.BooleanRef().apply { element = false }

        // With no book id, the item view's tag is an empty string. Otherwise the tag is the string
        // form of a map with the position code and the book id.
        val bookId = bookDetailInfo?.bookId
        if (bookId.isNullOrBlank()) {
            helper.itemView.setTag(R.id.view_tag_book_detail_index_item, "")
        } else {
            helper.itemView.setTag(
                R.id.view_tag_book_detail_index_item,
                hashMapOf<String, Any>(
                    "position" to 60100015L,
                    "bookid" to bookDetailInfo!!.bookId
                ).toString()
            )
        }

        val chapterNameView = helper.getView<TextView>(R.id.chapterNameView)
        val chapterContentView = helper.getView<TextView>(R.id.chapterContentView)
        val chapterContentMaskView = helper.getView<View>(R.id.chapterContentMaskView)

        // The down arrow is reset on every bind, because onExpandChapterClick changes it to a
        // right arrow when the text expands.
        val continueBtn = helper.getView<TextView>(R.id.continueBtn).apply {
            setCompoundDrawablesWithIntrinsicBounds(
                0, 0,
                R.drawable.book_detail_continue_btn_suffix_down_icon,
                0
            )
            setOnClickListener {
                this@BookDetailAdapter.onExpandChapterClick(
                    isExpanded,
                    chapterContentView,
                    this,
                    chapterContentMaskView,
                    firstChapter,
                    it
                )
            }
        }

        // 前五个字符以空格结尾时视为序号前缀，去掉后显示
        val firstChapterName = firstChapter.firstChapterName
        // Example: "0001 Opening" has a space at index 4 and more than five characters, so it
        // shows as "Opening". "Prologue" has no space there and is only trimmed.
        chapterNameView.text = (if (firstChapterName.length > 5 && firstChapterName.substring(0, 5)[4] == ' ') {
            firstChapterName.substring(5)
        } else {
            firstChapterName
        }).trim()

        // Without book info the title still shows, but the body, button and mask are hidden, and
        // no chapter request is made.
        if (bookDetailInfo == null) {
            chapterContentView.gone()
            continueBtn.gone()
            chapterContentMaskView.gone()
            return
        }

        chapterContent.takeIf { it.isNotBlank() }?.let { content ->
            continueBtn.visible()
            chapterContentView.visible()
            chapterContentView.text = content

            // lineCount is known only after layout, so the collapse decision waits for the first
            // pre-draw.
            chapterContentView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The listener removes itself first, so it runs once per bind and does not
                    // fire again after its own padding and maxLines changes.
                    chapterContentView.viewTreeObserver.removeOnPreDrawListener(this)
                    // The text shows in full only when it is longer than collapsedLineCount lines
                    // and the flag is set. Short text, or text that is not expanded, is held to
                    // collapsedLineCount lines with the mask shown.
                    if (chapterContentView.lineCount > collapsedLineCount && isExpanded.element) {
                        chapterContentView.apply {
                            setPadding(paddingLeft, paddingTop, paddingRight, AutoSizeUtils.dp2px(mContext, 53f))
                            maxLines = Int.MAX_VALUE
                        }
                        continueBtn.text = mContext.getString(R.string.book_detail_read_the_next_chapter)
                        chapterContentMaskView.gone()
                    } else {
                        chapterContentView.apply {
                            setPadding(paddingLeft, paddingTop, paddingRight, 0)
                            maxLines = collapsedLineCount
                        }
                        continueBtn.text = mContext.getString(R.string.book_detail_continue_read_chapter)
                        chapterContentMaskView.visible()
                    }
                    // Returning false cancels this frame, so the view is drawn next with the new
                    // maxLines and padding rather than with the old state.
                    return false
                }
            })
        } ?: run {
            chapterContentView.gone()
            continueBtn.gone()
            chapterContentMaskView.gone()
            listener?.apply {
                this.onChapterClick(
                    bookDetailInfo!!.bookId,
                    firstChapter.firstChapterUrl
                )
            }
        }

    }

    /**
     * A two-step button. The first click expands the preview and turns the arrow to point right.
     * The second click asks the listener to open startReadLink.
     */
    private fun onExpandChapterClick(
        isExpanded: Ref.BooleanRef,
        chapterContentView: TextView,
        btnView: TextView,
        maskView: View,
        firstChapter: BookDetailFirstChapter,
        view: View
    ) {
        // Only the first click, on a collapsed preview, sends this expand report with its own
        // position code.
        if (!isExpanded.element) {
            bookDetailInfo?.let {
                SensorsDataHelper.reportCDClick(
                    hashMapOf<String, Any>(
                        "position" to 60100016L,
                        "bookid" to bookDetailInfo!!.bookId
                    )
                )
            }
            isExpanded.element = true

            chapterContentView.apply {
                maxLines = Int.MAX_VALUE
                // The 53dp bottom padding matches the expanded branch in the pre-draw listener, so
                // both routes leave the expanded text with the same spacing.
                setPadding(paddingLeft, paddingTop, paddingRight, AutoSizeUtils.dp2px(mContext, 53f))
            }

            btnView.text = mContext.getString(R.string.book_detail_read_the_next_chapter)
            maskView.gone()
            btnView.setCompoundDrawablesWithIntrinsicBounds(
                0, 0,
                R.drawable.book_detail_continue_btn_suffix_right_icon,
                0
            )
        } else {
            // When the link is null or blank, the second click does nothing but track itself.
            firstChapter.startReadLink.takeIf { !it.isNullOrBlank() }?.let {
                bookDetailInfo?.let {
                    SensorsDataHelper.reportCDClick(
                        hashMapOf<String, Any>(
                            "position" to 60100017L,
                            "bookid" to bookDetailInfo!!.bookId
                        )
                    )
                }

                listener?.onChapterReadClick(it)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Stores chapter text for the current book and redraws every first-chapter row.
     */
    fun updateChapterContent(bookId: String, content: String) {
        // Blank input, or a book id that differs from the current book, is dropped. Text that
        // arrives after the book has changed is never shown.
        if (bookId.isBlank() || content.isBlank() || bookId != bookDetailInfo?.bookId) return
        this.chapterContent = content

        repeat(this.data.size) { position ->
            val item = this.data.getOrNull(position) ?: return@repeat
            if (item.data.header.itemType == 8) {
                // data indices do not count header views. Adding headerLayoutCount turns index 0
                // with one header into adapter position 1.
                notifyItemChanged(headerLayoutCount + position)
            }
        }
    }

    /**
     * Removes one comment from a comment row's nested list and lowers the row's shown count.
     */
    fun removeComment(
        helper: BaseViewHolder,
        section: Int,
        commentId: String,
        position: Int
    ) {
        if (helper.itemViewType != 3 &&
            helper.itemViewType != 4
        ) return

        // The holder must be a type 3 or type 4 row, whose comment list sits under this id.
        val commentRecyclerView = helper.getView<RecyclerView>(R.id.commentRecyclerView) ?: return
        val adapter = (commentRecyclerView.adapter as? BaseQuickAdapter<Comment, *>) ?: return

        // The index must fit inside the nested list, which holds at most commentPreviewCount
        // comments.
        if (position < adapter.data.size) {
            val comment = adapter.data.getOrNull(position) ?: return
            // section is an adapter position. Taking away headerLayoutCount gives the index into
            // data.
            val item = getItem(section - headerLayoutCount)
            val cell = item?.data

            cell?.bookDetailComment?.let { bookDetailComment ->
                if (comment.commentId == commentId) {
                    adapter.remove(position)
                    // The model count is lowered as well as the label, so a later bind shows the
                    // new total and decides the "view all" button from it.
                    bookDetailComment.count -= 1
                    val commentCountView = helper.getView<TextView>(R.id.commentCountView)
                    commentCountView.text = AppBizUtils.getFormattedString(
                        mContext,
                        R.string.comment_count_placeholder,
                        bookDetailComment.count.toString()
                    )
                }
            }
        }
    }


    /**
     * Clears chapterContent, so a new book never shows the last book's chapter text. Until
     * updateChapterContent runs, the preview takes the request branch.
     */
    fun setBookDetailInfo(bookDetailInfo: BookDetailInfo) {
        this.bookDetailInfo = bookDetailInfo
        chapterContent = ""
    }

    /**
     * Carries the clicks from every row of this adapter to the screen that owns it.
     */
    interface OnBookDetailActionListener {
        fun onWriteCommentClick(bookId: String)
        fun onRecommendClick(
            link: String,
            recommendBooks: java.util.ArrayList<BookDetailBannerItem>,
            position: Int
        )

        fun onChapterClick(bookId: String, url: String)
        fun onBookDetailClick(bookId: String, feedId: String)
        fun onAuthorClick(bookId: String, authorId: String)
        fun onCommentDislikeClick(
            section: Int,
            commentItem: Comment,
            commentPosition: Int
        )

        fun onCommentSupportClick(
            section: Int,
            commentItem: Comment,
            commentPosition: Int
        )

        fun onRecommendSkipClick(
            section: Int,
            id: Int,
            currentSkipBook: Int
        )

        fun onViewAllCommentsClick(bookId: String)
        fun onChapterReadClick(chapterUrl: String)

    }

    /**
     * Replaces a type 6 row's books in place and rebinds that holder straight away, without
     * notifying the outer adapter. An empty result is ignored, so the current books stay on
     * screen.
     */
    fun refreshRecommendB(
        helper: BaseViewHolder,
        section: Int,
        it: java.util.ArrayList<BookDetailRecommend>,
        currentSkipBook: Int
    ) {
        if (it.isEmpty()) return
        if (helper.itemViewType == 6) {
            val item = data.getOrNull(section - headerLayoutCount) ?: return
            // The new skip value is stored in the header, and the next refresh click sends it
            // through onRecommendSkipClick.
            item.data.header.skipBooks = currentSkipBook
            item.data.recommendBooks.clear()
            item.data.recommendBooks.addAll(it)
            bindRecommendStyleB(helper, item.data)
        }

    }

    /**
     * Changes one comment's support state and count in a comment row's nested list, then redraws
     * only that comment.
     */
    fun updateCommentSupport(
        helper: BaseViewHolder,
        hasSupport: Boolean,
        commentId: String,
        cmtPosition: Int) {
        if (helper.itemViewType != 3 &&
            helper.itemViewType != 4) {
            return
        }
        val commentRecyclerView = helper.getView<RecyclerView>(R.id.commentRecyclerView)
        val adapter = commentRecyclerView.adapter as? BaseQuickAdapter<Comment, *> ?: return

        val comment = (adapter.data.getOrNull(cmtPosition) as? Comment) ?: return
        // If the comment at that index is no longer the expected comment, nothing changes.
        if (comment.commentId != commentId) return

        if (hasSupport) {
            comment.supportCount += 1
        } else {
            // Withdrawing support lowers the count only while it is above 0, so this method never
            // takes a count below 0.
            if (comment.supportCount > 0) comment.supportCount -= 1
        }

        comment.hasSupport = hasSupport
        // Only the nested item is redrawn. The outer row is not rebound.
        adapter.notifyItemChanged(cmtPosition)
    }

}
