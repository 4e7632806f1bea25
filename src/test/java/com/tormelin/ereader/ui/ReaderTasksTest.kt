/*
 * Drives reading tasks, gifts to authors and the offers made on leaving a book, each test logging
 * in on the stub server with reader settings reset. shown and row wait until a fragment has a view
 * or a list row is bound, then return it. Tests with long animations pause ShadowChoreographer so
 * frames advance only with the clock. Several tests end by waiting out an animator or a pending
 * load, so nothing runs on into the next test. Points are read from the server's activity record
 * for the newest user.
 */
package com.tormelin.ereader.ui

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.AppDriver
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePopupTaskEntryInfoView
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.PurchaseRecordActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.SplashActivity
import com.tormelin.ereader.ui.fragment.PushBookPopupFragment
import com.tormelin.ereader.ui.fragment.ReadPagePopupTaskDialogFragment
import com.tormelin.ereader.ui.fragment.ReceiveReadTaskRewardWatchAdFragment
import com.tormelin.ereader.ui.fragment.ReportReadingTimeGetPointFragment
import com.tormelin.ereader.ui.fragment.ReturnReadRechargeRecommendCoinItemFragment
import com.tormelin.ereader.ui.fragment.ReturnReadRecommendFragment
import com.tormelin.ereader.ui.fragment.RewardGiftDialogFragment
import com.tormelin.ereader.ui.fragment.RewardGiftHistoryFragment
import com.tormelin.ereader.ui.fragment.RewardGiftSendSuccessDialogFragment
import com.tormelin.ereader.ui.fragment.WatchAdTaskCoolingFragment
import com.tormelin.ereader.util.AdMobAdsUtils
import com.tormelin.ereader.util.WatchAdTaskCoolingManager
import com.tormelin.ereader3.en.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

/** The reader's tasks, gifts to authors and the offers made to a reader leaving a book. */
@RunWith(RobolectricTestRunner::class)
class ReaderTasksTest {

    @Before
    fun setUp() {
        startServerAndLogIn()
        resetReaderSettings()
    }

    /**
     * 0 when the user has no activity record yet.
     */
    private fun points() = StubServer.read { it.activity[it.newestUser().userId]?.points ?: 0 }

    /**
     * Waits, naming the wait after T, for a T with a view, then returns the first T.
     */
    private inline fun <reified T : Fragment> shown(activity: FragmentActivity): T {
        AppDriver.waitFor(T::class.java.simpleName) { activity.supportFragmentManager.fragments.any { it is T && it.view != null } }
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().first()
    }

    /**
     * Waits until the row at the position is bound, then returns its item view.
     */
    private fun row(list: RecyclerView, position: Int): View {
        AppDriver.waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** From the app's start (splash, main screen), the reader opened on a book at a chapter (0-based). */
    private fun readerFromStart(bookId: String, chapterIndex: Int = 0): ReadBookActivity {
        // Unlike openReader, it starts from the main screen and follows the started activity from
        // it.
        val main = AppDriver.launchToMain()
        ReadBookActivity.start(main, ReadIntentionData(bookId, "", chapterIndex, 0))
        val reader = AppDriver.follow(main, ReadBookActivity::class.java)
        waitFor { reader.pageView().pages.isNotEmpty() && reader.pageView().title().isNotEmpty() }
        return reader
    }

    /** The task popup, opened as the reader does: a tap on the welfare-task entry on the page. */
    private fun taskPopup(reader: ReadBookActivity): ReadPagePopupTaskDialogFragment {
        // The entry is searched for in the whole content view tree, since it is not reached
        // through a fixed id.
        AppDriver.waitFor("the task entry") { reader.findViewById<View>(android.R.id.content).findEntry() != null }
        reader.findViewById<View>(android.R.id.content).findEntry()!!.performClick()
        return shown(reader)
    }

    /**
     * Depth-first search: the view itself if it is the entry, else the first match among its
     * children in order, or null for a view with no children.
     */
    private fun View.findEntry(): View? = if (this is ReadPagePopupTaskEntryInfoView) this
    else (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findEntry() } }

    @Test
    fun readingLongEnoughOffersTheReadTimeTaskToClaim() {
        val reader = readerFromStart("1003")
        // 90 seconds of reading is seeded before the next report.
        StubServer.edit { it.readingSeconds[it.newestUser().userId] = 90L }
        // The reader reports its reading time each minute; the answer offers the task reached.
        AppDriver.idle(61_000)
        // The report's answer brings up the claim prompt.
        val prompt = shown<ReportReadingTimeGetPointFragment>(reader)
        prompt.requireView().findViewById<View>(R.id.confirmBtn).performClick()
        // Confirming adds 10 points on the server.
        AppDriver.waitFor("the points") { points() == 10 }
        // Then the offer to watch an ad for the reward shows.
        shown<ReceiveReadTaskRewardWatchAdFragment>(reader)
    }

    @Test
    fun watchingAnAdCountsForTheTaskThenCoolingFollows() {
        val reader = readerFromStart("1003")
        val popup = taskPopup(reader)
        val watch = popup.requireView().findViewById<View>(R.id.watchBtn)
        // Preloads the ad and waits until the one under the key readRewardedAd is ready.
        AdMobAdsUtils.preloadAd(reader, 3)
        AppDriver.waitFor("the rewarded ad") { AdMobAdsUtils.isRewardedAdReady("readRewardedAd") }
        // The cooling is a minute's animator: frames follow the clock (else one idle runs it out).
        ShadowChoreographer.setPaused(true)
        watch.performClick()
        // The server counts one watched ad.
        AppDriver.waitFor("the ad's report") { StubServer.read { it.activity[it.newestUser().userId]?.adsWatched } == 1 }
        AppDriver.waitFor("the cooling") { WatchAdTaskCoolingManager.isReadPageRunning }
        // The task's first item is claimable now; the watch button shows the cooling.
        AppDriver.waitFor("the list refetched") { popup.watchAdTaskListAdapter.getItem(0)?.hasWatched == true }
        // A tap on the first row claims that item.
        row(popup.requireView().findViewById(R.id.watchAdTaskRecyclerView), 0).performClick()
        AppDriver.waitFor("the points") { points() == 10 }
        // The button takes one tap in two seconds of the wall clock.
        Thread.sleep(2_000)
        // This second tap shows the cooling ring as a child fragment of the popup.
        watch.performClick()
        AppDriver.waitFor("the cooling ring") { popup.childFragmentManager.fragments.any { it is WatchAdTaskCoolingFragment } }
        // The cooling's animator is the app's own, kept for the next test (whose clock starts again): let it run out.
        while (WatchAdTaskCoolingManager.isReadPageRunning) AppDriver.idle(1_000)
    }

    @Test
    fun aGiftSentToTheAuthorShowsInTheHistory() {
        val main = AppDriver.launchToMain()
        BookDetailActivity.startWithBook(main, "1001")
        val detail = AppDriver.follow(main, BookDetailActivity::class.java)
        // isShown is true only when the view and all its ancestors are visible.
        AppDriver.waitFor("the reward button") { detail.findViewById<View>(R.id.toolbarRewardView).isShown }
        detail.findViewById<View>(R.id.toolbarRewardView).performClick()
        val sheet = shown<RewardGiftDialogFragment>(detail)
        val send = sheet.requireView().findViewById<View>(R.id.sendGiftView)
        // The send view is enabled once the gifts have loaded.
        AppDriver.waitFor("the gifts") { send.isEnabled }
        // The success dialog turns a ring until closed: frames follow the clock, so idling ends.
        ShadowChoreographer.setPaused(true)
        send.performClick()
        // One gift is recorded; 40 coins are left after paying for it.
        AppDriver.waitFor("the gift sent") { StubServer.read { it.giftsSent.size } == 1 }
        assertEquals(40, StubServer.read { it.newestUser().coins })
        // A tap on the dialog's root closes it.
        shown<RewardGiftSendSuccessDialogFragment>(detail).requireView().findViewById<View>(R.id.rootContentView).performClick()

        PurchaseRecordActivity.start(detail)
        val records = AppDriver.follow(detail, PurchaseRecordActivity::class.java)
        // The gift history is the third page (index 2).
        records.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPager).currentItem = 2
        val history = shown<RewardGiftHistoryFragment>(records)
        val list = history.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        AppDriver.waitFor("the history") { list.adapter?.itemCount == 1 }
    }

    @Test
    fun leavingTheReaderShowsTheRecommendedBooksThenThePushedBook() {
        // The splash and main screen are built by hand, rather than with launchToMain, so the test
        // can pause and resume the main activity's controller itself.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        AppDriver.waitFor("the splash's end") { splash.isFinishing }
        // Paused right after setup, as it would be under the reader.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().pause()
        ReadBookActivity.start(main.get(), ReadIntentionData("1003"))
        val readerScreen = Robolectric.buildActivity(ReadBookActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup()
        val reader = readerScreen.get()
        reader.waitLoaded()
        // The report is seeded as in the first test. The prompt is dismissed so that back brings
        // up the leaving offer.
        StubServer.edit { it.readingSeconds[it.newestUser().userId] = 90L }
        AppDriver.idle(61_000)
        shown<ReportReadingTimeGetPointFragment>(reader).dismiss()
        // Back shows the recommendations; closing them finishes the reader.
        reader.onBackPressed()
        shown<ReturnReadRecommendFragment>(reader).requireView().findViewById<View>(R.id.closeBtn).performClick()
        assertTrue(reader.isFinishing)
        // Pausing the reader and resuming the main screen brings up the pushed-book popup there.
        readerScreen.pause()
        main.resume()
        shown<PushBookPopupFragment>(main.get())
        // Its book loaded, so that no answer reaches the next test.
        AppDriver.waitFor("the pushed book") { ShadowDialog.getShownDialogs().none { it is SimpleProgressDialog && it.isShowing } }
    }

    @Test
    fun leavingALockedChapterOffersARechargeFirst() {
        // Chapter index 2 of book 1001 is locked; back from its pay page offers a recharge.
        val reader = readerFromStart("1001", 2)
        reader.payHint()
        reader.onBackPressed()
        shown<ReturnReadRechargeRecommendCoinItemFragment>(reader)
    }
}
