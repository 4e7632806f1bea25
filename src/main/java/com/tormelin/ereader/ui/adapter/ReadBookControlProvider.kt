/*
 * Lets callers fetch ReadBookControl.getInstance() through a plain no-argument function value.
 */
package com.tormelin.ereader.ui.adapter

import com.tormelin.ereader.readerengine.ReadBookControl

internal object ReadBookControlProvider : Function0<ReadBookControl> {
    override fun invoke(): ReadBookControl {
        return ReadBookControl.getInstance()
    }

}
