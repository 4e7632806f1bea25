/*
 * Wraps the search api: each method builds a request body from its arguments with CDHttpRequest
 * and returns ReaderHttpRequest.httpExecute's RequestResult unchanged. No result is cached, and
 * the only state is the lazily built service.
 */
package com.tormelin.ereader.repository

import api.SearchApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.SearchHintPage
import com.tormelin.ereader.model.SearchHotPage
import com.tormelin.ereader.model.SearchResultPage

/**
 * 搜索: hot list, keyword hints and search results (c3/v1/search/...).
 */
class SearchRepository : BaseRepository() {

    /**
     * Created once on first use; SYNCHRONIZED guards concurrent first calls.
     */
    private val mSearchApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(SearchApi::class.java)
    }

    suspend fun getHotList(): RequestResult<SearchHotPage> {
        return ReaderHttpRequest.httpExecute { mSearchApiService.getHotList(CDHttpRequest.createRequestBody()) }
    }

    suspend fun getRelatedKeywordList(keyword: String): RequestResult<SearchHintPage> {
        return ReaderHttpRequest.httpExecute {
            mSearchApiService.getRelatedKeywordList(CDHttpRequest.createRequestBody(hashMapOf("keyword" to keyword)))
        }
    }

    /**
     * pageIndex is sent exactly as given, and pageSize defaults to 20 items; both go into the body
     * as numbers next to the keyword.
     */
    suspend fun doSearch(keyword: String, pageIndex: Int, pageSize: Int = 20): RequestResult<SearchResultPage> {
        val params = hashMapOf<String, Any>("keyword" to keyword, "pageIndex" to pageIndex, "pageSize" to pageSize)
        return ReaderHttpRequest.httpExecute { mSearchApiService.doSearch(CDHttpRequest.createRequestBody(params)) }
    }
}
