package com.tormelin.ereader.core.util

object ThreadUtil {

    /**
     * Runs block on a new thread of the given name.
     */
    fun threadExec(name: String, block: () -> Unit) {
        Thread(block, name).start()
    }
}
