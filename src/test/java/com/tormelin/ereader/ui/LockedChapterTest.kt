/*
 * Drives the reader over locked chapters of book 1001 and past the last chapter of book 1003,
 * using the helpers in ReaderTestSupport. After each step it checks the stub server's coin balance
 * and auto-buy set. setUp starts the server at its seed and opens the main screen. tearDown
 * destroys every activity the test started, so no reader is left to hear the next test's events.
 */
package com.tormelin.ereader.ui

import android.view.View
import android.widget.TextView
import com.tormelin.ereader.ui.adapter.BookstoreTypeAdapter
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintBaseView
import com.tormelin.ereader.ui.activity.EndBookRecommendActivity
import com.tormelin.ereader.ui.fragment.ReadPageRechargeDialogFragment
import com.tormelin.ereader3.en.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class LockedChapterTest {

    @Before
    fun setUp() {
        launchForReading()
    }

    @After
    fun tearDown() = closeActivities()

    /**
     * True only when the newest user's auto-buy set holds book 1001; a user with no entry gives
     * null, and null == true is false.
     */
    private fun autoBuyOn() = StubServer.read { s -> s.autoBuyBooks[s.newestUser().userId]?.contains(1001) == true }

    @Test
    fun buysALockedChapterWithCoinsAndReadsOn() {
        val reader = openReader("1001", 1)
        reader.turnForwardTo("The Ferryman's Map")
        val pay = reader.payHint()
        // Before the purchase, the checked phrase is on none of the locked chapter's pages.
        assertFalse(reader.pageView().pages.last().text.contains("you will have to g"))

        // Unticked: this purchase alone, auto-buy stays off.
        pay.findViewById<View>(R.id.autoBuyNextChapterGroupView).performClick()
        pay.findViewById<View>(R.id.payBtn).performClick()
        // Buying lays the chapter out again with its full text, so the test waits on the last
        // page's text rather than on a fixed delay.
        waitFor { reader.pageView().pages.last().text.contains("\"The song is in the tower,\" he said.") }
        // Once the chapter is bought, no page of it keeps the pay view.
        assertTrue(reader.pageView().pages.flatMap { it.views }.none { it is ReadPagePayHintBaseView })
        // 35 is the seeded balance less one chapter's price; the same 35 at the next lock shows
        // nothing more was bought.
        assertEquals(35, serverCoins())
        assertFalse(autoBuyOn())

        // The next chapter is locked still.
        reader.turnForwardTo("Breath of the Deep")
        // payHint waits until the pay view shows, so returning from it proves the next chapter is
        // still locked.
        reader.payHint()
        assertEquals(35, serverCoins())
    }

    @Test
    fun autoBuyBuysTheNextLockedChapterOnTheWay() {
        // Chapter indexes are 0-based, so 2 is the third chapter.
        val reader = openReader("1001", 2)
        val pay = reader.payHint()
        // The box starts ticked.
        assertTrue(pay.shouldShowHint())
        pay.findViewById<View>(R.id.payBtn).performClick()
        // The debit and the auto-buy flag both reach the server asynchronously, so the test waits
        // for both together.
        waitFor { serverCoins() == 35 && autoBuyOn() }
        reader.waitLoaded()

        reader.turnForwardTo("Breath of the Deep")
        waitFor { reader.pageView().pages.last().text.contains("found she had always known the tune") }
        // 35 falls to 20: the next chapter was bought on the way, at 15 coins.
        assertEquals(20, serverCoins())
    }

    @Test
    fun shortOfCoinsTheBuyButtonOpensTheRechargeSheet() {
        // The balance is set before the reader opens, so the pay page is built with only 10 coins.
        StubServer.edit { it.newestUser().coins = 10 }
        val reader = openReader("1001", 2)
        reader.payHint().findViewById<View>(R.id.payBtn).performClick()
        waitFor { reader.supportFragmentManager.fragments.any { it is ReadPageRechargeDialogFragment } }
        // The recharge sheet opened and no coins were taken.
        assertEquals(10, serverCoins())
    }

    @Test
    fun pastTheLastChapterTheEndOfBookFeedShows() {
        val reader = openReader("1003", 3)
        // The page count is read once; one tap per page of the last chapter moves past its end.
        repeat(reader.pageView().pages.size) { reader.pageView().tap(0.9f) }
        val end = startTracked<EndBookRecommendActivity>()
        val feed = end.findViewById<RecyclerView>(R.id.bookstoreRecyclerView).adapter as BookstoreTypeAdapter
        // The feed's adapter fills only after its request returns.
        waitFor { feed.data.isNotEmpty() }
        assertEquals("You have finished The Orchard Letters.", end.findViewById<TextView>(R.id.bookRemarkView).text.toString())
    }
}
