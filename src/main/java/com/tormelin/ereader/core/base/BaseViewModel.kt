/*
 * Makes the ViewModel itself a CoroutineScope by reusing the context of viewModelScope, so any
 * launch inside it is tied to the ViewModel's lifetime.
 */
package com.tormelin.ereader.core.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Base ViewModel: a coroutine scope cancelled when the ViewModel is cleared.
 */
open class BaseViewModel : ViewModel(), CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = viewModelScope.coroutineContext

    /**
     * Runs the block on Dispatchers.IO, and the returned Job can cancel it early.
     */
    fun launchOnIO(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.IO, block = block)
}
