/*
 * Supplies a new ReadPageHintRechargeCoinAdapter, built with false and true, on every invocation.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import com.tormelin.ereader.ui.adapter.ReadPageHintRechargeCoinAdapter

object RechargeCoinAdapterFactory : () -> ReadPageHintRechargeCoinAdapter {

    override fun invoke(): ReadPageHintRechargeCoinAdapter {
        return ReadPageHintRechargeCoinAdapter(false, true)
    }
}
