/*
 * Declares the bookshelf endpoints as a Retrofit service. Each suspend method POSTs a RequestBody
 * that its caller builds to a path under c3/v1/bookshelf, then resumes with a CDHttpRespData that
 * wraps the page type declared for that call.
 */
package api

import retrofit2.http.Body
import retrofit2.http.POST as Post

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.BookshelfBottomRecommendPage
import com.tormelin.ereader.model.BookshelfPage
import com.tormelin.ereader.model.BookshelfTopRecommendPage
import com.tormelin.ereader.model.BookshelfWatchAdTaskPage

import okhttp3.RequestBody

/**
 * deleteBook and addBook declare CDHttpRespData<*>, so callers can read the wrapper but get no
 * typed payload. No method here takes query parameters, so every input travels in the body.
 */
interface BookshelfApi {

    /**
     * 获取书架顶部图片信息
     */
    @CDResponseAnnotation
    @Post("c3/v1/bookshelf/getBookShelfTopImg")
    suspend fun getBookShelfTopImg(@Body body: RequestBody): CDHttpRespData<BookshelfTopRecommendPage>

    /**
     * 删除书架中的书籍
     */
    @CDResponseAnnotation
    @Post("c3/v1/bookshelf/deleteBook")
    suspend fun deleteBook(@Body body: RequestBody): CDHttpRespData<*>

    /**
     * 为你推荐列表
     */
    @CDResponseAnnotation
    @Post("c3/v1/bookshelf/getYouMayLikeBookList")
    suspend fun getYouMayLikeBookList(@Body body: RequestBody): CDHttpRespData<BookshelfBottomRecommendPage>

    /**
     * 获取书架
     */
    @CDResponseAnnotation
    @Post("c3/v1/bookshelf/index")
    suspend fun getBookShelf(@Body body: RequestBody):CDHttpRespData<BookshelfPage>

    /**
     * 获取看广告任务的活动信息
     */
    @CDResponseAnnotation
    @Post("c3/v1/bookshelf/getActivityInfo")
    suspend fun getActivityInfo(@Body body: RequestBody):CDHttpRespData<BookshelfWatchAdTaskPage>

    /**
     * 添加到书架
     */
    @CDResponseAnnotation
    @Post("c3/v1/bookshelf/addBook")
    suspend fun addBook(@Body body: RequestBody):CDHttpRespData<*>

}
