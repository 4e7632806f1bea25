/*
 * Shows one author's books as a paged vertical list, with a header row for the author's name, tag,
 * avatar and book count. start() packs the book id, author id and bookstore flag into the intent,
 * and doOnCreated reads them back, builds the views, subscribes to the view model and asks for
 * page pageIndex + 1. Each Success result fills the header once and appends that page's books.
 * Scrolling to the end asks for the next page, and the scroll offset fades the title bar in.
 */
package com.tormelin.ereader.ui.activity

import state.ResourceState
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusWithCustomAdaptActivity
import com.tormelin.ereader.model.AuthorBookListPage
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.ui.adapter.AuthorBookAdapter
import com.tormelin.ereader.viewmodel.AuthorBookListViewModel
import com.tormelin.ereader3.en.R
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 *  Description : 作者书籍列表Activity
 */
class AuthorBookListActivity : BaseBusWithCustomAdaptActivity(), View.OnClickListener {

    companion object {
        /**
         * Returns without opening anything when the context is null or either id is blank, so the
         * activity always starts with both ids.
         */
        fun start(context: Context?, bookId: String, authorId: String, fromBookstore: Boolean) {
            if (null == context || bookId.isBlank() || authorId.isBlank()) {
                return
            }
            val intent = Intent(context, AuthorBookListActivity::class.java)
            intent.putExtra("bookId", bookId)
            intent.putExtra("authorId", authorId)
            intent.putExtra("fromBookstore", fromBookstore)
            context.startActivity(intent)
        }
    }

    private var fromBookstore = false
    /**
     * Counts pages already appended. Requests ask for pageIndex + 1, and only bindAuthorPage
     * advances it on a non-empty page, so a failed page is asked for again with the same number.
     */
    private var pageIndex = 0
    private lateinit var loadingDialog: SimpleProgressDialog
    private lateinit var titleView: TextView
    private lateinit var bookListView: RecyclerView
    private lateinit var bookCountView: TextView
    private lateinit var headView: ImageView
    private lateinit var tagView: TextView
    private lateinit var authorNameView: TextView
    private var authorId = ""
    private var bookId = ""
    /**
     * Scroll distance, 102 dp converted to pixels, over which the title fades from hidden to fully
     * shown.
     */
    private val bannerViewHeight by lazy {
        AutoSizeUtils.dp2px(this@AuthorBookListActivity, 102F)
    }
    private val recyclerViewAdapter by lazy {
        AuthorBookAdapter()
    }

    private val viewModel by lazy {
        getViewModel(AuthorBookListViewModel::class.java)
    }

    override fun getLayoutResId() = R.layout.activity_author_book_list

    override fun initSystemBar() {
        setupCommonSystemBar(Color.parseColor("#f5f5f5"))
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        // Missing extras fall back to an empty string or false.
        bookId = intent?.getStringExtra("bookId") ?: ""
        authorId = intent?.getStringExtra("authorId") ?: ""
        fromBookstore = intent?.getBooleanExtra("fromBookstore", false) ?: false
        // Must run before observeViewModel and the first request, because the observer uses
        // loadingDialog and the adapter's empty view, which are both set up here.
        initViews()
        observeViewModel()
        viewModel.getBookList(
            bookId,
            authorId,
            pageIndex + 1
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.backBtn -> finish()
        }
    }

    private fun initViews() {
        findViewById<ViewGroup>(R.id.backBtn).setOnClickListener(this@AuthorBookListActivity)
        titleView = findViewById(R.id.titleView)
        // The title starts hidden and only the scroll listener below raises its alpha.
        titleView.alpha = 0F
        bookListView = findViewById(R.id.bookListView)
        val headViewLayout =
            layoutInflater.inflate(
                R.layout.author_book_list_head_view,
                bookListView.parent as ViewGroup?,
                false
            )

        authorNameView = headViewLayout.findViewById(R.id.authorNameView)
        headView = headViewLayout.findViewById(R.id.headView)
        tagView = headViewLayout.findViewById(R.id.tagView)
        bookCountView = headViewLayout.findViewById(R.id.bookCountView)

        val emptyView = layoutInflater.inflate(
            R.layout.common_list_empty_view,
            bookListView.parent as ViewGroup?,
            false
        )
        recyclerViewAdapter.setEmptyView(emptyView)
        // The empty view is registered but hidden, so nothing shows as empty before the first
        // result.
        recyclerViewAdapter.emptyView.visibility = View.GONE
        recyclerViewAdapter.addHeaderView(headViewLayout)
        // Every loaded item is copied into a banner list in adapter order, and the clicked
        // position is passed along with it.
        recyclerViewAdapter.setOnItemClickListener { _, _, pos ->
            val list = ArrayList<BookDetailBannerItem>()
            recyclerViewAdapter.data.forEach {
                list.add(
                    BookDetailBannerItem(
                        it.bookId,
                        it.coverUrl,
                        it.cornerMark,
                        it.sendId
                    )
                )
            }
            BookDetailActivity.start(
                this@AuthorBookListActivity,
                list,
                pos,
                fromBookstore
            )
        }
        recyclerViewAdapter.setLoadMoreView(SimpleLoadMoreView())
        // Each load-more trigger asks for the page after the last one appended.
        recyclerViewAdapter.setOnLoadMoreListener(
            {
                viewModel.getBookList(
                    bookId,
                    authorId,
                    pageIndex + 1
                )
            },
            bookListView
        )

        bookListView.let { book ->
            book.layoutManager = LinearLayoutManager(
                this@AuthorBookListActivity,
                RecyclerView.VERTICAL,
                false
            )
            book.adapter = recyclerViewAdapter
            book.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val offset = recyclerView.computeVerticalScrollOffset()
                    // For example, if the banner height were 300 px, an offset of 150 gives alpha
                    // 0.5, and any offset of 300 or more gives 1.
                    if (offset < bannerViewHeight) {
                        titleView.alpha = (offset * 1.0F / bannerViewHeight)
                    } else {
                        titleView.alpha = 1F
                    }
                    super.onScrolled(recyclerView, dx, dy)
                }
            })
        }
        loadingDialog = SimpleProgressDialog(this@AuthorBookListActivity)
        // Shown at the end of setup and dismissed by the first result the observer receives.
        loadingDialog.show()
    }

    private fun observeViewModel() {
        viewModel.bookListResultLiveData.observe(this@AuthorBookListActivity) { res ->
            loadingDialog.dismiss()
            when (res) {
                is ResourceState.Loading -> {
                }
                is ResourceState.Success -> {
                    res.data?.let { bindAuthorPage(it) }
                }
                is ResourceState.ErrorState -> {
                    recyclerViewAdapter.emptyView.visibility = View.VISIBLE
                    // Marks the load-more footer as failed so the user can retry; pageIndex is
                    // unchanged, so the same page is asked for again.
                    recyclerViewAdapter.loadMoreFail()
                }
            }
        }
    }

    private fun bindAuthorPage(authorBookListPage: AuthorBookListPage) {
        recyclerViewAdapter.emptyView.visibility = View.VISIBLE
        // The header is filled only while the title is still blank, which in practice means on the
        // first successful page. If the author name comes back blank, the header is rewritten on
        // each later page.
        if (titleView.text.isNullOrBlank()) {
            titleView.text = authorBookListPage.authorInfo.authorName
            // Wraps the record count in parentheses, e.g. 12 gives "(12)".
            bookCountView.text = "(${authorBookListPage.pagination.recordNum})"
            authorNameView.text = authorBookListPage.authorInfo.authorName
            tagView.text = authorBookListPage.authorInfo.authorTag
            // Coil shows the default head image while loading, on failure and when the URL is
            // null.
            headView.load(authorBookListPage.authorInfo.authorHeadImgUrl) {
                placeholder(R.drawable.default_user_head)
                error(R.drawable.default_user_head)
                fallback(R.drawable.default_user_head)
            }
        }
        val bookList = authorBookListPage.bookList
        // A null or empty page stops paging and leaves pageIndex as it is.
        if (bookList.isNullOrEmpty()) {
            recyclerViewAdapter.setEnableLoadMore(false)
        } else {
            pageIndex += 1
            recyclerViewAdapter.addData(bookList)
            // A page with fewer than 5 books is treated as the last one, e.g. 3 books turns
            // load-more off, while 5 or more keeps it on.
            if (bookList.size < 5) {
                recyclerViewAdapter.setEnableLoadMore(false)
            } else {
                recyclerViewAdapter.setEnableLoadMore(true)
            }
            // Resets the footer so the next scroll to the end can trigger another request.
            recyclerViewAdapter.loadMoreComplete()
        }
    }

    override fun onDestroy() {
        // Closes the dialog in case no result arrived before the activity is destroyed.
        loadingDialog.dismiss()
        super.onDestroy()
    }
}
