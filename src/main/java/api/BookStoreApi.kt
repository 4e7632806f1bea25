/*
 * Declares the bookstore endpoints as a Retrofit service. A Retrofit instance builds the
 * implementation. Each suspend method sends a RequestBody that its caller builds as an HTTP POST
 * to a path relative to that instance's base URL, then resumes with the decoded CDHttpRespData.
 * The three channel-scoped calls also append tmpChannelId to the URL as a query parameter.
 */
package api

import retrofit2.http.Body
import retrofit2.http.POST as Post
import retrofit2.http.Query as QueryParam

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.BookstoreCategoryListPage
import com.tormelin.ereader.model.BookstoreChannelPage
import com.tormelin.ereader.model.BookstoreRankPage
import com.tormelin.ereader.model.BookstoreRefreshPage
import com.tormelin.ereader.model.BookstoreServerTabListPage

import kotlin.Unit

import okhttp3.RequestBody

/**
 * Relative paths resolve against the base URL, so that URL must end with a slash. The path
 * segments mix bookStore and bookstore and are sent exactly as written, so changing their case
 * changes the request URL. The body is an okhttp3 RequestBody, so each caller chooses its content
 * type and encoding.
 */
interface BookStoreApi {

    /**
     * 获取频道主页详情
     */
    @CDResponseAnnotation
    @Post("c3/v1/bookStore/getChannelDetails")
    suspend fun getChannelDetails(@Body body: RequestBody,@QueryParam("tmpChannelId") tmpChannelId:String): CDHttpRespData<BookstoreChannelPage>

    /**
     * 获取频道的榜单
     */
    @CDResponseAnnotation
    @Post("c3/v1/bookstore/rank")
    suspend fun getRank(@Body body: RequestBody,@QueryParam("tmpChannelId") tmpChannelId:String): CDHttpRespData<BookstoreRankPage>

    /**
    * 获取频道的分类
     */
    @CDResponseAnnotation
    @Post("c3/v1/bookstore/category")
    suspend fun getCategory(@Body body: RequestBody,@QueryParam("tmpChannelId") tmpChannelId:String): CDHttpRespData<BookstoreCategoryListPage>

    /**
     * 获取频道列表
     */
    @CDResponseAnnotation
    @Post("c3/v1/bookStore/getChannelList")
    suspend fun getChannelList(@Body body: RequestBody): CDHttpRespData<BookstoreServerTabListPage>

    /**
     * 书城收藏提醒
     */
    @CDResponseAnnotation
    @Post("c3/v1/bookStore/collectAlert")
    suspend fun collectAlert(@Body body: RequestBody): CDHttpRespData<Unit>

    /**
     * 完结章节列表页
     */
    @CDResponseAnnotation
    @Post("c3/v1/bookStore/endChapterList")
    suspend fun endChapterList(@Body body: RequestBody): CDHttpRespData<BookstoreChannelPage>

    /**
     * 获取书单列表
     */
    @CDResponseAnnotation
    @Post("c3/v1/bookStore/getBookLists")
    suspend fun getBookLists(@Body body: RequestBody): CDHttpRespData<BookstoreRefreshPage>


}
