/*
 * Keeps a daily check-in reminder in sync with a configuration that is held in memory, cached as
 * JSON under "localPushConfig", and refreshed from the server. Loading or refreshing that
 * configuration ends by rescheduling a repeating RTC_WAKEUP alarm that broadcasts to PushReceiver
 * at the configured HH:mm time. tryNotifyLocalCheckInPush posts a custom notification at most once
 * per day per user, after several gating checks. Tapping the notification opens SplashActivity
 * with extras, and handleLocalPushIntent later reads those extras to run the stored action and
 * report the click.
 */
package com.tormelin.ereader.repository.biz

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import app.receiver.push.PushReceiver
import androidx.core.app.NotificationCompat
import androidx.fragment.app.FragmentActivity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.util.NotificationUtil
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalPushConfig
import com.tormelin.ereader.repository.AppCommonRepository
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.ui.activity.SplashActivity
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader3.en.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 本地推送管理器
 */
object LocalPushManager {

    /**
     * All launched work in this object runs on this lazily created IO scope, so config loading,
     * saving and scheduling never run on the caller's thread.
     */
    private val mLoaderScope: CoroutineScope by lazy {
        CoroutineUtil.ioCoroutineScope("LocalPushManager")
    }
    /**
     * Starts as a default config so scheduling works before any cache or server data arrives. The
     * shown assignments only ever store non-null values.
     */
    private var localPushConfig: LocalPushConfig? = LocalPushConfig()

    /**
     * Cancelling first matters because the cancel and the new alarm use the same action, component
     * and request code 0, so the new alarm replaces the old one instead of adding a second.
     */
    fun scheduleLocalPush() {
        // 移除旧的本地推送
        cancelLocalPush()

        // 设置新的本地推送
        if (isSignInPushEnabled()) {
            // The safe cast yields null if the service is not an AlarmManager, and then
            // setRepeating is skipped without error.
            val alarmManager = CDApplication.CONTEXT.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            val intent = Intent(
                localPushAction()
            ).setClass(CDApplication.CONTEXT, PushReceiver::class.java)
            // FLAG_UPDATE_CURRENT reuses the matching PendingIntent and replaces its extras with
            // those of this intent.
            val mPendingIntent = PendingIntent.getBroadcast(
                CDApplication.CONTEXT,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            // A null config or a null pushTime both fall back to noon, and a blank value falls
            // back to noon below.
            val pushTime = localPushConfig?.pushTime ?: "12:00"

            val scheduleTime = if (pushTime.isBlank()) {
                "12:00"
            } else {
                pushTime
            }
            // Builds today's date at the parsed hour and minute with zero seconds. For example,
            // "21:30" gives today at 21:30:00.000 local time, and a time already past today gives
            // a trigger in the past.
            val scheduleTimeMills = try {
                val calendar = Calendar.getInstance()
                // The parser is lenient by default, so "25:00" rolls over to 01:00 and hours reads
                // 1. Text that cannot be parsed throws, which lands in the catch block.
                val date = SimpleDateFormat("HH:mm").parse(scheduleTime)
                calendar[Calendar.HOUR_OF_DAY] = date.hours
                calendar[Calendar.MINUTE] = date.minutes
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0
                calendar.timeInMillis
            } catch (e: Exception) {
                // 出错了认为是中午12点
                val calendar = Calendar.getInstance()
                calendar[Calendar.HOUR_OF_DAY] = 12
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0
                calendar.timeInMillis
            }

            // The alarm repeats every INTERVAL_DAY from the first trigger. Since API 19,
            // setRepeating alarms are inexact, so delivery can drift from the exact minute.
            alarmManager?.setRepeating(
                AlarmManager.RTC_WAKEUP,
                scheduleTimeMills,
                AlarmManager.INTERVAL_DAY,
                mPendingIntent
            )
        }
    }

    /**
     * Updates memory before the cache write, so readers see the new config at once. If no cache
     * exists, only memory changes, and write failures are swallowed.
     */
    private suspend fun saveLocalPushConfig(config: LocalPushConfig) {
        localPushConfig = config
        AppBizDataManager.getCache()?.let { localCache ->
            withContext(Dispatchers.IO) {
                runCatching {
                    localCache.put(
                        "localPushConfig", GsonUtil.toJsonStr(config)
                    )
                }
            }
        }
    }

    /**
     * Both flags must be true, and each defaults to true when missing. For example, no logged-in
     * user plus a config with a null flag still returns true.
     */
    fun isSignInPushEnabled(): Boolean {
        return (UserManager.user?.isOpenCheckInReminder
            ?: true) && (localPushConfig?.isSignInPushOpen
            ?: true)
    }

    /**
     * Compares the yyyy/MM/dd strings of now and the last stored push time. The key includes
     * userId, which interpolates as "null" when no user is logged in. The default 0L gives
     * 1970/01/01, and any exception returns false, which allows the push.
     */
    private fun hasPushedToday(): Boolean {
        return try {
            val today = Date(System.currentTimeMillis())
            val lastPushTimeMills = AppPreferencesHelper.sharedPrefs
                .getLong("localPush${UserManager.user?.userId}", 0L)
            val lastPushDate = Date(lastPushTimeMills)
            val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
            simpleDateFormat.format(today) == simpleDateFormat.format(lastPushDate)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Formats the current time in the language's target locale. When both calendars fall on the
     * same day of the year, the result is HH:mm, such as "09:05".
     */
    fun formatCurrentTime(): String {
        val now = Date()
        val calendar = Calendar.getInstance()
        calendar.time = now
        val calendarNow = Calendar.getInstance()
        return (if (calendarNow.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            SimpleDateFormat("HH:mm", CDLanguageBizManager.langIdTargetLocale)
        } else if (calendarNow.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            SimpleDateFormat("MM-dd HH:mm", CDLanguageBizManager.langIdTargetLocale)
        } else {
            SimpleDateFormat("yyyy-MM-dd HH:mm", CDLanguageBizManager.langIdTargetLocale)
        }).format(now)
    }

    /**
     * Does nothing unless the isLocalPush extra is true. The action extra is blanked before it is
     * performed, so handling the same intent again skips the action, while the click report still
     * runs on every call.
     */
    fun handleLocalPushIntent(activity: FragmentActivity, intent: Intent, fromLaunch: Boolean) {
        if (intent.getBooleanExtra("isLocalPush", false)) { // 本地推送
            // 唤端
            intent.getStringExtra("localPushNdAction")?.let { localPushNdAction ->
                if (!localPushNdAction.isBlank()) {
                    intent.putExtra("localPushNdAction", "")
                    NdActionUtil.performNdAction(
                        activity,
                        localPushNdAction,
                        LocalNdActionExtraParams(from = if (fromLaunch) "splash" else "")
                    )
                }
            }
            // 打点
            SensorsDataHelper.reportCDClick(intent.getStringExtra("localPushCDClickReport"))
        }
    }

    /**
     * Rebuilds a PendingIntent that matches the scheduled one (same action, component and request
     * code) so AlarmManager.cancel removes it. It also clears any notification shown under id
     * 8971.
     */
    fun cancelLocalPush() {
        val intent = Intent(
            localPushAction()
        ).setClass(CDApplication.CONTEXT, PushReceiver::class.java)
        val mPendingIntent = PendingIntent.getBroadcast(
            CDApplication.CONTEXT,
            0,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = CDApplication.CONTEXT.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        alarmManager?.cancel(mPendingIntent)

        val notificationManager =
            CDApplication.CONTEXT.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.cancel(8971)
    }

    /**
     * Both scheduling and cancelling build their intents from this value, and the two must produce
     * equal intents for cancelling to work.
     */
    fun localPushAction(): String {
        return "${CDApplication.CONTEXT.packageName}.localPush"
    }

    /**
     * The checks run in this order: notification permission, already signed in, push enabled,
     * already pushed today. The first one that fails ends the coroutine silently.
     */
    fun tryNotifyLocalCheckInPush() {
        mLoaderScope.launch {
            // 检查通知权限
            if (!NotificationUtil.isNotificationPermissionEnabled(CDApplication.CONTEXT)) {
                return@launch
            }
            if (UserManager.user?.hasSignIn == true) {
                return@launch
            }
            if (!isSignInPushEnabled()) {
                return@launch
            }
            if (hasPushedToday()) {
                return@launch
            }

            // The timestamp is stored before the config check, so a null pushNotificationInfo
            // still marks today as pushed for this user.
            AppPreferencesHelper.sharedPrefs
                .putLong("localPush${UserManager.user?.userId}", System.currentTimeMillis())

            val pushNotificationInfo =
                localPushConfig?.pushNotificationInfo ?: return@launch

            // The exposure event and the click payload carry the same four fields. The click
            // payload travels as JSON in the intent and is reported by handleLocalPushIntent when
            // the notification is tapped.
            SensorsDataHelper.reportCDExposure(HashMap<String, Any?>().also {
                it["position"] = 40150100L
                it["moduleid"] = pushNotificationInfo.id
                it["type"] = pushNotificationInfo.type
                it["serial"] = localPushConfig?.pushTime ?: ""
            })

            val clickCdTrackPositionStr = GsonUtil.toJsonStr(HashMap<String, Any?>().also {
                it["position"] = 40150100L
                it["moduleid"] = pushNotificationInfo.id
                it["type"] = pushNotificationInfo.type
                it["serial"] = localPushConfig?.pushTime ?: ""
            })

            // RemoteViews and the notification are built on the main dispatcher. A missing
            // NotificationManager ends the block before anything is built.
            withContext(Dispatchers.Main) {
                val notificationManager =
                    CDApplication.CONTEXT.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                        ?: return@withContext
                NotificationUtil.ensureNotificationChannel(
                    CDApplication.CONTEXT,
                    notificationManager
                )

                val packageName = CDApplication.CONTEXT.packageName
                val remoteViews = RemoteViews(
                    packageName,
                    R.layout.local_check_in_push
                )
                remoteViews.setTextViewText(
                    R.id.hintView,
                    CDApplication.CONTEXT.resources.getString(R.string.built_in_app_name) + "  " + formatCurrentTime()
                )
                // A null or blank title falls back to a string resource here, while
                // setContentTitle below receives the raw title.
                remoteViews.setTextViewText(
                    R.id.titleView,
                    pushNotificationInfo.title?.takeIf { it.isNotBlank() }
                        ?: CDApplication.RESOURCE_CONTEXT.getString(R.string.local_push_title)
                )
                remoteViews.setTextViewText(
                    R.id.contentView,
                    pushNotificationInfo.subTitle?.takeIf { it.isNotBlank() }
                        ?: CDApplication.RESOURCE_CONTEXT.getString(R.string.local_push_subtitle)
                )
                // Type 2 puts the right image in the second icon slot and uses the default icon
                // only if decoding throws. A null bitmap leaves the layout's own image in place.
                if (pushNotificationInfo.type == 2) {
                    remoteViews.setViewVisibility(R.id.type1IconView, View.GONE)
                    remoteViews.setViewVisibility(R.id.type2IconView, View.VISIBLE)
                    kotlin.runCatching {
                        pushNotificationInfo.getRightImageBitmap()?.let {
                            remoteViews.setImageViewBitmap(R.id.type2IconView, it)
                        }
                    }.onFailure {
                        remoteViews.setImageViewResource(
                            R.id.type2IconView,
                            R.drawable.local_check_in_push_default_icon
                        )
                    }
                } else {
                    remoteViews.setViewVisibility(R.id.type1IconView, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.type2IconView, View.GONE)
                    // These steps share one runCatching, so a failure in any of them skips the
                    // rest without a fallback. For example, an invalid color string makes
                    // parseColor throw IllegalArgumentException after the images are set, leaving
                    // the layout's default text colors.
                    kotlin.runCatching {
                        pushNotificationInfo.getRightImageBitmap()?.let {
                            remoteViews.setImageViewBitmap(R.id.type1IconView, it)
                        }
                        remoteViews.setImageViewBitmap(
                            R.id.backgroundView,
                            pushNotificationInfo.getBackgroundImageBitmap()
                        )
                        remoteViews.setTextColor(
                            R.id.titleView,
                            Color.parseColor(pushNotificationInfo.titleColor)
                        )
                        remoteViews.setTextColor(
                            R.id.contentView,
                            Color.parseColor(pushNotificationInfo.subTitleColor)
                        )
                    }
                }

                // The tap target is SplashActivity, and these extras are the contract that
                // handleLocalPushIntent reads. A blank link is replaced by the server's default
                // action.
                val intent = Intent(
                    CDApplication.CONTEXT,
                    SplashActivity::class.java
                )
                intent.putExtra("isLocalPush", true)
                intent.putExtra(
                    "localPushNdAction",
                    pushNotificationInfo.link?.takeIf { it.isNotBlank() }
                        ?: ServerConfigManager.getServerConfig().localPushDefaultAction
                )

                intent.putExtra(
                    "localPushCDClickReport",
                    clickCdTrackPositionStr
                )

                // The channel id passed to the builder is the current process name.
                val mBuilder = NotificationCompat.Builder(
                    CDApplication.CONTEXT,
                    AppUtil.getCurrentProcessName(CDApplication.CONTEXT)
                )
                val notification = mBuilder
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(pushNotificationInfo.title)
                    .setContentTitle(pushNotificationInfo.title)
                    .setContentText(pushNotificationInfo.subTitle)
                    .setTicker(pushNotificationInfo.title)
                    .setWhen(System.currentTimeMillis())
                    .setCustomContentView(remoteViews)
                    .setContentIntent(
                        PendingIntent.getActivity(
                            CDApplication.CONTEXT,
                            0,
                            intent,
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    )
                    .build()

                notification.flags =
                    notification.flags or Notification.FLAG_AUTO_CANCEL

                // The fixed id 8971 replaces any earlier reminder and lets cancelLocalPush remove
                // it.
                notificationManager.notify(8971, notification)
            }
        }
    }

    fun resetLocalPush() {
        // Saving and scheduling run sequentially in one coroutine, so the alarm is scheduled from
        // the reset config.
        mLoaderScope.launch {
            saveLocalPushConfig(LocalPushConfig())
            scheduleLocalPush()
        }
    }

    fun requestNewLocalPushConfig() {
        // A failed request keeps the current config, but the alarm is still rescheduled with it.
        mLoaderScope.launch {
            val config = requestLocalPushConfig()
            config?.let {
                saveLocalPushConfig(it)
            }
            scheduleLocalPush()
        }
    }

    /**
     * Returns null on an error result or a null value. Otherwise, it downloads the background and
     * right images to their local file paths when the config says they are needed, and only then
     * returns the config. The download results are not checked.
     */
    suspend fun requestLocalPushConfig(): LocalPushConfig? {
        return withContext(Dispatchers.IO) {
            val config = when (val requestResult = AppCommonRepository.getLocalPushConfig()) {
                is RequestResult.Success -> requestResult.value
                is RequestResult.Error -> return@withContext null
            } ?: return@withContext null

            if (config.pushNotificationInfo.needDownloadBackground()) {
                ReaderHttpRequest
                    .downloadFileSafe(
                        config.pushNotificationInfo.backgroundImgUrl,
                        config.pushNotificationInfo.getBackgroundImageFilePath()
                    )
            }
            if (config.pushNotificationInfo.needDownloadRightIcon()) {
                ReaderHttpRequest
                    .downloadFileSafe(
                        config.pushNotificationInfo.rightImgUrl,
                        config.pushNotificationInfo.getRightImageFilePath()
                    )
            }
            config
        }
    }

    fun initLocalPushConfig() {
        // Applies the cached config first, so a failed request still schedules with cached or
        // default values. Parse failures are ignored and leave the current config in place.
        mLoaderScope.launch {
            val localCache = AppBizDataManager.getCache() ?: return@launch
            runCatching {
                val config = GsonUtil.fromJsonStr(
                    localCache.getAsString("localPushConfig"),
                    LocalPushConfig::class.java
                )
                config?.let {
                    localPushConfig = it
                }
            }
            val configNew = requestLocalPushConfig()
            // 如果拉取成功更新缓存，否则用缓存的或者默认的
            configNew?.let {
                saveLocalPushConfig(it)
            }
            scheduleLocalPush()
        }
    }
}
