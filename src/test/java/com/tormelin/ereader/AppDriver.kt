package com.tormelin.ereader

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.io.File
import java.time.Duration

/**
 * Drives the app as Android would under Robolectric, against the server stand-in on this machine:
 * the launcher's start, the screens each screen starts, the main looper's clock.
 */
object AppDriver {

    /** The server stand-in on the app's port, its state back to the seed; the user's LiveData ready to post. */
    fun startServer() {
        StubServer.start(8686)
        StubServer.reset()
        dropCutOffPost(UserManager.userObservable)
    }

    /**
     * Robolectric empties the main looper after each test but keeps the app's singletons: a value
     * posted to [data] as the last test ended waits there for ever (its post no longer queued), and
     * LiveData posts nothing more.
     */
    private fun dropCutOffPost(data: LiveData<*>) {
        val field = { type: Class<*>, name: String -> type.getDeclaredField(name).apply { isAccessible = true } }
        val post = field(LiveData::class.java, "mPostValueRunnable").get(data)
        var queued = field(MessageQueue::class.java, "mMessages").get(Looper.getMainLooper().queue) as Message?
        while (queued != null && queued.callback !== post) queued = field(Message::class.java, "next").get(queued) as Message?
        if (queued == null) field(LiveData::class.java, "mPendingData").set(data, field(LiveData::class.java, "NOT_SET").get(null))
    }

    /** Runs the main looper [millis] of clock time ahead. */
    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Runs the main looper (and gives the app's background threads time) until [done] holds. */
    fun waitFor(what: String, timeoutMillis: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(50)
            Thread.sleep(10)
        }
    }

    /** The screen [from] started last, created and shown as Android would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: error("${from.javaClass.simpleName} started nothing")
        check(intent.component?.className == type.name) { "started ${intent.component?.className}, not ${type.name}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The launcher's start: the splash, then (guest logged in, splash done) the main screen. */
    fun launchToMain(launchIntent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launchIntent).setup().get()
        waitFor("the guest login and the splash's end") { UserManager.user != null && splash.isFinishing }
        return follow(splash, MainActivity::class.java)
    }

    /** The texts of the shown text views under [view], in layout order. */
    fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Draws the activity's window into a PNG file. */
    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
