/*
 * Shows one comment as a header row above a paged list of its replies, all fetched from
 * CommentRepository. loadPage runs on a coroutine. Each successful page rebinds the header through
 * showComment. Page 1 replaces the list and later pages are appended. The server's page index is
 * kept so the load-more listener asks for the next page. Taps on a reply's like or dislike view,
 * and the send button, call the repository; on success they update the row or reload page 1. The
 * screen closes at once unless both the book id and the comment id extras are non-blank.
 */
package com.tormelin.ereader.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.Comment
import com.tormelin.ereader.repository.CommentRepository
import com.tormelin.ereader.ui.adapter.CommentListAdapter
import com.tormelin.ereader.ui.adapter.CommentReplyListAdapter
import com.tormelin.ereader3.en.R
import kotlinx.coroutines.launch

/**
 * A comment with its replies, 20 a page: like or report a reply, or reply to the comment.
 */
class CommentReplyListActivity : BaseBusActivity() {

    private val repository by lazy { CommentRepository() }
    private val adapter = CommentReplyListAdapter()
    private val headAdapter = CommentListAdapter()
    private lateinit var recyclerView: RecyclerView
    private var bookId = ""
    private var commentId = ""
    /**
     * The last page index the server returned. It starts at 0, so the first load-more asks for
     * page 1, and it changes only on a successful response.
     */
    private var pageIndex = 0
    /**
     * Inflated on the first loaded page and then reused, so later pages rebind the same header
     * instead of stacking new ones.
     */
    private var headView: View? = null

    override fun getLayoutResId(): Int = R.layout.activity_comment_reply_list

    override fun doOnCreated(savedInstanceState: Bundle?) {
        bookId = intent?.getStringExtra("bookId") ?: ""
        commentId = intent?.getStringExtra("commentId") ?: ""
        // Without both ids no list can be fetched, so the screen closes before any view is wired.
        if (bookId.isBlank() || commentId.isBlank()) {
            finish()
            return
        }
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.setOnItemChildClickListener { _, view, position ->
            val reply = adapter.getItem(position) ?: return@setOnItemChildClickListener
            launch {
                if (view.id == R.id.supportCountView) {
                    // Toggles the like, so a liked reply is unliked. Local state changes only
                    // after the server accepts, so a failed request leaves the row unchanged.
                    val support = !reply.hasSupport
                    if (repository.commitReplySupport(reply.replyId, support) is RequestResult.Success) {
                        reply.hasSupport = support
                        reply.supportCount += if (support) 1 else -1
                        // Adapter positions leave out the header, so the header count is added.
                        // With the comment header present, reply 0 is RecyclerView row 1.
                        adapter.notifyItemChanged(position + adapter.headerLayoutCount)
                    }
                } else if (view.id == R.id.dislikeView) {
                    val result = repository.commitReport(reply.replyId)
                    // On success the toast shows the server's description, on error the exception
                    // message. Nothing shows when the chosen text is blank or null.
                    val message = (result as? RequestResult.Success)?.description
                        ?: (result as? RequestResult.Error)?.exception?.message
                    if (!message.isNullOrBlank()) ToastUtil.showToast(this@CommentReplyListActivity, message)
                }
            }
        }
        adapter.setOnLoadMoreListener({ loadPage(pageIndex + 1) }, recyclerView)
        val inputView = findViewById<EditText>(R.id.inputView)
        findViewById<View>(R.id.sendBtn).setOnClickListener {
            val content = inputView.text.toString()
            if (content.isBlank()) return@setOnClickListener
            launch {
                when (val result = repository.commitCommentReply(commentId, commentId, "", content)) {
                    is RequestResult.Success -> {
                        inputView.setText("")
                        // Reloading page 1 replaces the whole list, so the new reply appears
                        // through the server's data rather than a local insert.
                        loadPage(1)
                    }
                    is RequestResult.Error ->
                        result.exception.message?.let { ToastUtil.showToast(this@CommentReplyListActivity, it) }
                }
            }
        }
        loadPage(1)
    }

    private fun showComment(comment: Comment) {
        findViewById<TextView>(R.id.titleView).text = comment.senderName
        val head = headView ?: layoutInflater.inflate(R.layout.comment_list_item, recyclerView, false).also {
            headView = it
            adapter.addHeaderView(it)
            // binds the head row outside a list: it reads the list's context
            headAdapter.onAttachedToRecyclerView(recyclerView)
        }
        // Binds the header with the comment list adapter's row binding, so the head looks like a
        // row of that list.
        headAdapter.convert(BaseViewHolder(head), comment)
    }

    private fun loadPage(page: Int) {
        launch {
            when (val result = repository.getCommentReplyList(bookId, commentId, page)) {
                is RequestResult.Success -> {
                    // A success with no body still ends the load-more state before returning.
                    val replyPage = result.value ?: run { adapter.loadMoreComplete(); return@launch }
                    showComment(replyPage.comment)
                    pageIndex = replyPage.pagination.pageIndex
                    if (page == 1) adapter.setNewData(replyPage.replyList) else adapter.addData(replyPage.replyList)
                    adapter.loadMoreComplete()
                    // Load-more stays on while the returned page is below the page count. For
                    // example, page 2 of 3 keeps it on and page 3 of 3 turns it off.
                    adapter.setEnableLoadMore(pageIndex < replyPage.pagination.pageNum)
                }
                is RequestResult.Error -> {
                    adapter.loadMoreComplete()
                    result.exception.message?.let { ToastUtil.showToast(this@CommentReplyListActivity, it) }
                }
            }
        }
    }

    companion object {
        /**
         * Both extras must be non-blank, or the screen closes on creation.
         */
        fun start(activity: Activity, bookId: String, commentId: String) {
            activity.startActivity(
                Intent(activity, CommentReplyListActivity::class.java)
                    .putExtra("bookId", bookId).putExtra("commentId", commentId)
            )
        }
    }
}
