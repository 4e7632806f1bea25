/*
 * Passes its four values to the constructor and casts the result to T whatever modelClass is, so
 * it must only be asked for a ChapterViewModel.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds a ChapterViewModel for one book.
 */
class ChapterViewModelFactory(
    private val bookId: String,
    private val bookName: String,
    private val bookAuthor: String,
    private val coverUrl: String,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ChapterViewModel(bookId, bookName, bookAuthor, coverUrl) as T
}
