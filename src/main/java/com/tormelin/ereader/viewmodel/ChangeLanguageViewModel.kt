/*
 * loadLanguages posts Loading at once, fetches the list on the IO dispatcher and keeps a copy in
 * languages. changeLanguage looks the id up only in that copy, so before a successful load it
 * always posts false.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import api.ConfigApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.langresource.LangListItem
import java.util.Locale
import state.ResourceState

/** The languages the server offers, and the switch to one of them. */
class ChangeLanguageViewModel : BaseViewModel() {

    private val languageList = MutableUnPeekLiveData<ResourceState<List<LangListItem>?>>()
    val languageListState: LiveData<ResourceState<List<LangListItem>?>> = languageList

    private val changeResult = MutableUnPeekLiveData<Boolean>()
    val changeLanguageResult: LiveData<Boolean> = changeResult

    private var languages: List<LangListItem> = emptyList()

    fun loadLanguages() {
        languageList.postValue(ResourceState.Loading())
        launchOnIO {
            val result = ReaderHttpRequest.httpExecute {
                CDHttpRequest.getApiService(ConfigApi::class.java).getLangList(CDHttpRequest.createRequestBody())
            }
            when (result) {
                is RequestResult.Success -> {
                    // A success with no value clears the kept list, so later switches post false
                    // until the next load.
                    languages = result.value ?: emptyList()
                    languageList.postValue(ResourceState.Success(languages, result.description))
                }
                is RequestResult.Error -> languageList.postValue(ResourceState.ErrorState(result.exception))
            }
        }
    }

    /** Switches to a language of the list; false when it is not in the list. */
    fun changeLanguage(langId: Int) {
        val item = languages.firstOrNull { it.langId == langId }
        if (item != null) {
            // The locale is built from the item's language tag; for example, "pt-BR" gives
            // Portuguese for Brazil.
            CDLanguageBizManager.changeLanguage(item.langId, Locale.forLanguageTag(item.langCode))
        }
        // Posts true only when the id was found and the switch was handed to CDLanguageBizManager.
        changeResult.postValue(item != null)
    }
}
