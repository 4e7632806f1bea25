package com.tormelin.ereader.repository.biz

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.util.AppBizUtils

internal suspend fun addToBookshelfAction(bookId: String?, chapterId: String?) {
    val repository = BookshelfRepository.getInstance()
    // Only a successful add (which also resyncs the shelf) shows the toast; an error is dropped
    // silently.
    when (val result = repository.addBookshelfBook(bookId, chapterId)) {
        is RequestResult.Success -> {
            AppBizUtils.showAddToBookshelfToast()
        }

        is RequestResult.Error -> {
        }
    }
}
