package com.tormelin.ereader.ui

import android.os.SystemClock
import android.view.MotionEvent
import androidx.test.core.app.ApplicationProvider
import com.tormelin.ereader.AppDriver
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.page.ReadPageView
import com.tormelin.ereader.readerengine.page.additionalpage.AdditionalTxtLineView
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintBaseView
import stubs.server.StubServer
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.fragment.BookshelfFragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import android.app.Activity
import com.tormelin.ereader3.en.R

/** The app's start (server at its seed, splash, guest login, main screen), reading settings reset. */
fun launchForReading(): MainActivity {
    AppDriver.startServer()
    resetReaderSettings()
    return AppDriver.launchToMain()
}

/** Reading settings kept by the last test (the control is one for the process) back to day, size 16. */
fun resetReaderSettings() {
    ReadBookControl.getInstance().run {
        if (isNight) applyColorStyle()
        textSize = 16
    }
}

private val controllers = ArrayList<ActivityController<out Activity>>()

/**
 * As startNextActivity (the activity the app asks for, of class T; waited for, as apps often ask
 * from a coroutine), kept for [closeActivities].
 */
inline fun <reified T : Activity> startTracked(): T = startTracked(T::class.java)

fun <T : Activity> startTracked(type: Class<T>): T {
    val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
    waitFor { app.peekNextStartedActivity() != null }
    val intent = app.nextStartedActivity
    check(intent?.component?.className == type.name) { "started ${intent?.component}" }
    return Robolectric.buildActivity(type, intent).setup().also { controllers += it }.get()
}

/** Leaves the activity as Android would after finish(): paused, stopped, destroyed. */
fun Activity.leave() {
    finish()
    controllers.filter { it.get() === this }.forEach { it.pause().stop().destroy(); controllers.remove(it) }
}

/**
 * Destroys the activities the test started: the event bus is one for the process, and a reader
 * left open would hear the next test's events.
 */
fun closeActivities() {
    controllers.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
    controllers.clear()
}

/** Once the app has started ([launchForReading]): opens the reader as its callers do, at a chapter (0-based), and waits for its first page. */
fun openReader(bookId: String, chapterIndex: Int = 0): ReadBookActivity {
    ReadBookActivity.start(ApplicationProvider.getApplicationContext(), ReadIntentionData(bookId, "", chapterIndex, 0))
    val reader = startTracked<ReadBookActivity>()
    waitFor { reader.pageView().pages.isNotEmpty() && reader.pageView().title().isNotEmpty() }
    return reader
}

/** From the main screen: the shelf tab, then a tap on the book in the shelf's first cell. */
fun MainActivity.openFirstShelfBook(): ReadBookActivity {
    val main = this
    main.findViewById<android.view.ViewGroup>(R.id.bottomTabView).getChildAt(1).performClick()
    val shelf = main.supportFragmentManager.fragments.filterIsInstance<BookshelfFragment>().single()
    val list = shelf.requireView().findViewById<RecyclerView>(R.id.bookshelfRecyclerView)
    waitFor { list.findViewHolderForAdapterPosition(0) != null }
    list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    val reader = startTracked<ReadBookActivity>()
    waitFor { reader.pageView().pages.isNotEmpty() && reader.pageView().title().isNotEmpty() }
    return reader
}

fun ReadBookActivity.pageView(): ReadPageView = findViewById(R.id.pageView)

/** The title of the chapter shown (its first page's title lines). */
fun ReadPageView.title(): String = pages.firstOrNull()?.lines?.filter { it.isTitle }?.joinToString(" ") { it.text } ?: ""

/** The inline views of the page shown. */
fun ReadPageView.shownViews(): List<AdditionalTxtLineView> = pages.getOrNull(pageIndex)?.views ?: emptyList()

/**
 * A tap at this fraction of the page's width (left third: back, right third: forward), on the
 * page's top edge, above the text and any inline view (a tap on a view goes to the view).
 */
fun ReadPageView.tap(xFraction: Float) {
    val time = SystemClock.uptimeMillis()
    val x = width * xFraction
    val y = 1f
    dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
}

/** Loading done: the spinner is gone. */
fun ReadBookActivity.waitLoaded() = waitFor { findViewById<android.view.View>(R.id.progressView).visibility != android.view.View.VISIBLE }

/** Taps forward until the chapter with this title shows (a bounded number of pages). */
fun ReadBookActivity.turnForwardTo(chapterTitle: String) {
    repeat(40) {
        if (pageView().title() == chapterTitle) return
        pageView().tap(0.9f)
        waitLoaded()
    }
    check(pageView().title() == chapterTitle) { "not reached: $chapterTitle" }
}

/** The pay page at the end of the page shown, once the locked chapter has loaded. */
fun ReadBookActivity.payHint(): ReadPagePayHintBaseView {
    waitLoaded()
    while (pageView().pageIndex < pageView().pages.lastIndex) pageView().tap(0.9f)
    waitFor { pageView().shownViews().any { it is ReadPagePayHintBaseView } }
    return pageView().shownViews().filterIsInstance<ReadPagePayHintBaseView>().single()
}

/** The user's coins on the server. */
fun serverCoins(): Int = StubServer.read { it.newestUser().coins }
