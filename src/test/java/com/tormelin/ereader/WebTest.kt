/*
 * Checks the app's web pages: the welfare tab's page, the privacy policy page and the screens
 * opened by calls on the JavaScript bridge. Each test starts the StubServer and launches the app
 * to its main screen. The page a web view loaded is taken from its shadow's last loaded URL and
 * then fetched again from the server, since Robolectric's web view renders nothing. Bridge calls
 * are made with jsBridge.invoke, and the screen each call opens is read from the activity shadow's
 * next started intent.
 */
package com.tormelin.ereader

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.tormelin.component.webviewcache.CDWebView
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.PoliciesActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.VipTaskActivity
import com.tormelin.ereader.ui.activity.VipsMembershipActivity
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader3.en.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** Web pages: the welfare tab, a policies page and what the JS bridge opens. */
@RunWith(RobolectricTestRunner::class)
class WebTest {

    /**
     * The StubServer, which serves the h5 pages, must be running before each test.
     */
    @Before
    fun setUp() = AppDriver.startServer()

    /** The page the web view loaded, as the server serves it. */
    private fun loadedPage(webView: CDWebView): String {
        // Robolectric records the URL the web view was told to load; the assertion message is the
        // URL itself.
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url, url.startsWith("http://localhost:8686/h5/"))
        // Fetches the same URL again, so the text returned is the server's page and not anything
        // the web view rendered.
        return URL(url).readText()
    }

    @Test
    fun welfareTabLoadsTheWelfareCentre() {
        val main = AppDriver.launchToMain()
        // Child 2 of the bottom tabs is the third tab, the welfare page.
        main.findViewById<LinearLayout>(R.id.bottomTabView).getChildAt(2).performClick()
        AppDriver.idle()
        val webView = main.findViewById<CDWebView>(R.id.cdWebView)
        assertTrue(loadedPage(webView).contains("<h1>Welfare centre</h1>"))
        // Robolectric loads no page, so the client's onPageFinished is called by hand; the web
        // view must be visible after it.
        shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)
        assertEquals(View.VISIBLE, webView.visibility)

        // Robolectric's web view keeps no history of its own: the page loaded, then a link followed
        shadowOf(webView).pushEntryToHistory(webView.url)
        // With two history entries a back press must go back inside the web view once and leave
        // the main screen open.
        shadowOf(webView).pushEntryToHistory("http://localhost:8686/h5/help_center.html")
        main.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertTrue(!main.isFinishing)
    }

    @Test
    fun policiesPageLoadsThePrivacyPolicy() {
        AppDriver.launchToMain()
        val policies = Robolectric.buildActivity(PoliciesActivity::class.java).setup().get()
        // The privacy policy row opens a CDWebViewActivity whose page must contain the policy's
        // title, in any case.
        policies.findViewById<View>(R.id.privacyPolicyContainer).performClick()
        val web = AppDriver.follow(policies, CDWebViewActivity::class.java)
        assertTrue(loadedPage(web.findViewById(R.id.cdWebView)).contains("Privacy policy", ignoreCase = true))
    }

    @Test
    fun eachBridgeCallOpensWhatItNames() {
        AppDriver.launchToMain()
        val web = Robolectric.buildActivity(
            CDWebViewActivity::class.java,
            Intent().putExtra("url", "http://localhost:8686/h5/welfare_center.html")
        ).setup().get()
        val bridge = web.findViewById<CDWebView>(R.id.cdWebView).jsBridge
        // Each entry gives a bridge method, its JSON argument and the screen that method must
        // start.
        val calls = listOf(
            Triple("showBookDetail", """{"bookId":"1003"}""", BookDetailActivity::class.java),
            Triple("ndAction", """{"action":"ndaction:tobookdetail(,bookid=1003)"}""", BookDetailActivity::class.java),
            Triple("showBookList", """{"listId":"1","title":"Top"}""", BookListActivity::class.java),
            Triple("readBook", """{"bookId":"1003","chapterIndex":0}""", ReadBookActivity::class.java),
            Triple("openWebView", """{"url":"http://localhost:8686/h5/help_center.html"}""", CDWebViewActivity::class.java),
            Triple("showPointsCenter", "{}", CDWebViewActivity::class.java),
            Triple("showVipMembership", "{}", VipsMembershipActivity::class.java),
            Triple("showVipTask", "{}", VipTaskActivity::class.java),
            Triple("showBookshelf", "{}", MainActivity::class.java),
        )
        // nextStartedActivity removes each intent it returns, so every pass through the loop sees
        // only the screen its own call started.
        for ((method, json, screen) in calls) {
            bridge.invoke(method, json)
            var started: Intent? = null
            AppDriver.waitFor(method) { shadowOf(web).nextStartedActivity?.also { started = it } != null }
            // The method name is the assertion message, so a failure names the bridge call.
            assertEquals(method, screen.name, started?.component?.className)
        }
        // By now the web activity must be finishing.
        assertTrue(web.isFinishing)
        // The title bar call answers synchronously with a JSON result and hides the common
        // toolbar.
        assertEquals("""{"result":true}""", bridge.invoke("nativeTitleBarVisible", """{"visible":false}"""))
        assertEquals(View.GONE, web.findViewById<View>(R.id.commonToolbarRootView).visibility)
    }
}
