/*
 * Lists a book's comments from CommentRepository page by page and lets the user act on each one.
 * bookId comes from the intent, and the screen closes at once without it. pageIndex holds the page
 * number the server last reported; load-more asks for the next page. Page 1 replaces the list, as
 * it does when a "commentChanged" event arrives. Likes and reports run in coroutines and change a
 * row only after the server accepts them.
 */
package com.tormelin.ereader.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.repository.CommentRepository
import com.tormelin.ereader.ui.adapter.CommentListAdapter
import com.tormelin.ereader3.en.R
import kotlinx.coroutines.launch

/**
 * All comments on a book, 20 a page: like or report one, open its replies, write a review.
 */
class CommentListActivity : BaseBusActivity() {

    private val repository by lazy { CommentRepository() }
    private val adapter = CommentListAdapter()
    private lateinit var recyclerView: RecyclerView
    private var bookId = ""
    /**
     * The page number from the last successful load, 0 before any load.
     */
    private var pageIndex = 0

    override fun getLayoutResId(): Int = R.layout.activity_comment_list

    override fun doOnCreated(savedInstanceState: Bundle?) {
        bookId = intent?.getStringExtra("bookId") ?: ""
        if (bookId.isBlank()) {
            finish()
            return
        }
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titleView).setText(R.string.view_all_comments)
        findViewById<View>(R.id.sendBtn).setOnClickListener {
            WriteBookCommentActivity.start(this, bookId, "commentList")
        }
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val comment = adapter.getItem(position) ?: return@setOnItemClickListener
            CommentReplyListActivity.start(this, bookId, comment.commentId)
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            val comment = adapter.getItem(position) ?: return@setOnItemChildClickListener
            // Each child click starts its own coroutine; hasSupport changes only on success, so a
            // second tap sent before the first answer sends the same value.
            launch {
                if (view.id == R.id.supportCountView) {
                    // Flips the like. Example: a liked comment with 12 likes becomes unliked with
                    // 11 once the server agrees; on failure the row stays as it was.
                    val support = !comment.hasSupport
                    if (repository.commitSupport(comment.commentId, support) is RequestResult.Success) {
                        comment.hasSupport = support
                        comment.supportCount += if (support) 1 else -1
                        adapter.notifyItemChanged(position)
                    }
                } else if (view.id == R.id.dislikeView) {
                    val result = repository.commitReport(comment.commentId)
                    // The toast shows the server's description on success or the error's message
                    // on failure; when neither has text, nothing is shown.
                    val message = (result as? RequestResult.Success)?.description
                        ?: (result as? RequestResult.Error)?.exception?.message
                    if (!message.isNullOrBlank()) ToastUtil.showToast(this@CommentListActivity, message)
                }
            }
        }
        adapter.setOnLoadMoreListener({ loadPage(pageIndex + 1) }, recyclerView)
        // Any change to comments reloads from page 1 and replaces the whole list.
        LiveEventBus.get<String>("commentChanged").observe(this) { loadPage(1) }
        loadPage(1)
    }

    private fun loadPage(page: Int) {
        launch {
            when (val result = repository.getBookCommentList(bookId, page)) {
                is RequestResult.Success -> {
                    val listPage = result.value ?: return@launch
                    // Taken from the server's pagination rather than from page, so the next
                    // request follows what the server says it returned.
                    pageIndex = listPage.pagination.pageIndex
                    if (page == 1) adapter.setNewData(listPage.commentList) else adapter.addData(listPage.commentList)
                    adapter.loadMoreComplete()
                    // Example: page 2 of pageNum 3 keeps load-more on; page 3 of 3 turns it off.
                    adapter.setEnableLoadMore(pageIndex < listPage.pagination.pageNum)
                }
                is RequestResult.Error -> {
                    // Releases load-more so scrolling can try again; pageIndex is unchanged, so
                    // the same page is asked for next.
                    adapter.loadMoreComplete()
                    result.exception.message?.let { ToastUtil.showToast(this@CommentListActivity, it) }
                }
            }
        }
    }

    companion object {
        /**
         * The extra's key must match the one doOnCreated reads, or the screen closes at once.
         */
        fun start(activity: Activity, bookId: String) {
            activity.startActivity(Intent(activity, CommentListActivity::class.java).putExtra("bookId", bookId))
        }
    }
}
