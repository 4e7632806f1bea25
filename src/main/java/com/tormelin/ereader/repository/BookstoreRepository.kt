/*
 * Wraps the bookstore API service so that each call runs through ReaderHttpRequest.httpExecute and
 * returns a RequestResult. The simple calls send only a request body, and some also send the
 * channel id as text. The list, channel and end-page calls first fill a parameter map from their
 * arguments. They then copy each deeplink query parameter into that map, so deeplink values
 * replace argument values under the same key before the map becomes the request body.
 */
package com.tormelin.ereader.repository

import android.net.Uri
import api.BookStoreApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookstoreCategoryListPage
import com.tormelin.ereader.model.BookstoreChannelPage
import com.tormelin.ereader.model.BookstoreRankPage
import com.tormelin.ereader.model.BookstoreRefreshPage
import com.tormelin.ereader.model.BookstoreServerTabListPage

class BookstoreRepository: BaseRepository() {
    companion object
    /**
     * Created on first use under a lock, then shared by every call on this repository instance.
     */
    private val mBookstoreApiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { CDHttpRequest.getApiService(
        BookStoreApi::class.java) }

    suspend fun getRankTabList(channelId: Int): RequestResult<BookstoreRankPage> {
        return ReaderHttpRequest.httpExecute { mBookstoreApiService.getRank(CDHttpRequest.createRequestBody(), channelId.toString()) }
    }

    suspend fun getCategoryList(channelId: Int): RequestResult<BookstoreCategoryListPage> {
        return ReaderHttpRequest.httpExecute { mBookstoreApiService.getCategory(CDHttpRequest.createRequestBody(),channelId.toString()) }
    }

    suspend fun getServerTabList(): RequestResult<BookstoreServerTabListPage> {
        return ReaderHttpRequest.httpExecute { mBookstoreApiService.getChannelList(CDHttpRequest.createRequestBody()) }
    }

    suspend fun getBookstoreTypeItemRefresh(
        deeplinkPath: String,
        channelId: Int,
        schemeId: Int,
        listId: Int,
        listIndex: Int,
        skipBooks: Int,
        take: Int,
        applyTo: Int
    ): RequestResult<BookstoreRefreshPage> {
        // These entries are defaults. Any key also found in the deeplink query is overwritten
        // below with a String value, so the map can mix Int and String values.
        val businessParamMap = hashMapOf<String, Any>()
        businessParamMap["listId"] = listId
        businessParamMap["channelId"] = channelId
        businessParamMap["schemeId"] = schemeId
        businessParamMap["listIndex"] = listIndex
        businessParamMap["skipBooks"] = skipBooks
        businessParamMap["take"] = take
        businessParamMap["applyTo"] = applyTo
        // A path without an http prefix is treated as a bare query string and given a fixed
        // placeholder host so Uri can parse it. For example, "take=8&x=1" yields take="8", which
        // replaces the take argument, and x="1", which is added as a new key.
        var tempDeeplink =
            if (deeplinkPath.startsWith("http") || deeplinkPath.startsWith("https")) {
                deeplinkPath
            } else {
                "https://www.baidu.com?${deeplinkPath}"  //设置临时域名解决上面解析不合法问题
            }
        try {
            val uri = Uri.parse(tempDeeplink)
            // Each name appears once in queryParameterNames, and getQueryParameter returns only
            // its first decoded value. An opaque URI makes queryParameterNames throw, and the
            // catch then leaves the map holding only the arguments.
            uri.queryParameterNames.forEach {
                uri.getQueryParameter(it)?.let { str -> businessParamMap[it] = str }
            }
        } catch (ex: Exception) {
            //解析路径失败，忽略
        }
        return ReaderHttpRequest.httpExecute { mBookstoreApiService.getBookLists(CDHttpRequest.createRequestBody(businessParamMap))}
    }

    /**
     * With the defaults, all offsets start at zero and take is 4.
     */
    suspend fun getChannelDetails(
        deeplinkPath: String,
        channelId: Int = 0,
        schemeId: Int = 0,
        lastListIndex: Int = 0,
        skip: Int = 0,
        skipBooks: Int = 0,
        take: Int = 4
    ): RequestResult<BookstoreChannelPage> {
        val businessParamMap = hashMapOf<String, Any>()
        businessParamMap["lastListIndex"] = lastListIndex
        businessParamMap["channelId"] = channelId
        businessParamMap["schemeId"] = schemeId
        businessParamMap["skip"] = skip
        businessParamMap["skipBooks"] = skipBooks
        businessParamMap["take"] = take
        var tempDeeplink =
            if (deeplinkPath.startsWith("http") || deeplinkPath.startsWith("https")) {
                deeplinkPath
            } else {
                "https://www.baidu.com?${deeplinkPath}"  //设置临时域名解决上面解析不合法问题
            }
        try {
            val uri = Uri.parse(tempDeeplink)
            uri.queryParameterNames.forEach {
                uri.getQueryParameter(it)?.let { str -> businessParamMap[it] = str }
            }
        } catch (ex: Exception) {
            //解析路径失败，忽略
        }
        // channelId is also passed separately as text taken from the argument. If the deeplink
        // overrides channelId, this value and the one in the body can differ.
        return ReaderHttpRequest.httpExecute { mBookstoreApiService.getChannelDetails(CDHttpRequest.createRequestBody(businessParamMap),channelId.toString()) }
    }

    suspend fun getEndChannelDetails(
        deeplinkPath: String,
        bookId: String,
        channelId: Int = 0,
        schemeId: Int = 0,
        lastListIndex: Int = 0,
        skip: Int = 0,
        skipBooks: Int = 0,
        take: Int = 4
    ): RequestResult<BookstoreChannelPage> {
        val businessParamMap = hashMapOf<String, Any>()
        // bookId is a default like the others, so a bookId in the deeplink query replaces it.
        businessParamMap["bookId"] = bookId
        businessParamMap["lastListIndex"] = lastListIndex
        businessParamMap["channelId"] = channelId
        businessParamMap["schemeId"] = schemeId
        businessParamMap["skip"] = skip
        businessParamMap["skipBooks"] = skipBooks
        businessParamMap["take"] = take
        var tempDeeplink =
            if (deeplinkPath.startsWith("http") || deeplinkPath.startsWith("https")) {
                deeplinkPath
            } else {
                "https://www.baidu.com?${deeplinkPath}"  //设置临时域名解决上面解析不合法问题
            }
        try {
            val uri = Uri.parse(tempDeeplink)
            uri.queryParameterNames.forEach {
                uri.getQueryParameter(it)?.let { str -> businessParamMap[it] = str }
            }
        } catch (ex: Exception) {
            //解析路径失败，忽略
        }
        // Unlike getChannelDetails, this call passes no separate channelId, so the channel id
        // reaches the service only inside the body.
        return ReaderHttpRequest.httpExecute { mBookstoreApiService.endChapterList(CDHttpRequest.createRequestBody(businessParamMap)) }
    }

    /**
     * The RequestResult is discarded, so callers get no success or failure signal. No deeplink is
     * merged here.
     */
    suspend fun reportChannelNotFullScreen(channelId:Int): Unit {
        val businessParamMap = hashMapOf<String, Any>()
        businessParamMap["channelId"] = channelId
        ReaderHttpRequest.httpExecute { mBookstoreApiService.collectAlert(CDHttpRequest.createRequestBody(businessParamMap)) }
    }
}
