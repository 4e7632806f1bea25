/*
 * Fetches the watch ad task page through the view model's repository and passes its RequestResult
 * back as is.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookshelfWatchAdTaskPage

internal suspend fun BookshelfViewModel.watchAdTaskJob(): RequestResult<BookshelfWatchAdTaskPage> {
    return bookshelfRepository.getWatchAdTaskPage()
}
