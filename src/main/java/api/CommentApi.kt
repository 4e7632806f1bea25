/*
 * Declares the comment endpoints as a Retrofit service. Each suspend method POSTs a RequestBody
 * that its caller builds to a path under c3/v1/comment, then resumes with the CDHttpRespData
 * declared for that call. The request fields are therefore set by whoever builds the body, not by
 * these signatures.
 */
package api

import retrofit2.http.Body
import retrofit2.http.POST as Post

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.CommentListPage
import com.tormelin.ereader.model.CommentReplyListPage
import com.tormelin.ereader.model.CommitSubCommentResultPage

import kotlin.Unit

import okhttp3.RequestBody

/**
 * commitReport and commitCommentReply share CommitSubCommentResultPage as their payload type. The
 * two support calls return CDHttpRespData<Unit>, which carries no payload. commitBookComment uses
 * a star projection, so its payload cannot be read as a typed value.
 */
interface CommentApi {

    /**
     * 评论投诉提交接口
     */
    @CDResponseAnnotation
    @Post("c3/v1/comment/commitReport")
    suspend fun commitReport(@Body body: RequestBody): CDHttpRespData<CommitSubCommentResultPage>

    /**
     * 书籍评价列表页
     */
    @CDResponseAnnotation
    @Post("c3/v1/comment/bookCommentList")
    suspend fun getBookCommentList(@Body body: RequestBody): CDHttpRespData<CommentListPage>

    /**
     * 获取评论回复列表
     */
    @CDResponseAnnotation
    @Post("c3/v1/comment/getCommentReplyList")
    suspend fun getCommentReplyList(@Body body: RequestBody): CDHttpRespData<CommentReplyListPage>

    /**
     * 用户喜欢评论
     */
    @CDResponseAnnotation
    @Post("c3/v1/comment/support")
    suspend fun supportComment(@Body body: RequestBody): CDHttpRespData<Unit>

    /**
     * 用户喜欢评论回复
     */
    @CDResponseAnnotation
    @Post("c3/v1/comment/replySupport")
    suspend fun supportReply(@Body body: RequestBody): CDHttpRespData<Unit>

    /**
     * 提交评论回复
     */
    @CDResponseAnnotation
    @Post("c3/v1/comment/commitCommentReply")
    suspend fun commitCommentReply(@Body body: RequestBody): CDHttpRespData<CommitSubCommentResultPage>

    /**
     * 添加书评
     */
    @CDResponseAnnotation
    @Post("c3/v1/comment/commitBookComment")
    suspend fun commitBookComment(@Body body: RequestBody): CDHttpRespData<*>

}
