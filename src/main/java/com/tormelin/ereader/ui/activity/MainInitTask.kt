/*
 * Runs MainActivity's start-up steps as a Runnable: it opens any deep link read from the
 * clipboard, calls the activity's static referrer, link and tracking helpers in a fixed order,
 * then passes the first-install flag to its view model.
 */
package com.tormelin.ereader.ui.activity

import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.util.AppBizUtils

class MainInitTask(val activity: MainActivity) : Runnable {
    override fun run() {
        val clipContent = AppBizUtils.consumeClipboardDeepLink()
        // Null, empty or blank clipboard text skips opening a link, but every later step still
        // runs.
        if (!clipContent.isNullOrBlank()) {
            MainActivity.openDeepLink(
                activity,
                clipContent,
                "",
                14,
                0L,
                "",
                0,
                -1
            )
        }
        MainActivity.registerInstallReferrerOf(activity)
        MainActivity.fetchFirebaseDynamicLinkOf(activity)
        MainActivity.handleFacebookDeepLinkOf(activity)
        MainActivity.initEventTracking(activity)
        MainActivity.peekViewModel(activity).run {
            setFirstInstallRun(CDConfigs.isFirstInstallRun)
        }
    }
}
