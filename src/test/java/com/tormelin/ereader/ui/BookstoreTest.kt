/*
 * Tests the bookstore tab's four channel pages, choosing each one through its title in the tab
 * strip. setUp waits until the pager adapter reports four pages. tab clicks a title and waits
 * until the pager has moved to that index and its current fragment has a view. row scrolls a list
 * so the wanted holder is bound, and books reads the ids shown by a BookListActivity once they
 * have loaded. The tests compare modules, paging, refresh, categories and ranks with the stub
 * server's seeded data.
 */
package com.tormelin.ereader.ui

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.ereader.AppDriver
import com.tormelin.ereader.model.BookListBook
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.adapter.BookstoreCategoryAdapter
import com.tormelin.ereader.ui.adapter.BookstorePagerAdapter
import com.tormelin.ereader.ui.adapter.BookstoreTypeAdapter
import com.tormelin.ereader.ui.fragment.BookstoreFragment
import com.tormelin.ereader3.en.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

/** The bookstore tab: channel tabs over module pages, book lists, categories and ranks. */
@RunWith(RobolectricTestRunner::class)
class BookstoreTest {

    private lateinit var bookstore: BookstoreFragment

    @Before
    fun setUp() {
        AppDriver.startServer()
        val main = AppDriver.launchToMain()
        bookstore = main.supportFragmentManager.fragments.filterIsInstance<BookstoreFragment>().single()
        waitFor { pages()?.count == 4 }
    }

    /**
     * Nullable because the pager has no adapter until the channels have loaded.
     */
    private fun pages() = bookstore.requireView().findViewById<ViewPager>(R.id.viewPager).adapter as BookstorePagerAdapter?

    /** The page of a tab, chosen as the user does: by its title in the tab strip. */
    private fun tab(index: Int): View {
        val titles = bookstore.requireView().findViewById<LinearLayout>(R.id.title_container)
        titles.getChildAt(index).performClick()
        // Both checks are needed: just after the click, currentFragment can still be the previous
        // page.
        waitFor { pages()!!.currentFragment?.view != null && bookstore.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem == index }
        return pages()!!.currentFragment!!.requireView()
    }

    private fun row(list: RecyclerView, position: Int): View {
        // Scrolling first lets the RecyclerView bind a row that is off screen.
        list.scrollToPosition(position)
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Suppress("UNCHECKED_CAST")
    private fun books(list: BookListActivity): List<String> {
        val adapter = list.findViewById<RecyclerView>(R.id.bookListView).adapter as BaseQuickAdapter<BookListBook, *>
        // Waiting for data keeps the ids from being read off a list that is still empty.
        waitFor { adapter.data.isNotEmpty() }
        return adapter.data.map { it.bookId }
    }

    @Test
    fun channelsShowModulesThatRefreshAndLoadMore() {
        val list = tab(0).findViewById<RecyclerView>(R.id.bookstoreRecyclerView)
        val modules = list.adapter as BookstoreTypeAdapter
        waitFor { modules.data.size == 4 }
        assertEquals(listOf(20, 1, 7, 18), modules.data.map { it.itemType })
        val h1Books = row(list, 1).findViewById<RecyclerView>(R.id.bookListRecyclerView).adapter as BaseQuickAdapter<*, *>
        assertEquals(4, h1Books.data.size)

        // Scrolling to the last module loads more, growing the list from 4 to 6 modules.
        list.scrollToPosition(modules.itemCount - 1)
        waitFor { modules.data.size == 6 }
        // The refresh button of module 4 swaps its books for the next set, 1004 to 1006.
        row(list, 4).findViewById<View>(R.id.refreshBtn).performClick()
        waitFor { modules.data[4].data.books.map { it.bookId } == listOf("1004", "1005", "1006") }

        StubServer.edit { it.books[1002]!!.title = "Salt and Stars" }
        val swipe = list.parent as SwipeRefreshLayout
        // Calling the private listener through reflection runs a pull-to-refresh with no gesture,
        // since setRefreshing(true) alone does not notify the listener.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The renamed book is the second book of module 1, so the refresh must have fetched anew.
        waitFor { modules.data[1].data.books[1].bookName == "Salt and Stars" }

        val romance = tab(1).findViewById<RecyclerView>(R.id.bookstoreRecyclerView).adapter as BookstoreTypeAdapter
        waitFor { romance.data.map { it.itemType } == listOf(7, 2) }
    }

    @Test
    fun moduleMoreOpensItsBookList() {
        val list = tab(0).findViewById<RecyclerView>(R.id.bookstoreRecyclerView)
        waitFor { (list.adapter as BookstoreTypeAdapter).data.size == 4 }
        row(list, 1).findViewById<View>(R.id.moreBtn).performClick()
        // startNextActivity's type is inferred from the parameter of books.
        assertEquals(listOf("1001", "1002", "1006", "1003"), books(startNextActivity()))
    }

    @Test
    fun categoryOpensItsBooks() {
        val categories = tab(2).findViewById<LinearLayout>(R.id.categoryListView)
        waitFor { categories.childCount == 2 }
        // Of the two children, the second is the category grid.
        val grid = categories.getChildAt(1) as RecyclerView
        assertEquals(listOf("Fantasy", "Romance", "Mystery"), (grid.adapter as BookstoreCategoryAdapter).data.map { it.name })
        // Row 1 is Romance, whose books are 1003 to 1005.
        row(grid, 1).performClick()
        assertEquals(listOf("1003", "1004", "1005"), books(startNextActivity()))
    }

    @Test
    fun ranksListTheirBooksInOrder() {
        val page = tab(3)
        val ranked = page.findViewById<RecyclerView>(R.id.bookListView).adapter as BaseQuickAdapter<BookListBook, *>
        waitFor { ranked.data.size == 7 }
        assertEquals(listOf("1003", "1006", "1001"), ranked.data.take(3).map { it.bookId })
        page.findViewById<LinearLayout>(R.id.rankTabListView).getChildAt(1).performClick()
        // After the second rank tab, more opens that rank's full list, whose intent carries the id
        // "score".
        page.findViewById<View>(R.id.moreBtn).performClick()
        val full = startNextActivity<BookListActivity>()
        assertEquals("score", full.intent.getStringExtra("id"))
        // The full list must keep the same books in the same order as the rank page.
        assertEquals(ranked.data.map { it.bookId }, books(full))
    }
}
