/*
 * Fetches the top recommend page through the view model's repository and hands its RequestResult
 * back unchanged.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookshelfTopRecommendPage

internal suspend fun BookshelfViewModel.topRecommendJob(): RequestResult<BookshelfTopRecommendPage> {
    return bookshelfRepository.getTopRecommendPage()
}
