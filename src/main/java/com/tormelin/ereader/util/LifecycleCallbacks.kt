package com.tormelin.ereader.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.tormelin.ereader.ActivityStack
import com.tormelin.ereader.repository.biz.AppBizDataManager

/**
 * Feeds ActivityStack with the app's activities as they are created, started, stopped and
 * destroyed, and AppBizDataManager with the screen shown (the push-book popup follows it).
 */
class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = ActivityStack.onCreated(activity)

    override fun onActivityStarted(activity: Activity) = ActivityStack.onStarted(activity)

    override fun onActivityResumed(activity: Activity) = AppBizDataManager.updatePageState(activity)

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) = ActivityStack.onStopped(activity)

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) = ActivityStack.onDestroyed(activity)
}
