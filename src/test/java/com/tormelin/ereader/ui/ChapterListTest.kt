/*
 * Tests the chapter list and bulk chapter buying for the book at store position 2. openChapterList
 * enters through the detail page's latest chapter, so the list opens on its last page. pickPage
 * opens the page picker, then finds its wheel and its confirm button by walking the view tree.
 * bulkBuyFromDetail sets the user's coins on the server and goes through the bulk-buy dialog's two
 * buy clicks. Tests check page labels, chapter names, and the purchases and coins stored on the
 * server.
 */
package com.tormelin.ereader.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.contrarywind.view.WheelView
import com.tormelin.ereader.AppDriver
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.ChapterListActivity
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader3.en.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class ChapterListTest {

    @Before
    fun setUp() = AppDriver.startServer()

    /** The detail page's latest chapter opens the chapter list at that chapter's page. */
    private fun openChapterList(detail: BookDetailActivity = openBookFromStore(2)): ChapterListActivity {
        waitFor { detail.findViewById<TextView>(R.id.titleView).text == "The Clockmaker's Alibi" }
        detail.findViewById<View>(R.id.bookLatestChapterContainer).performClick()
        return startNextActivity()
    }

    private fun ChapterListActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ChapterListActivity.row(position: Int): View {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.scrollToPosition(position)
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Turns the page picker's wheel to [index] and confirms. */
    private fun ChapterListActivity.pickPage(index: Int) {
        findViewById<View>(R.id.pageIndicatorView).performClick()
        val content = findViewById<ViewGroup>(android.R.id.content)
        // The picker is taken to be the last child added to the content frame.
        val picker = content.getChildAt(content.childCount - 1)
        picker.findWheel().setCurrentItem(index)
        // The confirm button is found by its text, since it is looked up without an id.
        picker.findViewWithText(getString(R.string.confirm)).performClick()
    }

    private fun ChapterListActivity.rowName(position: Int) = (row(position).findViewById<TextView>(R.id.chapterNameView)).text.toString()

    /** Opens the book's detail and, with [coins] in the user's balance, buys from its first paid chapter with the bulk-buy dialog's default choice. */
    private fun bulkBuyFromDetail(coins: Int): BookDetailActivity {
        val detail = openBookFromStore(2)
        waitFor { detail.findViewById<TextView>(R.id.titleView).text == "The Clockmaker's Alibi" }
        // Coins are set only once the page has loaded, before the buy button is tapped.
        StubServer.edit { s -> s.newestUser().coins = coins }
        detail.findViewById<View>(R.id.toolbarBuyView).performClick()
        waitFor { detail.supportFragmentManager.fragments.any { it is BulkBuyDialogFragment } }
        val dialog = detail.supportFragmentManager.fragments.filterIsInstance<BulkBuyDialogFragment>().single().requireView()
        val options = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { options.childCount > 0 }
        // The first click takes the default choice and shows a confirmation reading "Buy 3
        // chapters"; the second click confirms it.
        dialog.findViewById<View>(R.id.buyBtn).performClick()
        waitFor { dialog.findViewById<TextView>(R.id.contentView).text.startsWith("Buy 3 chapters") }
        dialog.findViewById<View>(R.id.buyBtn).performClick()
        return detail
    }

    @Test
    fun pagesReversesAndJumpsWithThePicker() {
        val list = openChapterList()
        // Entry shows page 3 of 3 starting at Chapter 101; with page 2 starting at 51, each page
        // holds 50 chapters.
        waitFor { list.text(R.id.pageIndicatorView) == "3/3" && list.rowName(0) == "Chapter 101" }

        list.findViewById<View>(R.id.previousPageBtn).performClick()
        waitFor { list.text(R.id.pageIndicatorView) == "2/3" && list.rowName(0) == "Chapter 51" }

        list.findViewById<View>(R.id.orderBtn).performClick()
        // Reversing page 2 puts its last chapter, 100, first.
        waitFor { list.rowName(0) == "Chapter 100" }
        assertEquals(list.getString(R.string.desc_order), list.text(R.id.orderBtn))

        list.pickPage(0)
        // Page 1 in descending order starts at Chapter 50.
        waitFor { list.text(R.id.pageIndicatorView) == "1/3" && list.rowName(0) == "Chapter 50" }
    }

    @Test
    fun buysSeveralChaptersWithCoinsAndMarksThem() {
        val detail = bulkBuyFromDetail(500)
        // The three chapters after the first paid one; their cost of 75 works out at 25 coins
        // each.
        waitFor { StubServer.read { s -> s.purchased(s.newestUser().userId).toList() } == listOf(1006003L, 1006004L, 1006005L) }
        assertEquals(500 - 75, StubServer.read { s -> s.newestUser().coins })

        val list = openChapterList(detail)
        waitFor { list.text(R.id.pageIndicatorView) == "3/3" }
        list.pickPage(0)
        // After the jump to page 1, row 2 must read as purchased while row 5 shows an empty price.
        waitFor { list.row(2).findViewById<TextView>(R.id.chapterPriceView).text == list.getString(R.string.already_purchased) }
        assertEquals("", list.row(5).findViewById<TextView>(R.id.chapterPriceView).text.toString())
    }

    @Test
    fun aBuyWithoutEnoughCoinsIsRefusedAndOpensRecharge() {
        val detail = bulkBuyFromDetail(20)
        // With 20 coins, short of the 75 needed, the app is expected to start an activity whose
        // class name contains ".pay.", buy nothing and leave the coins unchanged.
        waitFor { shadowOf(detail).nextStartedActivity?.component?.className?.contains(".pay.") == true }
        assertTrue(StubServer.read { s -> s.purchased(s.newestUser().userId).isEmpty() })
        assertEquals(20, StubServer.read { s -> s.newestUser().coins })
    }

    private fun View.findWheel(): WheelView {
        if (this is WheelView) return this
        // runCatching turns a subtree with no wheel into a skip to the next child; because it is
        // inline, the return inside leaves findWheel itself at the first match.
        if (this is ViewGroup) for (i in 0 until childCount) runCatching { return getChildAt(i).findWheel() }
        error("no wheel")
    }

    private fun View.findViewWithText(text: String): View {
        if (this is TextView && this.text == text) return this
        if (this is ViewGroup) for (i in 0 until childCount) runCatching { return getChildAt(i).findViewWithText(text) }
        // Same walk as findWheel: a failed subtree is skipped, and the first view whose text
        // equals the given text is returned.
        error("no view with $text")
    }
}
