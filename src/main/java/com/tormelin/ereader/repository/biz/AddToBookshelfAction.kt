package com.tormelin.ereader.repository.biz

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.util.AppBizUtils

internal suspend fun addToBookshelfAction(bookId: String?, chapterId: String?) {
    val repository = BookshelfRepository.getInstance()
    // Only a successful add shows the toast and resyncs the shelf; an error is dropped silently.
    when (val result = repository.addBookshelfBook(bookId, chapterId)) {
        is RequestResult.Success -> {
            AppBizUtils.showAddToBookshelfToast()
            BookshelfRepository.getInstance().syncBookshelf()
        }

        is RequestResult.Error -> {
        }
    }
}
