/*
 * Wraps the ReadingApi endpoints for reading-push tasks, VIP membership and tasks, task point
 * rewards, ad reporting, and splash, preload, popup and app-update data, returning each reply as a
 * RequestResult. Methods that take arguments copy them into a HashMap, turn it into a request body
 * with CDHttpRequest.createRequestBody, and pass the API call to ReaderHttpRequest.httpExecute;
 * the parameterless methods call createRequestBody() with no map. The only shared state is the
 * lazily created API service. Four methods switch to Dispatchers.IO with withContext, while the
 * rest run httpExecute in the caller's coroutine context.
 */
package com.tormelin.ereader.repository

import api.ReadingApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.AppUpdateRule
import com.tormelin.ereader.model.PopupAdPage
import com.tormelin.ereader.model.PreloadAdPage
import com.tormelin.ereader.model.ReadPagePopupTaskPage
import com.tormelin.ereader.model.ReadingPushTask
import com.tormelin.ereader.model.ReceiveTaskPointRewardResult
import com.tormelin.ereader.model.ReportAdvertiseResult
import com.tormelin.ereader.model.ReportAdvertiseType4Result
import com.tormelin.ereader.model.SplashAdPage
import com.tormelin.ereader.model.VipTaskPage
import com.tormelin.ereader.model.VipsMembershipPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ActivitiesRepository : BaseRepository() {

    /**
     * The service is built on first access under a lock, so concurrent first calls share one
     * instance, which every method below uses.
     */
    val mActivitiesApiService: ReadingApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(ReadingApi::class.java)
    }

    suspend fun getReadingPushTask(
        bookId: String,
        chapterIndex: Int
    ): RequestResult<ReadingPushTask> {
        // The map is passed unchanged to createRequestBody, so key spelling and case set the field
        // names; for example, chapterIndex 4 is sent as ChapterIndex 5.
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["BookId"] = bookId
        // The server expects a one-based chapter index
        businessParamMap["ChapterIndex"] = chapterIndex + 1
        return ReaderHttpRequest.httpExecute {
            mActivitiesApiService.getReadingPushTask(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }

    suspend fun collectVipTaskReward(
        cfgId: String,
        bookId: String
    ): RequestResult<out Any> {
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["CfgId"] = cfgId
        businessParamMap["BookId"] = bookId
        return ReaderHttpRequest.httpExecute {
            mActivitiesApiService.collectVipTaskReward(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }

    /**
     * Entries of paramMap are copied into a new HashMap<String, Any>, the same map type the other
     * methods pass, and the caller's map is left untouched; an empty paramMap sends an empty map.
     */
    suspend fun reportAdvertiseType4(paramMap: HashMap<String, String>): RequestResult<ReportAdvertiseType4Result> {
        // Both the map copy and the request run on the IO dispatcher, and the caller suspends
        // until httpExecute returns.
        return withContext(Dispatchers.IO) {
            val businessParamMap = HashMap<String, Any>()
            paramMap.entries.forEach {
                businessParamMap[it.key] = it.value
            }
            ReaderHttpRequest.httpExecute {
                mActivitiesApiService.reportAdvertiseType4(CDHttpRequest.createRequestBody(businessParamMap))
            }
        }
    }

    /**
     * This type-3 report goes to the reportAdvertise endpoint with the four given values under
     * CfgId, ScreenName, AdId and AppWay.
     */
    suspend fun reportAdvertiseType3(
        cfgId: String,
        screenName: String,
        adId: String,
        appWay: String,
    ): RequestResult<ReportAdvertiseResult> {
        return withContext(Dispatchers.IO) {
            val businessParamMap = HashMap<String, Any>()
            businessParamMap["CfgId"] = cfgId
            businessParamMap["ScreenName"] = screenName
            businessParamMap["AdId"] = adId
            businessParamMap["AppWay"] = appWay
            ReaderHttpRequest.httpExecute {
                mActivitiesApiService.reportAdvertise(CDHttpRequest.createRequestBody(businessParamMap))
            }
        }
    }

    suspend fun receiveTaskPointReward(taskId: Int): RequestResult<ReceiveTaskPointRewardResult> {
        return withContext(Dispatchers.IO) {
            val businessParamMap = HashMap<String, Any>()
            // Unlike the capitalized keys elsewhere, this key is lower camel case, and the Int is
            // stored as a boxed Any.
            businessParamMap["taskId"] = taskId
            ReaderHttpRequest.httpExecute {
                mActivitiesApiService.receiveTaskPointReward(CDHttpRequest.createRequestBody(businessParamMap))
            }
        }
    }

    /**
     * No business map is passed, and no dispatcher switch is made, so this runs in the caller's
     * context.
     */
    suspend fun getVipsMembership(): RequestResult<VipsMembershipPage> {
        return ReaderHttpRequest.httpExecute {
            mActivitiesApiService.getVipsMembershipPage(CDHttpRequest.createRequestBody())
        }
    }

    suspend fun getVipTask(): RequestResult<VipTaskPage> {
        return ReaderHttpRequest.httpExecute {
            mActivitiesApiService.getVipTask(CDHttpRequest.createRequestBody())
        }
    }

    suspend fun getSplashAd(): RequestResult<SplashAdPage> {
        return ReaderHttpRequest.httpExecute {
            mActivitiesApiService.getSplashAd(CDHttpRequest.createRequestBody())
        }
    }

    /**
     * This is the only parameterless method that moves to the IO dispatcher before calling
     * httpExecute.
     */
    suspend fun getReadPagePopupTask(): RequestResult<ReadPagePopupTaskPage> {
        return withContext(Dispatchers.IO) {
            ReaderHttpRequest.httpExecute {
                mActivitiesApiService.getReadPagePopupTask(CDHttpRequest.createRequestBody())
            }
        }
    }

    suspend fun getPreloadAd(): RequestResult<PreloadAdPage> {
        return ReaderHttpRequest.httpExecute {
            mActivitiesApiService.getPreloadAd(CDHttpRequest.createRequestBody())
        }
    }

    /**
     * The popup ad data comes from the getMainPopup endpoint.
     */
    suspend fun getPopupAd(): RequestResult<PopupAdPage> {
        return ReaderHttpRequest.httpExecute {
            mActivitiesApiService.getMainPopup(CDHttpRequest.createRequestBody())
        }
    }

    suspend fun getAppUpdateRule(): RequestResult<AppUpdateRule> {
        return ReaderHttpRequest.httpExecute {
            mActivitiesApiService.getAppUpdateRule(CDHttpRequest.createRequestBody())
        }
    }
}
