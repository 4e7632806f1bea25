/*
 * Receives a broadcast and passes the context and the possibly null intent unchanged to
 * CDInstallReferrerReceiverManager.
 */
package com.tormelin.ereader.report.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class CDInstallReferrerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        CDInstallReferrerReceiverManager.handleBroadcastReceiver(context, intent)
    }
}
