package com.tormelin.ereader.report.base

import android.content.Context
import android.content.Intent

/**
 * The store's install-referrer broadcast: its "referrer" extra is kept and reported.
 */
object CDInstallReferrerReceiverManager {

    const val ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER"

    fun handleBroadcastReceiver(context: Context, intent: Intent?) {
        if (intent?.action != ACTION_INSTALL_REFERRER) return
        ReportBizManager.onInstallReferrer(intent.getStringExtra("referrer") ?: return)
    }
}
