package com.tormelin.ereader.ui

import android.app.Activity
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tormelin.ereader.AppDriver
import com.tormelin.ereader.repository.UserRepository
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The server stand-in at its seed and a guest logged in, as the app's start leaves it. */
fun startServerAndLogIn() {
    AppDriver.startServer()
    runBlocking { UserRepository.getInstance().autoLogin(true) }
}

/**
 * Runs the main looper (its clock 50 ms on each round) until the condition holds; the app's calls
 * answer on other threads.
 */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Starts, as Android would, the activity the app last asked for; it must be of class T. */
inline fun <reified T : Activity> startNextActivity(): T {
    val intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
    check(intent?.component?.className == T::class.java.name) { "started ${intent?.component}" }
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}
