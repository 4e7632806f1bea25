/*
 * Broadcast receiver that asks LocalPushManager to try the local check-in notification when the
 * intent carries LocalPushManager's local push action.
 */
package app.receiver.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tormelin.ereader.repository.biz.LocalPushManager

class PushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

        // Any other action is ignored.
        when (intent.action) {
            LocalPushManager.localPushAction() -> {
                LocalPushManager.tryNotifyLocalCheckInPush()
            }
        }
    }
}
