/*
 * On each call, it returns the BookshelfRepository from getInstance, as a no-argument factory
 * function.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.repository.BookshelfRepository

internal object BookshelfRepositoryProvider : Function0<BookshelfRepository> {

    override fun invoke(): BookshelfRepository {
        return BookshelfRepository.getInstance()
    }

}
