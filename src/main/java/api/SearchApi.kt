/*
 * Declares three Retrofit suspend endpoints for the search screens. Each one POSTs a RequestBody
 * that the caller has already built and receives a CDHttpRespData wrapping a nullable page model.
 */
package api

import retrofit2.http.Body
import retrofit2.http.POST

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.SearchHintPage
import com.tormelin.ereader.model.SearchHotPage
import com.tormelin.ereader.model.SearchResultPage

import okhttp3.RequestBody

/**
 * Retrofit resolves each path, which has no leading slash, relative to its base URL, so that base
 * URL must end with a slash.
 */
interface SearchApi {
    /**
     * 搜索推荐页面
     */
    @POST("c3/v1/search/getHotList")
    @CDResponseAnnotation
    suspend fun getHotList(@Body body: RequestBody): CDHttpRespData<SearchHotPage?>

    /**
     * 关键字相关页面
     */
    @POST("c3/v1/search/getRelatedKeywordList")
    @CDResponseAnnotation
    suspend fun getRelatedKeywordList(@Body body: RequestBody): CDHttpRespData<SearchHintPage?>

    /**
     * 搜索结果页面
     */
    @POST("c3/v1/search/doSearch")
    @CDResponseAnnotation
    suspend fun doSearch(@Body body: RequestBody): CDHttpRespData<SearchResultPage?>
}
