/*
 * Checks whether to show the push-book popup, normally once per calendar day. A day comparison
 * against a timestamp in shared preferences gates the run, and a running flag in AppBizDataManager
 * is set around the work and cleared in finally. After waiting the configured seconds, the popup
 * is shown on the main thread only when MainActivity is on top with its bookshelf or bookstore
 * visible.
 */
package com.tormelin.ereader.repository.biz

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import com.tormelin.ereader.ActivityStack
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.fragment.PushBookPopupFragment

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 检查是否有阅读过书籍的用户
 */
internal suspend fun checkHasReadBookFromAppStartForPushBookPopup() {
    try {
        val now = Date(System.currentTimeMillis())
        val last = AppPreferencesHelper.sharedPrefs.getLong(
            "lastCheckHasReadBookFromAppStartForPushBookPopup", 0L
        )
        val lastDate = Date(last)
        // Both times become day strings; a missing key gives 0, the epoch date, which won't match
        // today, and any exception here lets the check go on.
        val dateFormat = SimpleDateFormat("yyyy/MM/dd")
        val nowString = dateFormat.format(now)
        val lastString = dateFormat.format(lastDate)
        if (nowString == lastString) {
            return
        }
    } catch (e: Exception) {
    }

    //防并发执行
    if (AppBizDataManager.isCheckRunning()) {
        AppBizDataManager.setCheckRunning(false)
        return
    }
    AppBizDataManager.setCheckRunning(true)
    try {
        // The day is recorded before the config and pending checks, so a run that returns early
        // still counts as today's check.
        AppPreferencesHelper.sharedPrefs.putLong(
            "lastCheckHasReadBookFromAppStartForPushBookPopup",
            System.currentTimeMillis()
        )
        //根据从app启动停留的时间，决定是否显示books弹框
        val unreadSeconds = AppBizDataManager.currentUserConfig().pushBookPopupConfig.unreadSeconds
        if (unreadSeconds <= 0) {
            return
        }
        if (AppBizDataManager.isPopupPending()) {
            //pending中，直接取消本次弹框
            return
        }
        // Seconds become milliseconds as a Long, so 30 gives 30000; pending is checked again after
        // the wait because it can change meanwhile.
        delay(unreadSeconds.toLong() * 1000)
        if (AppBizDataManager.isPopupPending()) {
            //pending中，直接取消本次弹框
            return
        }
        val activity: Activity? = ActivityStack.getTopActivity()
        val currentActivity = activity as? FragmentActivity
        if (!AppUtil.isActivityEffective(currentActivity)) {
            return
        }
        if (currentActivity is MainActivity) {
            if (!currentActivity.isBookshelfShown() && !currentActivity.isBookstoreShown()) {
                //不在Bookshelf/Bookstore中，不弹框
                return
            }
            if (PushBookPopupFragment.isShown()) {
                //已经弹出过
                return
            }
            //切换到主线程显示弹框
            withContext(Dispatchers.Main) {
                // The last argument is 1 when the bookstore is showing, otherwise 0.
                PushBookPopupFragment.newInstance(
                    2,
                    "0", "0",
                    if (currentActivity.isBookstoreShown()) 1 else 0
                ).show(
                    currentActivity.getSupportFragmentManager(),
                    "pushBookPopupFragment"
                )
            }
        }
    } finally {
        AppBizDataManager.setCheckRunning(false)
    }
}
