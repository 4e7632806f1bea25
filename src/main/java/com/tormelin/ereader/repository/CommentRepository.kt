/*
 * Sends comment-section requests to the server: fetching comment and reply pages, liking or
 * unliking, reporting, and posting replies and book comments. Each suspend method fills a fresh
 * HashMap of parameters, turns it into a request body inside ReaderHttpRequest.httpExecute and
 * returns that call's RequestResult. The methods share only the API service, so they can be called
 * in any order.
 */
package com.tormelin.ereader.repository

import api.CommentApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.CommentListPage
import com.tormelin.ereader.model.CommentReplyListPage
import com.tormelin.ereader.model.CommitSubCommentResultPage

class CommentRepository: BaseRepository() {

    companion object{
    }
    /**
     * Created on first use under a lock, so concurrent callers get one shared instance.
     */
    val commentApiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(CommentApi::class.java)
    }

    suspend fun getCommentReplyList(bookId: String, commentId: String, pageIndex: Int): RequestResult<CommentReplyListPage?> {
        val params:HashMap<String, Any> = HashMap();
        params["bookId"] = bookId
        params["commentId"] = commentId
        params["pageIndex"] = pageIndex
        // Page size is fixed at 20, and pageIndex is passed through unchecked.
        params["pageSize"] = 20

        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(params)
            commentApiService.getCommentReplyList(body)
        }
    }

    suspend fun getBookCommentList(bookId: String, pageIndex: Int): RequestResult<CommentListPage?> {
        val params:HashMap<String, Any> = HashMap();
        params["bookId"] = bookId
        params["pageIndex"] = pageIndex
        // Same fixed page size of 20 as the reply list.
        params["pageSize"] = 20

        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(params)
            commentApiService.getBookCommentList(body)
        }
    }

    suspend fun commitSupport(commentId: String, support: Boolean) : RequestResult<Unit?> {
        val params:HashMap<String, Any> = HashMap();
        params["commentId"] = commentId

        // 0：点赞,1：取消点赞
        params["stateType"] = if(support) 0 else 1
        // IsParagraph is always sent as 0 here, whereas commitReport sends 2 for paragraph
        // comments.
        params["IsParagraph"] = 0

        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(params)
            commentApiService.supportComment(body)
        }
    }

    // 用户举报书评、段评
    suspend fun commitReport(commentId: String, isParagraph: Boolean = false) : RequestResult<*> {
        val params:HashMap<String, Any> = HashMap();
        params["commentId"] = commentId

        // When isParagraph is false, the IsParagraph key is left out entirely rather than sent as
        // 0.
        if (isParagraph){
            params["IsParagraph"] = 2
        }

        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(params)
            commentApiService.commitReport(body)
        }
    }

    /**
     * Mirrors commitSupport but keys the request by replyCommentId and calls the reply endpoint.
     */
    suspend fun commitReplySupport(replyCommentId: String, support: Boolean) : RequestResult<Unit?> {
        val params:HashMap<String, Any> = HashMap();
        params["replyCommentId"] = replyCommentId

        // 0：点赞,1：取消点赞
        params["stateType"] = if(support) 0 else 1
        params["IsParagraph"] = 0

        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(params)
            commentApiService.supportReply(body)
        }
    }

    suspend fun commitCommentReply(commentId: String, replyId: String, toName: String, content: String) : RequestResult<CommitSubCommentResultPage?> {
        val params:HashMap<String, Any> = HashMap();
        params["commentId"] = commentId
        params["content"] = content

        // A reply to the top comment itself (replyId equal to commentId) sends only commentId and
        // content. For example, commentId "c1" with replyId "r7" also adds ReplyId "r7" and
        // ToName.
        if (commentId != replyId){
            params["ReplyId"] = replyId
            params["ToName"] = toName
        }

        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(params)
            commentApiService.commitCommentReply(body)
        }
    }

    suspend fun commitBookComment(bookId: String, content: String, score: Float) : RequestResult<*> {
        val params:HashMap<String, Any> = HashMap();
        params["bookId"] = bookId
        params["content"] = content
        // The score is truncated toward zero and sent as a string, so 4.8 becomes "4" and 0.5
        // becomes "0".
        params["score"] = score.toInt().toString()

        return ReaderHttpRequest.httpExecute {
            val body = CDHttpRequest.createRequestBody(params)
            commentApiService.commitBookComment(body)
        }
    }
}
