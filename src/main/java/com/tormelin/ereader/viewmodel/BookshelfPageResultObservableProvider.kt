/*
 * Gives a fresh, empty MutableLiveData for bookshelf page resource states on every call, with no
 * initial value set.
 */
package com.tormelin.ereader.viewmodel

import state.ResourceState
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.model.BookshelfPage

internal object BookshelfPageResultObservableProvider :
    Function0<MutableLiveData<ResourceState<BookshelfPage>>> {
    override fun invoke(): MutableLiveData<ResourceState<BookshelfPage>> {
        return MutableLiveData()
    }
}
