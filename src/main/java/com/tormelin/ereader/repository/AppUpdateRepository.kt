package com.tormelin.ereader.repository

import android.content.Intent
import android.net.Uri
import com.tormelin.ereader.core.business.CDApplication

/**
 * The app's updates: a new version is installed from the app's store page.
 */
object AppUpdateRepository {

    val installer = Installer()

    class Installer {
        /** Opens the app's page in the store, where the new version is installed. */
        fun installApp() {
            val context = CDApplication.CONTEXT
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
