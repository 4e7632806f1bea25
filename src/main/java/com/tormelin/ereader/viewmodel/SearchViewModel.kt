/*
 * Backs the search screen: the hot list, hints while typing, full results and the keyword history.
 * A hint request is cancelled by a newer hint or by a search, so late hints do not land over
 * results. search records the keyword first, then fetches page 1 and wraps matching text in
 * coloured spans. The history is a JSON string list in the app preferences, read fresh before
 * every change, so the stored copy stays the source of truth.
 */
package com.tormelin.ereader.viewmodel

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.lifecycle.MutableLiveData
import app.tracking.pageload.PageLoadReporter
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.HotSearchBook
import com.tormelin.ereader.model.SearchHintItem
import com.tormelin.ereader.model.SearchResult
import com.tormelin.ereader.repository.SearchRepository
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import kotlinx.coroutines.Job
import state.ResourceState

/**
 * 搜索: hot list, hints for what is typed, results (the keyword highlighted) and the history of
 * searched keywords (newest first, at most HISTORY_MAX, kept in the app preferences).
 */
class SearchViewModel : BaseViewModel() {

    companion object {
        private const val HISTORY_KEY = "searchHistory"
        private const val HISTORY_MAX = 10
        /**
         * Parsed once when the class loads and shared by every highlight call.
         */
        private val HIGHLIGHT_COLOR = Color.parseColor("#F450A1")
    }

    private val repository by lazy { SearchRepository() }

    val hotListObservable by lazy { MutableLiveData<ArrayList<HotSearchBook>>() }

    /** Hints with the keyword they were asked for. */
    val hintListObservable by lazy { MutableUnPeekLiveData<Pair<String, ArrayList<SearchHintItem>>>() }

    val searchResultObservable by lazy { MutableLiveData<ResourceState<SearchResult>>() }

    val historyObservable by lazy { MutableLiveData<ArrayList<String>>() }

    /**
     * The hint request in flight, kept so the next hint or search can cancel it.
     */
    private var hintJob: Job? = null

    fun getHotList() {
        launchOnIO {
            // The flag is set before the request, whatever its outcome.
            PageLoadReporter.hotListPending = true
            val result = repository.getHotList()
            if (result is RequestResult.Success) {
                // An error posts nothing, and a success without a list posts an empty list.
                hotListObservable.postValue(result.value?.resultInfo?.hotSearchBookList ?: arrayListOf())
            }
        }
    }

    /** A newer keyword cancels the hints still coming for an older one. */
    fun getHintList(keyword: String) {
        hintJob?.cancel()
        // The Pair keeps the keyword so the screen can ignore hints for text no longer typed.
        hintJob = launchOnIO {
            val result = repository.getRelatedKeywordList(keyword)
            if (result is RequestResult.Success) {
                val hints = result.value?.hintList ?: arrayListOf()
                // The hint items are changed in place before being posted.
                hints.forEach { it.hintHighlightStr = highlight(it.name, keyword) }
                hintListObservable.postValue(Pair(keyword, hints))
            }
        }
    }

    fun search(keyword: String) {
        // Stops pending hints so they cannot appear after the results.
        hintJob?.cancel()
        // Runs on the caller's thread because addHistory sets LiveData.value, so search must be
        // called from the main thread.
        addHistory(keyword)
        launchOnIO {
            // Loading is posted from IO here, not set directly as in the other screens.
            searchResultObservable.postValue(ResourceState.Loading())
            PageLoadReporter.doSearchPending = true
            when (val result = repository.doSearch(keyword, 1)) {
                is RequestResult.Success -> {
                    // A missing resultInfo becomes an empty SearchResult, so the loop below simply
                    // finds no books.
                    val searchResult = result.value?.resultInfo ?: SearchResult()
                    searchResult.resultSection.bookList.forEach { book ->
                        book.spannedBookName = highlight(book.name, keyword)
                        book.spannedAuthorName = highlight(book.author, keyword)
                        book.spannedIntroduce = highlight(book.introduce, keyword)
                        book.tagList.forEach { it.spannedName = highlight(it.name, keyword) }
                    }
                    searchResultObservable.postValue(ResourceState.Success(searchResult, result.description))
                }
                is RequestResult.Error -> searchResultObservable.postValue(ResourceState.ErrorState(result.exception))
            }
        }
    }

    /**
     * Reads the preferences on the caller's thread.
     */
    fun loadHistory() {
        historyObservable.value = readHistory()
    }

    fun clearHistory() {
        // With the key gone, readHistory returns an empty list.
        AppPreferencesHelper.sharedPrefs.remove(HISTORY_KEY)
        historyObservable.value = arrayListOf()
    }

    private fun addHistory(keyword: String) {
        val history = readHistory()
        // Removing first moves a repeated keyword to the front, so [a, b, c] plus b gives [b, a,
        // c] and nothing is duplicated.
        history.remove(keyword)
        history.add(0, keyword)
        // Eleven entries after an add drop the oldest, at the end, keeping HISTORY_MAX.
        while (history.size > HISTORY_MAX) {
            history.removeAt(history.size - 1)
        }
        AppPreferencesHelper.sharedPrefs.putString(HISTORY_KEY, GsonUtil.toJsonStr(history))
        historyObservable.value = history
    }

    /**
     * When the stored string is missing or cannot be parsed into a list, the result is a fresh
     * empty list.
     */
    private fun readHistory(): ArrayList<String> =
        GsonUtil.fromJsonStr<ArrayList<String>>(AppPreferencesHelper.sharedPrefs.getString(HISTORY_KEY))
            ?: arrayListOf()

    /** The text with every case-insensitive occurrence of keyword in the highlight colour. */
    private fun highlight(text: String, keyword: String): CharSequence {
        // A blank keyword has to return early. For an empty keyword indexOf matches at start with
        // length 0, so the loop below would never advance.
        if (keyword.isBlank() || text.isEmpty()) return text
        val spannable = SpannableString(text)
        // With text "Moon moon" and keyword "moon", the loop colours 0..4 and 5..9.
        var start = text.indexOf(keyword, ignoreCase = true)
        while (start >= 0) {
            spannable.setSpan(
                ForegroundColorSpan(HIGHLIGHT_COLOR), start, start + keyword.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Searching resumes after the match, so overlapping matches are skipped: "aaa" with
            // "aa" colours only 0..2.
            start = text.indexOf(keyword, start + keyword.length, ignoreCase = true)
        }
        return spannable
    }
}
