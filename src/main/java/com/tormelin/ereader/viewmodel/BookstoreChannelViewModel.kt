/*
 * Loads bookstore channel pages and list-item refreshes through BookstoreRepository and posts the
 * results to UnPeek LiveData observers. getChannelDetails chooses between the network and a
 * temporary disk cache. It decides using a process-wide set of channel ids being loaded, the reset
 * argument and this ViewModel's loading flag. Successful network pages are written to the cache
 * under a key built from channel and skip. A read-record map is filled from the database by two
 * loaders and queried through isBookRecorded.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.cache.CacheManager
import com.tormelin.ereader.model.BookstoreChannelPage
import com.tormelin.ereader.model.LocalBookstoreTypeRefreshData
import com.tormelin.ereader.repository.BookstoreRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import state.ResourceState
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BookstoreChannelViewModel : BaseViewModel() {
    /**
     * Set true whenever a request takes a network path and false when a cached page is served.
     * While true, later non-first, non-reset calls bypass the cache and pass their skipBooks
     * through.
     */
    private var loading = false

    private val repository by lazy { BookstoreRepository() }

    val typePageResultObservable by lazy { MutableUnPeekLiveData<ResourceState<BookstoreChannelPage>>() }

    val refreshTypeDataObservable by lazy { MutableUnPeekLiveData<LocalBookstoreTypeRefreshData>() }

    val refreshReadRecordEntity by lazy { MutableUnPeekLiveData<String>() }

    /**
     * A concurrent map lets launched coroutines write entries while isBookRecorded reads them
     * without extra locking.
     */
    private val readRecordMap = ConcurrentHashMap<String, Boolean>()

    /**
     * Starts true and is cleared on the first report, so the report is sent at most once per
     * ViewModel instance.
     */
    private var reported = true

    fun reportChannelNotFullScreen(channelId: Int) {
        if (reported) {
            reported = false
            launchOnIO { repository.reportChannelNotFullScreen(channelId) }
        }
    }

    fun refreshReadRecordEntityWithBookId(bookId: String) {
        // Blank ids are ignored, so nothing is queried or posted for them.
        if (bookId.isBlank()) return
        launchOnIO {
            val record = ReadBookDataManager.getReadRecordFromDB(bookId)
            // A missing record is stored as an explicit false entry rather than left absent.
            readRecordMap[bookId] = record != null
            // Posts the id rather than the result, so observers call isBookRecorded for that id
            // afterwards.
            refreshReadRecordEntity.postValue(bookId)
        }
    }

    fun isBookRecorded(bookId: String): Boolean {
        // Ids never looked up default to false.
        return readRecordMap[bookId] ?: false
    }

    fun getChannelDetails(
        serverData: String,
        channelId: Int,
        schemeId: Int,
        lastListIndex: Int,
        reset: Boolean = false,
        skip: Int = 0,
        skipBooks: Int = 0
    ) {
        launchOnIO {
            // The first request for a channel id in the process always goes to the network with
            // skipBooks 0. It also registers the id so that later calls fall through to the
            // branches below.
            if (!AppBizDataManager.loadingChannelIds.contains(channelId)) {
                AppBizDataManager.loadingChannelIds.add(channelId)
                loading = true
                getChannelDetailsFromNetwork(serverData, channelId, schemeId, skip, lastListIndex, 0)
                return@launchOnIO
            }
            // reset forces a fresh network load with skipBooks 0, ignoring any cached page.
            if (reset) {
                loading = true
                getChannelDetailsFromNetwork(serverData, channelId, schemeId, skip, lastListIndex, 0)
                return@launchOnIO
            }
            if (loading) {
                getChannelDetailsFromNetwork(serverData, channelId, schemeId, skip, lastListIndex, skipBooks)
                return@launchOnIO
            }
            // Otherwise try the cached page first and only hit the network when it has no cache time
            val key = "BookstoreTypeViewModel-$channelId-$skip"
            // A missing entry and a parse failure both produce null, so an unreadable entry is
            // cleared and refetched below.
            val page = withContext(Dispatchers.IO) {
                try {
                    CacheManager.getTmpDiskCache().getString(key)?.let {
                        return@withContext Gson().fromJson<BookstoreChannelPage>(it, object : TypeToken<BookstoreChannelPage>() {}.type)
                    }
                } catch (_: Exception) {
                }
                null
            }
            // A cacheTime of 0 or less counts as unusable. For example, channel 7 with skip 20
            // reads and clears the key "BookstoreTypeViewModel-7-20".
            if (page != null && page.cacheTime > 0L) {
                loading = false
                typePageResultObservable.postValue(ResourceState.Success(page))
            } else {
                loading = true
                CacheManager.clearTmpDiskCache(key)
                getChannelDetailsFromNetwork(serverData, channelId, schemeId, skip, lastListIndex, skipBooks)
            }
        }
    }

    private suspend fun getChannelDetailsFromNetwork(
        serverData: String,
        channelId: Int,
        schemeId: Int,
        skip: Int,
        lastListIndex: Int,
        skipBooks: Int,
    ) {
        withContext(Dispatchers.IO) {
            val result = repository.getChannelDetails(serverData, channelId, schemeId, lastListIndex, skip, skipBooks)
            when (result) {
                is RequestResult.Success -> {
                    // parsedSendId runs on every book before saving, so the cached page holds
                    // books after that call.
                    result.value?.bookList?.forEach { item -> item.books.forEach { book -> book.parsedSendId() } }
                    // The key matches the one read in getChannelDetails; skipBooks is not part of
                    // it.
                    result.value?.let { CacheManager.saveToTmpDiskCache("BookstoreTypeViewModel-$channelId-$skip", it) }
                    // A Success with a null value is still posted, but nothing is cached for it.
                    typePageResultObservable.postValue(ResourceState.Success(result.value))
                }
                is RequestResult.Error -> {
                    // Failures post ErrorState and leave the cache untouched.
                    typePageResultObservable.postValue(ResourceState.ErrorState(result.exception))
                }
            }
        }
    }

    fun getBookstoreTypeItemRefresh(
        extData: String,
        channelId: Int,
        schemeId: Int,
        listId: Int,
        listIndex: Int,
        skipBooks: Int,
        take: Int,
        itemType: Int
    ) {
        launchOnIO {
            val result = repository.getBookstoreTypeItemRefresh(extData, channelId, schemeId, listId, listIndex, skipBooks, take, 0)
            when (result) {
                is RequestResult.Success -> {
                    // A null value or item ends the call without posting, and errors are also
                    // dropped silently.
                    val item = result.value?.item ?: return@launchOnIO
                    item.books.forEach { it.parsedSendId() }
                    // Carries the caller's listIndex and itemType unchanged, together with the
                    // skipBooks returned by the server.
                    refreshTypeDataObservable.postValue(
                        LocalBookstoreTypeRefreshData(
                            listIndex,
                            itemType,
                            result.value!!.skipBooks,
                            item.header,
                            item.books,
                            item.tagList,
                            item.banner
                        )
                    )
                }
                is RequestResult.Error -> {
                }
            }
        }
    }

    fun getAllReadRecordEntity() {
        launchOnIO {
            ReadBookDataManager.getAllReadRecordFromDB()?.let {
                // A null or empty result leaves the map as it was. Otherwise the map is rebuilt,
                // so earlier false entries are dropped.
                if (it.isNotEmpty()) {
                    readRecordMap.clear()
                    it.forEach { entity ->
                        readRecordMap[entity.bookId] = true
                    }
                }
            }
        }
    }
}
