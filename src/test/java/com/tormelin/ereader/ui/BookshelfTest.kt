/*
 * Tests the bookshelf tab against the stub server. setUp starts the server, launches to the main
 * screen, taps the second bottom tab and keeps the BookshelfFragment. The helpers read the shelf
 * adapter's book ids, read the server's shelf for the newest user, and click a button in the
 * toolbar's overflow popup. Each test acts through the screen and then checks both the list and
 * the server's copy.
 */
package com.tormelin.ereader.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.AppDriver
import com.tormelin.ereader.model.BookshelfAdapterItem
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.ui.activity.BookshelfRecommendActivity
import com.tormelin.ereader.ui.activity.ReadHistoryActivity
import com.tormelin.ereader.ui.adapter.BookshelfAdapter
import com.tormelin.ereader.ui.adapter.ReadHistoryAdapter
import com.tormelin.ereader.ui.fragment.BookshelfFragment
import com.tormelin.ereader3.en.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BookshelfTest {

    private lateinit var shelf: BookshelfFragment

    @Before
    fun setUp() {
        AppDriver.startServer()
        val main = AppDriver.launchToMain()
        // The bookshelf tab of the bottom bar.
        main.findViewById<ViewGroup>(R.id.bottomTabView).getChildAt(1).performClick()
        // single() fails if the tab tap did not add exactly one BookshelfFragment.
        shelf = main.supportFragmentManager.fragments.filterIsInstance<BookshelfFragment>().single()
    }

    private fun shelfAdapter() = shelf.requireView().findViewById<RecyclerView>(R.id.bookshelfRecyclerView).adapter as BookshelfAdapter

    /**
     * The safe cast with mapNotNull drops cells whose data is not a BookshelfBook, such as the ad
     * and add cells, so the seeded shelf reads as ["1001", "1003"].
     */
    private fun shownBookIds() = shelfAdapter().data.mapNotNull { (it.data as? BookshelfBook)?.bookId }

    /**
     * The server keeps numeric ids; mapping them to strings makes them comparable with
     * shownBookIds.
     */
    private fun serverShelf() = StubServer.read { s -> s.shelves[s.newestUser().userId]!!.map { it.toString() } }

    private fun popupButton(id: Int) {
        shelf.requireView().findViewById<View>(R.id.toolbarMoreBtn).performClick()
        // Robolectric returns the most recently shown popup, so this works only right after the
        // more button has opened it.
        shadowOf(shelf.requireActivity().application).latestPopupWindow.contentView.findViewById<View>(id).performClick()
    }

    @Test
    fun shelfShowsTheSeededBooksAndDeletesOneInEditMode() {
        waitFor { shownBookIds() == listOf("1001", "1003") }
        // An ad cell after the second book, the add cell last.
        waitFor { shelfAdapter().data.map { it.itemType } == listOf(1, 1, 3, 2) }

        popupButton(R.id.bookshelfEditBtn)
        // Edit mode redraws the list on the next frame, with a delete button on each book.
        val list = shelf.requireView().findViewById<RecyclerView>(R.id.bookshelfRecyclerView)
        // The holder is awaited because edit mode rebinds the rows on a later frame.
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        val deleteBtn = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.deleteBtn)
        assertEquals(View.VISIBLE, deleteBtn.visibility)
        deleteBtn.performClick()
        // Deletion waits on a confirmation dialog; its confirm button completes it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmBtn).performClick()

        waitFor { shownBookIds() == listOf("1003") }
        // The server shelf must match the screen once the book is gone.
        assertEquals(listOf("1003"), serverShelf())
    }

    @Test
    fun recommendationsOpenFromTheTopBannerAndAddABook() {
        val banner = shelf.requireView().findViewById<View>(R.id.topBannerGroupView)
        // The banner stays hidden until its recommendation has loaded.
        waitFor { banner.visibility == View.VISIBLE }
        banner.performClick()
        val recommend = startNextActivity<BookshelfRecommendActivity>()
        // The most read book not on the shelf comes first.
        waitFor { recommend.findViewById<android.widget.TextView>(R.id.bookNameView).text == "The Clockmaker's Alibi" }

        recommend.findViewById<View>(R.id.floatBtn).performClick()
        // A newly added book goes to the front, both on the server and in the list.
        waitFor { serverShelf().first() == "1006" }
        waitFor { shownBookIds().first() == "1006" }
    }

    @Test
    fun readHistoryAddsToTheShelfDeletesAndClears() {
        waitFor { shownBookIds().isNotEmpty() }
        popupButton(R.id.readHistoryBtn)
        val history = startNextActivity<ReadHistoryActivity>()
        val adapter = history.findViewById<RecyclerView>(R.id.readHistoryRecycleView).adapter as ReadHistoryAdapter
        // Seeded history order: 1001, then 1002.
        waitFor { adapter.data.map { it.bookId } == listOf("1001", "1002") }
        // A book read late yesterday is "yesterday" whatever the hour now (calendar days, not 24-hour spans).
        val yesterday = SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }.time)
        assertEquals(history.getString(R.string.read_history_yesterday), adapter.formatReadTime(history, "$yesterday 23:59:59"))

        // 1002 is not on the shelf: its add button adds it.
        val list = history.findViewById<RecyclerView>(R.id.readHistoryRecycleView)
        // Position 1 is book 1002, the one that is not on the shelf.
        val addBtn = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.addToBookshelfBtn)
        assertEquals(View.VISIBLE, addBtn.visibility)
        addBtn.performClick()
        waitFor { serverShelf().first() == "1002" }

        // Deleting row 0 removes 1001, leaving 1002 alone in the server's history.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.deleteBtn).performClick()
        waitFor { StubServer.read { s -> s.readHistory[s.newestUser().userId]!!.map { it.bookId } } == listOf(1002) }

        history.findViewById<View>(R.id.clearBtn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmBtn).performClick()
        // Both the screen list and the server copy must be empty before the empty view is checked.
        waitFor { adapter.data.isEmpty() && StubServer.read { s -> s.readHistory[s.newestUser().userId]!!.isEmpty() } }
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.emptyGroupView).visibility)
    }
}
