/*
 * Covers the start of the app: the first launch from the launcher as the server's guest, the
 * splash ad on a later start, how the privacy consent holds back the splash countdown, and the
 * gender choice. Each test starts the StubServer first and reaches the main screen once through
 * AppDriver.launchToMain. A further SplashActivity or ChooseGenderActivity is then built by hand,
 * so it runs as a later start with the guest already known. Results are checked against StubServer
 * state, UserManager.user and the shown views.
 */
package com.tormelin.ereader

import android.view.View
import android.widget.TextView
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.ui.activity.ChooseGenderActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.SplashActivity
import com.tormelin.ereader.viewmodel.SplashViewModel
import com.tormelin.ereader3.en.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

/** The start: launcher, splash, guest login, (gender), main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Every test needs the StubServer running before the app is launched.
     */
    @Before
    fun setUp() = AppDriver.startServer()

    @Test
    fun launcherOpensTheMainScreenAsTheServersGuest() {
        val main = AppDriver.launchToMain()
        // The logged-in user must be the guest that the server created most recently.
        assertEquals(StubServer.read { it.newestUser().userId }, UserManager.user?.userId)
        // The bottom tabs must show these four labels; other tests address the tabs by these
        // positions.
        assertTrue(AppDriver.shownTexts(main.findViewById(R.id.bottomTabView)).containsAll(listOf("Store", "Library", "Rewards", "Me")))
        assertTrue(main.isBookstoreShown())
    }

    @Test
    fun laterStartShowsTheServersSplashAdUntilSkipped() {
        AppDriver.launchToMain()
        // The app has already been started once, so this second splash runs as a later start,
        // which is when the server's splash ad is expected.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val skip = splash.findViewById<TextView>(R.id.skipView)
        // A visible skip view means the splash ad is on screen and counting down.
        AppDriver.waitFor("the splash ad") { skip.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.adIconView).visibility)
        assertTrue(skip.text.startsWith("Skip"))
        // Skipping must lead on to MainActivity, which AppDriver.follow expects as the next
        // screen.
        skip.performClick()
        AppDriver.follow(splash, MainActivity::class.java)
    }

    @Test
    fun splashAdCountsDownOnlyAfterThePrivacyConsent() {
        AppDriver.launchToMain()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // A simplified Chinese build asks for the privacy consent after the splash's delay.
        CDConfigs.isAbroad = false
        // These flags are process-wide settings that the splash reads.
        CDConfigs.isChineseLanguage = true
        AppDriver.waitFor("the privacy dialog") { splash.supportFragmentManager.findFragmentByTag("privacyFragmentTag")?.view != null }
        // The splash ad arrives while the dialog waits.
        splash.getViewModel(SplashViewModel::class.java).splashAdObservable.setValue(ActivitiesManager.getSplashAds()!!.first())
        // Ten idle seconds with the dialog still open: the checks below require that the ad icon
        // shows but the countdown has not started and the splash has not finished.
        AppDriver.idle(10_000)
        val skip = splash.findViewById<TextView>(R.id.skipView)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.adIconView).visibility)
        assertFalse(skip.visibility == View.VISIBLE || splash.isFinishing)
        // Accepting the consent through the dialog's positive button is what lets the countdown
        // start.
        splash.supportFragmentManager.findFragmentByTag("privacyFragmentTag")!!.requireView().findViewById<View>(R.id.positiveBtn).performClick()
        AppDriver.waitFor("the countdown") { skip.visibility == View.VISIBLE }
    }

    @Test
    fun chosenGenderGoesToTheServerThenToTheMainScreen() {
        AppDriver.launchToMain()
        val choose = Robolectric.buildActivity(ChooseGenderActivity::class.java).setup().get()
        choose.findViewById<View>(R.id.womanBtn).performClick()
        // The woman button is stored as gender 2, both in the local settings and as the server
        // user's sex.
        AppDriver.waitFor("the gender's save") { SettingsPreferencesHelper.getChosenGender() == 2 }
        assertEquals(2, StubServer.read { it.newestUser().sex })
        AppDriver.follow(choose, MainActivity::class.java)
    }
}
