/*
 * Wraps a plain function as a LiveData Observer; equality and hash follow the function, so
 * wrappers of one lambda instance are interchangeable.
 */
package com.tormelin.ereader.ui.fragment

import androidx.lifecycle.Observer

class FunctionDelegateObserver<T>(private val function: (T) -> Unit) : Observer<T> {

    override fun onChanged(t: T) {
        function.invoke(t)
    }

    override fun equals(other: Any?): Boolean {
        return other is FunctionDelegateObserver<*> && function == other.function
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
