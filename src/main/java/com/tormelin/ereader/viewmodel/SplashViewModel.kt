/*
 * Supplies the splash screen with push setup and a splash ad. Push setup runs at most once while
 * the shared flag stays set. The ad is chosen on an IO coroutine, first from the cached list and
 * otherwise from a freshly fetched page, and posted to observers.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.component.core.CDRouter
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.model.SplashAd
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.util.PushMessageHandlerUtil

class SplashViewModel : BaseViewModel() {

    val splashAdObservable: MutableUnPeekLiveData<SplashAd> by lazy {
        MutableUnPeekLiveData()
    }

    fun registerPushService() {
        // Repeat calls do nothing once the flag is set; it is set before the coroutine runs, so a
        // failing init is not retried.
        if (PushMessageHandlerUtil.pushEnabled) return
        PushMessageHandlerUtil.pushEnabled = true
        launchOnIO {
            if (CDConfigs.isAbroad) {
                CDRouter.navigation("/cd_push_firebase/init")
            } else {
                CDRouter.navigation("/cd_push_umeng/init")
            }
        }
    }

    fun getSplashAd() {
        launchOnIO {
            val now = System.currentTimeMillis()
            // An ad qualifies when now lies in [beginTime, endTime) and the manager still allows it
            fun predicate(splashAd: SplashAd): Boolean {
                val startTime = DateTimeUtil.utcDateTimeStrToUnixTimestamp(splashAd.beginTime)
                val endTime = DateTimeUtil.utcDateTimeStrToUnixTimestamp(splashAd.endTime)
                return now >= startTime && now < endTime && ActivitiesManager.isAdAvailable(splashAd.id)
            }

            // The first matching cached ad wins; a null list or no match leaves cachedAd null.
            val cachedAd = ActivitiesManager.getSplashAds()?.find { predicate(it) }?.also {
                splashAdObservable.postValue(it)
            }

            // The page is fetched even when a cached ad was already posted
            val splashAdPage = ActivitiesManager.fetchSplashAdPage()
            // Observers get at most one ad, since the fetched page is searched only when no cached
            // ad was posted.
            if (cachedAd == null) {
                splashAdPage?.adList?.find { predicate(it) }?.let {
                    splashAdObservable.postValue(it)
                }
            }
        }
    }

}
