/*
 * Shows one server book list page by page: the extras set by start choose the list and the
 * adapter. loadPage asks BookRepository for page pageIndex + 1 whenever the list nears its end.
 * pageIndex counts the pages loaded and pageCount is the total the server last reported; load-more
 * stays on while pages remain and the last page was not empty. Each book gets a send id, its own
 * or the list's. Tapping a book opens the detail page with every loaded book, at the tapped
 * position.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.model.BookListBook
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.ui.adapter.BookListAdapter
import com.tormelin.ereader.ui.adapter.BookstoreRankAdapter
import com.tormelin.ereader3.en.R
import kotlinx.coroutines.launch

/**
 * A book list (c3/v1/book/list) shown 20 books a page: a ranking list with its ranks, any other
 * list with prices or tags. A book opens its detail page among the books shown.
 */
class BookListActivity : BaseBusActivity() {

    companion object {
        /**
         * A null context does nothing; the defaults give a plain, non-ranking list.
         */
        fun start(
            context: Context?,
            title: String,
            id: String,
            type: String,
            channel: String,
            isRanking: Boolean = false,
            sendId: String = "",
            schemeId: Int = 0,
            channelId: Int = 0,
            fromBookstore: Boolean = false
        ) {
            context ?: return
            val intent = Intent(context, BookListActivity::class.java)
                .putExtra("title", title)
                .putExtra("id", id)
                .putExtra("type", type)
                .putExtra("channel", channel)
                .putExtra("isRanking", isRanking)
                .putExtra("sendId", sendId)
                .putExtra("schemeId", schemeId)
                .putExtra("channelId", channelId)
                .putExtra("fromBookstore", fromBookstore)
            context.startActivity(intent)
        }
    }

    /**
     * BookstoreRankAdapter for ranking lists, otherwise BookListAdapter; both hold BookListBook
     * rows.
     */
    private lateinit var adapter: BaseQuickAdapter<BookListBook, BaseViewHolder>
    private var pageIndex = 0
    /**
     * Replaced by the server's count after each loaded page.
     */
    private var pageCount = 1

    override fun getLayoutResId() = R.layout.activity_book_list

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titleView).text = intent.getStringExtra("title")
        adapter = if (intent.getBooleanExtra("isRanking", false)) BookstoreRankAdapter() else BookListAdapter()
        val listView = findViewById<RecyclerView>(R.id.bookListView)
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = adapter
        adapter.setLoadMoreView(SimpleLoadMoreView())
        // The adapter calls loadPage when the user scrolls near the end of listView;
        // loadMoreComplete in loadPage lets it fire again.
        adapter.setOnLoadMoreListener({ loadPage() }, listView)
        // Every loaded book is passed, not only the tapped one, so position indexes the same list
        // the detail page receives.
        adapter.setOnItemClickListener { _, _, position ->
            val books = adapter.data.map { BookDetailBannerItem(it.bookId, it.coverUrl, it.cornerMark, it.sendId) }
            BookDetailActivity.start(this, books, position, intent.getBooleanExtra("fromBookstore", false))
        }
        loadPage()
    }

    /** Asks for the next page; the last page (pageCount) ends the paging. */
    private fun loadPage() {
        launch {
            // A new BookRepository is made for each page; a missing channel extra becomes "0" and
            // other missing strings become empty.
            val result = BookRepository().getBookListPage(
                intent.getStringExtra("id") ?: "",
                intent.getStringExtra("type") ?: "",
                intent.getStringExtra("channel") ?: "0",
                intent.getIntExtra("schemeId", 0),
                intent.getIntExtra("channelId", 0),
                pageIndex + 1
            )
            // A failed page turns load-more off, and nothing here turns it back on.
            if (result !is RequestResult.Success) {
                adapter.setEnableLoadMore(false)
                return@launch
            }
            // A success without a list detail leaves pageIndex, pageCount and the list as they
            // were.
            val detail = result.value?.listDetail ?: return@launch
            pageIndex += 1
            pageCount = detail.pageCount
            detail.bookList.forEach { book ->
                book.parseSendId()
                // Books without a send id of their own take the list's sendId extra.
                if (book.sendId.isBlank()) book.sendId = intent.getStringExtra("sendId") ?: ""
            }
            adapter.addData(detail.bookList)
            adapter.loadMoreComplete()
            // Example: with pageCount 3, after page 3 pageIndex is 3, so load-more turns off; an
            // empty page also turns it off even if the server reports more pages.
            adapter.setEnableLoadMore(pageIndex < pageCount && detail.bookList.isNotEmpty())
        }
    }
}
