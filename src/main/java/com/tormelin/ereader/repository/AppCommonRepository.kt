/*
 * A singleton repository for app-wide configuration calls. Each suspend method builds a
 * string-keyed parameter map, turns it into a request body with CDHttpRequest.createRequestBody
 * and calls one ConfigApi endpoint inside ReaderHttpRequest.httpExecute, which gives back a
 * RequestResult. The list, menu and config getters send a body made without parameters. All calls
 * share one lazily created API service, and the fire-and-forget log upload runs on a shared
 * background scope.
 */
package com.tormelin.ereader.repository

import api.ConfigApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.DefaultDeepLinkInfo
import com.tormelin.ereader.model.FontResultPage
import com.tormelin.ereader.model.LocalPushConfig
import com.tormelin.ereader.model.MainBottomTabPage
import com.tormelin.ereader.model.ReadBackgroundPage
import com.tormelin.ereader.repository.biz.AppBizDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AppCommonRepository : BaseRepository() {

    /**
     * SupervisorJob keeps a failed upload from cancelling the scope, so later launches still run;
     * the work runs on the IO dispatcher.
     */
    val mLoaderScope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }

    /**
     * Built on first use under a lock and then reused by every request in this object.
     */
    val mAppConfigApiService: ConfigApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(ConfigApi::class.java)
    }

    suspend fun uploadCommonLog(
        action: String,
        strParamsList: ArrayList<String>?,
        longParamsList: ArrayList<Long>
    ): RequestResult<Any> {
        val params = HashMap<String, Any>()
        params["Action"] = action
        // A null or empty list adds no S keys, so the body holds only Action and any F keys.
        strParamsList?.takeIf { it.isNotEmpty() }?.let { list ->
            list.forEachIndexed { index, value ->
                // At most ten string parameters: S0..S9
                if (index > 9) {
                    // This returns from the lambda for this element only, so iteration goes on but
                    // adds nothing; twelve strings give S0..S9, and indices 10 and 11 are dropped.
                    return@forEachIndexed
                }
                try {
                    params["S${index}"] = value
                } catch (e: Exception) {

                }
            }
        }
        // An empty list adds no F keys; the same cut at index 9 applies, so eleven values give
        // F0..F9.
        longParamsList.forEachIndexed { index, value ->
            // At most ten numeric parameters: F0..F9
            if (index > 9) {
                return@forEachIndexed
            }
            try {
                params["F${index}"] = value
            } catch (e: Exception) {

            }
        }

        return ReaderHttpRequest.httpExecute {
            mAppConfigApiService.commonLog(CDHttpRequest.createRequestBody(params))
        }
    }

    suspend fun setLocalPushStatus(isOpen: Boolean): RequestResult<Any> {
        val params = HashMap<String, Any>().apply {
            // The flag goes to the server as a number: true sends 1 and false sends 0.
            put("signPushStatus", if (isOpen) 1 else 0)
        }
        return ReaderHttpRequest.httpExecute {
            mAppConfigApiService.setStatus(CDHttpRequest.createRequestBody(params))
        }
    }

    /**
     * 阅读器背景操作
     */
    suspend fun readBackgroundOperate(operateType: Int, readBackgroundId: Int): RequestResult<Any> {
        val params = HashMap<String, Any>().apply {
            put("operateType", operateType)
            put("readBackgroundId", readBackgroundId)
        }
        return ReaderHttpRequest.httpExecute {
            mAppConfigApiService.operate(CDHttpRequest.createRequestBody(params))
        }
    }

    suspend fun getDefaultDeepLink(
        isColdLaunch: Boolean,
        isFirst: Boolean = false,
        attributionModule: String = ""
    ): RequestResult<DefaultDeepLinkInfo> {
        // The user agent is loaded on the main dispatcher, and this call suspends until it returns
        // before the request is built.
        val webViewUserAgent = withContext(Dispatchers.Main) {
            AppBizDataManager.loadUserAgent()
        }
        val params = HashMap<String, Any>().apply {
            // A cold launch sends 2 and any other launch sends 1, while isFirst maps true to 1 and
            // false to 0.
            put("launchType", if (isColdLaunch) 2 else 1)
            put("ua", webViewUserAgent)
            put("isFirst", if (isFirst) 1 else 0)
            put("attribution_module", attributionModule)
        }
        return ReaderHttpRequest.httpExecute {
            mAppConfigApiService.getDefaultDeepLink(CDHttpRequest.createRequestBody(params))
        }
    }

    /**
     * Returns at once without waiting; the RequestResult is thrown away, so the caller never sees
     * whether the upload worked.
     */
    fun uploadCommonLogAsync(
        action: String,
        strParamsList: ArrayList<String>?,
        longParamsList: ArrayList<Long>
    ) {
        // Runs on mLoaderScope, so the upload is not tied to the caller's lifecycle and goes on
        // after the caller is gone.
        mLoaderScope.launch {
            uploadCommonLog(action, strParamsList, longParamsList)
        }
    }

    suspend fun getOwnedReadBackgroundList(): RequestResult<ReadBackgroundPage> {
        return ReaderHttpRequest.httpExecute {
            mAppConfigApiService.getBuyList(CDHttpRequest.createRequestBody())
        }
    }

    suspend fun getMainBottomTabInfo(): RequestResult<MainBottomTabPage> {
        return ReaderHttpRequest.httpExecute {
            mAppConfigApiService.getBottomNavList(CDHttpRequest.createRequestBody())
        }
    }

    suspend fun getLocalPushConfig(): RequestResult<LocalPushConfig> {
        return ReaderHttpRequest.httpExecute {
            mAppConfigApiService.getPushConfig(CDHttpRequest.createRequestBody())
        }
    }


    suspend fun fetchTypefaceList(): RequestResult<FontResultPage> {
        return ReaderHttpRequest.httpExecute {
            mAppConfigApiService.getFontList(CDHttpRequest.createRequestBody())
        }
    }
}
