/*
 * Posts the app's notifications through one channel whose id is the current process name and whose
 * label is the app's label. On Android O and later, ensureNotificationChannel creates that channel
 * when it is missing. notify calls it before building a notification with the same channel id, so
 * the channel exists when the notification is posted. The other two methods check whether
 * notifications are enabled for the app and open the system page where the user can turn them on.
 */
package com.tormelin.ereader.core.util

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * The app's notifications go to one channel, named after the app's process.
 */
object NotificationUtil {

    fun ensureNotificationChannel(
        context: Context,
        notificationManager: NotificationManager? = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    ) {
        // Notification channels exist only from Android O; below that, or without a manager,
        // nothing is done.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || notificationManager == null) return
        val channelId = AppUtil.getCurrentProcessName(context)
        // The lookup comes first, so the channel is created only once for each process name.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            val name = context.applicationInfo.loadLabel(context.packageManager)
            notificationManager.createNotificationChannel(
                NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }

    fun isNotificationPermissionEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun openNotificationPermissionSetting(activity: Activity) {
        // From Android O this opens the app's own notification settings; earlier versions open the
        // app details page, addressed by a "package:" uri.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
        }
        activity.startActivity(intent)
    }

    /**
     * Posts a notification that opens intent when tapped; badge is the count shown on the icon.
     */
    fun notify(
        context: Context, notifyId: Int, smallIcon: Int, appName: String?, title: String?, msg: String?,
        intent: Intent, badge: Int
    ) {
        // Without a notification manager, nothing is posted.
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        ensureNotificationChannel(context, manager)
        // notifyId is also the request code, so each id has its own PendingIntent.
        // FLAG_UPDATE_CURRENT puts the latest intent's extras into an existing one with the same
        // id, and FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        val pendingIntent = PendingIntent.getActivity(
            context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The channel id must equal the one ensureNotificationChannel created. A null or blank
        // title falls back to appName, and auto cancel removes the notification once it is tapped.
        val notification = NotificationCompat.Builder(context, AppUtil.getCurrentProcessName(context))
            .setSmallIcon(smallIcon)
            .setContentTitle(if (title.isNullOrBlank()) appName else title)
            .setContentText(msg)
            .setNumber(badge)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // Posting again with the same notifyId replaces the earlier notification.
        manager.notify(notifyId, notification)
    }
}
