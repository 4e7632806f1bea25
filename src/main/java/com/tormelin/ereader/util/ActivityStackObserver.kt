package com.tormelin.ereader.util

import android.app.Activity
import com.tormelin.ereader.ActivityStack
import com.tormelin.ereader.core.business.CDConfigs

/**
 * Once the last activity is gone, no screen owns the send id any more: it is cleared.
 */
class ActivityStackObserver : ActivityStack.Observer {

    override fun onActivityRemoved(activity: Activity) {
        if (ActivityStack.getTopActivity() == null) CDConfigs.forceClearSendId()
    }
}
