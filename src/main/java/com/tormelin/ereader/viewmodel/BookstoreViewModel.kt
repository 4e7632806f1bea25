/*
 * Fetches the bookstore tab list from the repository and publishes it to observers. On success it
 * also saves the page to the cache; on failure it falls back to that cache. schemeId is set from
 * the same page or cache entry as the published list, so the two stay in step. Visible-tab
 * exposure reporting and recent-read lookups run independently on launchOnIO.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookstoreServerTab
import com.tormelin.ereader.model.LocalBookstoreTabItem
import com.tormelin.ereader.model.LocalRecentReadInfo
import com.tormelin.ereader.repository.BookstoreRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 首页书城
 * 用于tab、接口请求等
 */
class BookstoreViewModel : BaseViewModel() {
    private val repository by lazy { BookstoreRepository() }

    val serverTabListResultObservable by lazy {
        MutableUnPeekLiveData<ArrayList<BookstoreServerTab>>()
    }

    /**
     * 实验ID
     */
    var schemeId = 0
        /**
         * Only written inside requestServerTabList, alongside each tab list post; stays 0 until a
         * list arrives.
         */
        private set

    val recentReadObservable by lazy {
        MutableUnPeekLiveData<LocalRecentReadInfo>()
    }

    fun resetServerTabList() {
        launchOnIO {
            AppBizDataManager.clearBookstoreTabCache()
            // The cache is cleared first and fallback is skipped, so a failed reset posts nothing
            // and observers keep their previous list.
            requestServerTabList(skipCache = true)
        }
    }

    /**
     * 请求服务端tab列表，失败时（除非跳过缓存）回退到本地缓存
     */
    private suspend fun requestServerTabList(skipCache: Boolean = false) {
        // postValue is used below because this block runs off the main thread.
        withContext(Dispatchers.IO) {
            val requestRet = repository.getServerTabList()
            if (requestRet is RequestResult.Success && requestRet.value != null) {
                val serverTabListPage = requestRet.value!!
                schemeId = serverTabListPage.schemeId
                serverTabListResultObservable.postValue(serverTabListPage.tabList)
                AppBizDataManager.saveBookstoreTabCache(serverTabListPage)
            } else if (!skipCache) {
                val serverTabListInfo = AppBizDataManager.getBookstoreTabCache()
                if (serverTabListInfo != null) {
                    // Only an entry with a positive cacheTime is published; any other entry is
                    // deleted and no list is posted.
                    if (serverTabListInfo.cacheTime > 0) {
                        schemeId = serverTabListInfo.schemeId
                        serverTabListResultObservable.postValue(serverTabListInfo.tabList)
                    } else {
                        AppBizDataManager.clearBookstoreTabCache()
                    }
                }
            }
        }
    }

    /**
     * tab view 曝光统计
     * @param adapterData tab 数据列表
     * @param showIndexList 当前可见的item索引
     */
    fun handleTabViewExposure(
        adapterData: ArrayList<LocalBookstoreTabItem>?,
        showIndexList: ArrayList<Int>?
    ) {
        launchOnIO {
            // With three tab items and showIndexList [0, 5], index 5 is dropped by getOrNull and
            // only one position is reported.
            if (!adapterData.isNullOrEmpty() && !showIndexList.isNullOrEmpty()) {
                val trackPositionList = arrayListOf<String>()
                showIndexList.forEach { showIndex ->
                    adapterData.getOrNull(showIndex)
                        ?.let { trackPositionList.add(it.cdTrackPosition) }
                }
                // Reports the positions collected above in showIndexList order; a null or empty
                // input skips the report entirely.
                SensorsDataHelper.reportCDExposure(
                    30000100L,
                    trackPositionList
                )
            }
        }
    }

    /**
     * 获取Tab列表
     */
    fun getServerTabList() {
        // Default skipCache is false, so a failed request may still publish the cached tabs.
        launchOnIO { requestServerTabList() }
    }

    fun getRecentReadInfo() {
        launchOnIO {
            val result = ReadBookDataManager.getRecentReadInfo()
            recentReadObservable.postValue(result)
        }
    }
}
