/*
 * Drives push messages, the check-in reminder, a deep link, the install referrer and ads through
 * Robolectric, with the StubServer started before each test and the app brought to its main screen
 * by AppDriver. A push is delivered by building CDFirebaseMessagingService around an Intent of
 * extras and running one start command. The resulting notifications are read from the shadow
 * NotificationManager, and started activities from the activities' shadows. Effects on the server,
 * such as the push token and the referrer report, are checked by reading StubServer state, which
 * every test shares with the app.
 */
package com.tormelin.ereader

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import app.receiver.push.PushReceiver
import com.tormelin.ereader.model.ChapterEndAd
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.push.firebase.CDFirebaseMessagingService
import com.tormelin.ereader.report.base.CDInstallReferrerReceiver
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.repository.AppCommonRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.SplashActivity
import com.tormelin.ereader.ui.pageView
import com.tormelin.ereader.ui.shownViews
import com.tormelin.ereader.ui.tap
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndAdView
import com.tormelin.ereader.util.AdMobAdsUtils
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.tormelin.ereader3.en.R
import stubs.server.StubServer

/** Push messages, the check-in reminder, deep links, the install referrer and the ads. */
@RunWith(RobolectricTestRunner::class)
class PushAndLinksTest {

    /**
     * The application context, used both for system services and for sending broadcasts to the
     * app's receivers.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter rather than a stored value, so each use fetches the shadow of the current
     * NotificationManager service.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    /**
     * Each test relies on the StubServer running before AppDriver launches the app.
     */
    @Before
    fun setUp() = AppDriver.startServer()

    /**
     * Runs the service's create and then one startCommand with flags 0 and start id 1, so the
     * service handles the extras in the intent once per call.
     */
    private fun deliverPush(extras: Intent) =
        Robolectric.buildService(CDFirebaseMessagingService::class.java, extras).create().startCommand(0, 1)

    @Test
    fun pushShowsANotificationWhoseTapOpensTheBook() {
        AppDriver.launchToMain()
        // This push carries only a token; the last check of this test expects "token-1" to end up
        // as the server user's pushToken.
        deliverPush(Intent().putExtra("token", "token-1"))
        // The message id "7" is the id the notification is then looked up by, and the action names
        // book 1003, which must reappear in the detail screen's "bookList" extra.
        deliverPush(Intent().putExtra("msgid", "7").putExtra("title", "New chapter").putExtra("act", "ndaction:tobookdetail(,bookid=1003)"))
        AppDriver.waitFor("the notification") { notifications.getNotification(7) != null }
        // The notification's content intent is what a tap would fire; it must target
        // SplashActivity, not the book detail directly.
        val tap = shadowOf(notifications.getNotification(7).contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component?.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, tap).setup().get()
        // The splash, started with the tapped intent, is expected to forward the action by
        // starting BookDetailActivity.
        val detail = shadowOf(splash).nextStartedActivity
        assertEquals(BookDetailActivity::class.java.name, detail.component?.className)
        assertTrue(detail.getStringExtra("bookList")!!.contains("1003"))
        // Confirms that the token from the first push reached the server as the newest user's
        // pushToken.
        AppDriver.waitFor("the token's registration") { StubServer.read { it.newestUser().pushToken } == "token-1" }
    }

    @Test
    fun reminderFiresWhenOnAndNotWhenOff() {
        AppDriver.launchToMain()
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // Launching the app schedules the reminder alarm; single() below also fails if more than
        // one alarm is scheduled.
        AppDriver.waitFor("the reminder's alarm") { alarms.scheduledAlarms.isNotEmpty() }
        val fire = shadowOf(alarms.scheduledAlarms.single().operation).savedIntent
        assertEquals(PushReceiver::class.java.name, fire.component?.className)
        // The alarm is fired by hand, by sending its pending intent's broadcast to PushReceiver;
        // notification id 8971 is the reminder's.
        context.sendBroadcast(fire)
        AppDriver.waitFor("the reminder") { notifications.getNotification(8971) != null }

        // Clears the first reminder, so the absence check below can only see a notification from
        // the second broadcast.
        context.getSystemService(NotificationManager::class.java).cancelAll()
        // Zeroes the value stored under this user's "localPush" key, so the reminder switch is the
        // only thing that changes between the two broadcasts.
        AppPreferencesHelper.sharedPrefs.putLong("localPush${UserManager.user?.userId}", 0L)
        // Turns the reminder off through the repository, then auto-logs in again so that
        // UserManager.user carries the new flag checked below.
        runBlocking {
            AppCommonRepository.setLocalPushStatus(false)
            UserRepository.getInstance().autoLogin()
        }
        assertTrue(UserManager.user?.isOpenCheckInReminder == false)
        context.sendBroadcast(fire)
        // There is no event to wait for when nothing should happen, so the test idles for a fixed
        // 500 ms before checking.
        AppDriver.idle(500)
        assertNull(notifications.getNotification(8971))
    }

    @Test
    fun deepLinkOpensItsBook() {
        val main = AppDriver.launchToMain(
            Intent(Intent.ACTION_VIEW, Uri.parse("c3weread://open?ndactionstr=ndaction%3Atobookdetail(%2Cbookid%3D1003)"))
        )
        var opened: Intent? = null
        // nextStartedActivity removes the intent it returns, so the test keeps it in opened while
        // checking for it.
        AppDriver.waitFor("the book") { shadowOf(main).nextStartedActivity?.also { opened = it } != null }
        assertEquals(BookDetailActivity::class.java.name, opened?.component?.className)
        assertTrue(opened!!.getStringExtra("bookList")!!.contains("1003"))
    }

    @Test
    fun installReferrerReachesTheServer() {
        AppDriver.launchToMain()
        // An explicit broadcast: setClass sends the INSTALL_REFERRER intent straight to
        // CDInstallReferrerReceiver.
        context.sendBroadcast(
            Intent("com.android.vending.INSTALL_REFERRER").setClass(context, CDInstallReferrerReceiver::class.java)
                .putExtra("referrer", "utm_source=test")
        )
        // Passes once any databack report on the server has a "Referrer" field equal to the
        // referrer that was sent.
        AppDriver.waitFor("the referrer's report") {
            StubServer.read { s -> s.databackReports.any { it.get("Referrer")?.asString == "utm_source=test" } }
        }
    }

    @Test
    fun adsShowTheirPlaceholders() {
        val main = AppDriver.launchToMain()
        AppDriver.waitFor("the rewarded ad") { AdMobAdsUtils.isRewardedAdReady("readRewardedAd") }
        var rewarded = false
        // The reward callback and the dialog are checked right after the call, so both must happen
        // within showRewardedAd; afterwards the same rewarded ad is no longer ready.
        AdMobAdsUtils.showRewardedAd(main, 3) { rewarded = true }
        assertTrue(rewarded && ShadowDialog.getLatestDialog().isShowing)
        assertTrue(!AdMobAdsUtils.isRewardedAdReady("readRewardedAd"))

        var native: NativeAd? = null
        // The listener only records a loaded ad; a failure is ignored, and then the wait for the
        // native ad below is never met.
        AdMobAdsUtils.loadNativeAd(main, 0, listOf(ChapterEndAd(unitID = ""), ChapterEndAd(unitID = "unit-2")),
            object : AdMobAdsUtils.NativeAdListener {
                override fun onNativeAdLoaded(ad: NativeAd?) { native = ad }
                override fun onAdFailedToLoad(error: LoadAdError?) {}
            })
        AppDriver.waitFor("the native ad") { native != null }
        assertNotNull(native?.headline)

        ReadBookActivity.start(main, ReadIntentionData("1007", "", 0, 0))
        val footer = AppDriver.follow(main, ReadBookActivity::class.java).findViewById<FrameLayout>(R.id.footerAdContainer)
        // The footer counts as loaded once its first child is an AdView with a responseInfo.
        AppDriver.waitFor("the reader's footer ad") { (footer.getChildAt(0) as? AdView)?.responseInfo != null }
        assertEquals(View.VISIBLE, footer.visibility)
    }

    @Test
    fun chapterEndShowsItsNativeAd() {
        val main = AppDriver.launchToMain()
        ReadBookActivity.start(main, ReadIntentionData("1007", "", 0, 0))
        val page = AppDriver.follow(main, ReadBookActivity::class.java).pageView()
        AppDriver.waitFor("the first chapter") { page.pages.lastOrNull()?.views.orEmpty().isNotEmpty() }
        // Each tap at 0.9 of the page moves on until pageIndex reaches the last page of the loaded
        // chapter, where the chapter-end ad view is placed.
        while (page.pageIndex < page.pages.lastIndex) page.tap(0.9f)
        // Passes once a shown ReadPageChapterEndAdView has a visible first child inside its adView
        // container.
        AppDriver.waitFor("the chapter-end ad") {
            page.shownViews().filterIsInstance<ReadPageChapterEndAdView>().any { it.findViewById<ViewGroup>(R.id.adView).getChildAt(0).visibility == View.VISIBLE }
        }
    }
}
