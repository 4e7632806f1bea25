/*
 * Drives the search screen through its views under Robolectric. setUp calls
 * AppDriver.startServer(), launches the main screen, taps the bookstore toolbar and builds the
 * activity that tap asked for, so each test starts on a new SearchActivity. Tests type into the
 * input, click the search button, then read the data lists of the screen's RecyclerView adapters.
 * Results arrive on other threads, so checks are polled with waitFor. Together the tests cover hot
 * searches and hints, keyword results that open a book, recommendations when nothing matches, and
 * a history that keeps each keyword once, newest first.
 */
package com.tormelin.ereader.ui

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.AppDriver
import com.tormelin.ereader.model.SearchBook
import com.tormelin.ereader.model.SearchResultAdapterItem
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.SearchActivity
import com.tormelin.ereader.ui.adapter.SearchHintAdapter
import com.tormelin.ereader.ui.adapter.SearchHistoryAdapter
import com.tormelin.ereader.ui.adapter.SearchHotAdapter
import com.tormelin.ereader.ui.adapter.SearchResultAdapter
import com.tormelin.ereader.ui.fragment.BookstoreFragment
import com.tormelin.ereader3.en.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    private lateinit var search: SearchActivity

    @Before
    fun setUp() {
        AppDriver.startServer()
        val main = AppDriver.launchToMain()
        val bookstore = main.supportFragmentManager.fragments.filterIsInstance<BookstoreFragment>().single()
        // The click only records the intent under Robolectric; startNextActivity then builds that
        // activity and fails if it is not a SearchActivity.
        bookstore.requireView().findViewById<View>(R.id.toolbar).performClick()
        search = startNextActivity()
    }

    /**
     * The cast is unchecked until run time. A wrong A, or a list with no adapter yet, makes it
     * throw, and inside waitFor that exception ends the wait at once instead of being retried.
     */
    private inline fun <reified A> adapter(id: Int) = search.findViewById<RecyclerView>(id).adapter as A

    private fun submit(text: String) {
        search.findViewById<EditText>(R.id.inputView).setText(text)
        search.findViewById<View>(R.id.searchBtn).performClick()
    }

    private fun resultItems() = adapter<SearchResultAdapter>(R.id.resultRecyclerView).data

    @Test
    fun hotSearchesShowOnOpenAndTypingShowsHints() {
        waitFor { adapter<SearchHotAdapter>(R.id.hotListView).data.isNotEmpty() }

        search.findViewById<EditText>(R.id.inputView).setText("clara")
        // Setting the text without submitting is what fills the hint list. The wait holds until
        // the hints are exactly one entry, Clara Wynn.
        waitFor { adapter<SearchHintAdapter>(R.id.searchHintView).data.map { it.name } == listOf("Clara Wynn") }
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.searchHintView).visibility)
    }

    @Test
    fun aKeywordShowsItsResultsAndOneOpensTheBook() {
        submit("lantern")
        // Result rows mix books with other row types, so only SearchBook items are compared.
        // Exactly one book, id 1001, must come back.
        waitFor { resultItems().mapNotNull { (it.data as? SearchBook)?.bookId } == listOf("1001") }
        assertEquals(View.GONE, search.findViewById<View>(R.id.resultEmptyContainer).visibility)

        val list = search.findViewById<RecyclerView>(R.id.resultRecyclerView)
        val position = resultItems().indexOfFirst { it.data is SearchBook }
        // The row may not be laid out yet, and its view holder is null until it is, so the test
        // waits before clicking.
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val opened = shadowOf(search).nextStartedActivity
        assertEquals(BookDetailActivity::class.java.name, opened.component?.className)
        // The detail screen gets its books as one string extra, so the test only checks that the
        // id appears in it.
        assertTrue(opened.getStringExtra("bookList")!!.contains("1001"))
    }

    @Test
    fun aKeywordMatchingNothingShowsTheRecommendations() {
        submit("zzz")
        // A keyword with no match still fills the result list, with recommendation rows in place
        // of books.
        waitFor { resultItems().any { it.itemType == SearchResultAdapterItem.TYPE_RECOMMEND } }
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.resultEmptyContainer).visibility)
    }

    @Test
    fun theHistoryKeepsEachKeywordOnceNewestFirstAndClears() {
        // Each search is waited on until the result container shows, so the history is zzz and
        // then lantern before the repeat below.
        listOf("zzz", "lantern").forEach { keyword ->
            submit(keyword)
            waitFor { search.findViewById<View>(R.id.resultContainer).visibility == View.VISIBLE }
        }
        // Repeating lantern must not add a second entry: with zzz then lantern searched, the
        // history reads lantern, zzz and must stay so.
        submit("lantern")
        // Emptying the input shows the history.
        search.findViewById<EditText>(R.id.inputView).setText("")
        // This is read without waitFor, so the history must already be in the adapter as soon as
        // the input empties.
        assertEquals(listOf("lantern", "zzz"), adapter<SearchHistoryAdapter>(R.id.historyListView).data)
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.historyContainer).visibility)

        search.findViewById<View>(R.id.historyClearBtn).performClick()
        waitFor { adapter<SearchHistoryAdapter>(R.id.historyListView).data.isEmpty() }
        // Once the cleared list is seen, the whole history block must be hidden, not shown empty.
        assertEquals(View.GONE, search.findViewById<View>(R.id.historyContainer).visibility)
    }
}
