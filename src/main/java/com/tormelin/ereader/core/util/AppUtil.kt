package com.tormelin.ereader.core.util

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.provider.Settings
import androidx.core.content.pm.PackageInfoCompat
import kotlin.system.exitProcess

object AppUtil {

    fun getAndroidId(context: Context): String? = try {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    } catch (e: Exception) {
        null
    }

    /** The version name of the app, "" when it can't be read. */
    fun getAppVersion(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    /** The version code of the app as text, "" when it can't be read. */
    fun getAppVersionCode(context: Context): String = try {
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toString()
    } catch (e: Exception) {
        ""
    }

    fun getCurrentProcessName(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
        val pid = Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return manager?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName ?: context.packageName
    }

    fun isMainProcess(context: Context): Boolean = getCurrentProcessName(context) == context.packageName

    /** True while the activity is neither finishing nor destroyed. */
    fun isActivityEffective(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    /** True when the top activity of the app's task is the one of the given simple class name. */
    @Suppress("DEPRECATION")
    fun isActivityRunningOnTop(activity: Activity, activityName: String): Boolean {
        val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        val top = manager.appTasks.firstOrNull()?.taskInfo?.topActivity ?: return false
        return top.className.substringAfterLast('.') == activityName
    }

    fun killProcess() {
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    fun triggerGC() {
        Runtime.getRuntime().gc()
    }
}
