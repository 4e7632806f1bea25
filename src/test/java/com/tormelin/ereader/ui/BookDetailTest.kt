/*
 * Drives the book detail page under Robolectric against the stub server, reaching it as a user
 * does: through the bookstore tab and a tap on a book. setUp starts the server and opens the book
 * at position 2 of the first book module, then waits for its title, so every test starts on that
 * same book. rowView finds a view among the page's rows, and serverComments reads what the server
 * stores for book 1006. Each test acts on the screen and then checks the server's state.
 * openBookFromStore at the end is a top-level helper that ChapterListTest also calls.
 */
package com.tormelin.ereader.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.ereader.AppDriver
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.ui.activity.AuthorBookListActivity
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.CommentReplyListActivity
import com.tormelin.ereader.ui.activity.WriteBookCommentActivity
import com.tormelin.ereader.ui.adapter.BookstorePagerAdapter
import com.tormelin.ereader.ui.fragment.BookstoreFragment
import com.tormelin.ereader.ui.fragment.BookDetailReportDialogFragment
import com.tormelin.ereader.widget.StarRatingView
import com.tormelin.ereader3.en.R
import com.zhpan.bannerview.BannerViewPager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class BookDetailTest {

    /**
     * Set in setUp before each test; lateinit makes any earlier read throw.
     */
    private lateinit var detail: BookDetailActivity

    @Before
    fun setUp() {
        AppDriver.startServer()
        detail = openBookFromStore(2)
        // Tying position 2 to a known title makes a change in the seeded order fail here, not
        // inside a test.
        waitFor { title() == "The Clockmaker's Alibi" }
    }

    private fun title() = detail.findViewById<TextView>(R.id.titleView).text.toString()

    private fun rows() = detail.findViewById<RecyclerView>(R.id.recyclerView)

    /** The view with this id in the first row that has one, scrolled into view. */
    private fun rowView(id: Int): View {
        // Waiting for more than one row keeps the search below from running over a list that has
        // only partly loaded.
        waitFor { rows().adapter!!.itemCount > 1 }
        for (position in 0 until rows().adapter!!.itemCount) {
            // A RecyclerView binds only rows in or near view, so each position is scrolled to and
            // its holder awaited before it is searched.
            rows().scrollToPosition(position)
            waitFor { rows().findViewHolderForAdapterPosition(position) != null }
            // findViewById gives null for a row without the id, so the loop goes on to the next
            // position and returns the first match.
            rows().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id)?.let { return it }
        }
        error("no row with the view")
    }

    /**
     * Pairs of (text, stars) let the asserts compare plain lists; orEmpty gives an empty list
     * while the book has no comments.
     */
    private fun serverComments() = StubServer.read { s -> s.comments[1006].orEmpty().map { it.text to it.stars } }

    @Test
    fun swipesTheBannerAndAddsTheBookToTheShelf() {
        // A swipe to the right brings the book before in the banner.
        val pager = detail.findViewById<BannerViewPager<BookDetailBannerItem>>(R.id.bannerView).getChildAt(0) as ViewPager2
        // The banner's inner ViewPager2 starts on item 2, the book picked in the store.
        assertEquals(2, pager.currentItem)
        pager.beginFakeDrag()
        // A drag of 0.6 of the width passes the halfway point, so the pager settles on the item
        // before instead of snapping back.
        pager.fakeDragBy(pager.width * 0.6f)
        pager.endFakeDrag()
        waitFor { title() == "Salt and Starlight" }

        detail.findViewById<View>(R.id.addToBookshelfBtn).performClick()
        // The shelf is read on the server under newestUser's id; the button is then expected to
        // hide.
        waitFor { StubServer.read { s -> s.shelves[s.newestUser().userId]!!.contains(1002) } }
        waitFor { detail.findViewById<View>(R.id.addToBookshelfBtn).visibility == View.GONE }
    }

    @Test
    fun writesACommentWithStarsRefusesAnEmptyOneAndReplies() {
        // The user has bound an e-mail and agreed to the comment terms before.
        StubServer.edit { s -> s.newestUser().emailNeedBound = false }
        // Logging in again after the server edit lets the app load the changed user before the
        // comment entry is tapped; runBlocking waits for it to finish.
        runBlocking { UserRepository.getInstance().autoLogin(true) }
        AppPreferencesHelper.setCommentPrivacyAgreed()

        rowView(R.id.writeBookCommentView).performClick()
        val write = startNextActivity<WriteBookCommentActivity>()
        val send = write.findViewById<TextView>(R.id.sendBtn)
        // Input of spaces only must leave send disabled, and a click anyway must reach the server
        // with nothing, which the empty list below checks.
        write.findViewById<EditText>(R.id.inputCommentView).setText("   ")
        assertFalse(send.isEnabled)
        send.performClick()
        assertEquals(emptyList<Any>(), serverComments())

        // The 4 set here is the 4 in the expected pair below.
        write.findViewById<StarRatingView>(R.id.starView).rating = 4f
        write.findViewById<EditText>(R.id.inputCommentView).setText("Clever to the last page")
        send.performClick()
        waitFor { serverComments() == listOf("Clever to the last page" to 4) }
        waitFor { write.isFinishing }
        // The page reloads on "commentChanged" and lists the comment.
        waitFor { ((rowView(R.id.commentRecyclerView) as RecyclerView).adapter as BaseQuickAdapter<*, *>).data.size == 1 }

        // The row is looked up again because the reload may have rebound the comment row.
        val comments = rowView(R.id.commentRecyclerView) as RecyclerView
        waitFor { comments.childCount == 1 }
        comments.getChildAt(0).performClick()
        val replies = startNextActivity<CommentReplyListActivity>()
        replies.findViewById<EditText>(R.id.inputView).setText("Agreed")
        replies.findViewById<View>(R.id.sendBtn).performClick()
        // The list is expected to hold two items once the reply is in.
        waitFor { replies.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 2 }
        assertEquals(listOf("Agreed"), StubServer.read { s -> s.comments[1006]!![0].replies.map { it.text } })
    }

    @Test
    fun reportsTheBook() {
        // The book page once more, so that the system can re-create it (a rotation) with the sheet open.
        val page = Robolectric.buildActivity(BookDetailActivity::class.java, detail.intent).setup()
        waitFor { page.get().findViewById<TextView>(R.id.titleView).text.toString() == "The Clockmaker's Alibi" }
        page.get().findViewById<View>(R.id.toolbarReportView).performClick()
        waitFor { page.get().supportFragmentManager.fragments.any { it is BookDetailReportDialogFragment } }
        // Recreation rebuilds the activity, so the sheet is looked up again in the new fragment
        // manager; single() fails if the restore dropped or duplicated it.
        page.recreate()
        val sheet = page.get().supportFragmentManager.fragments.filterIsInstance<BookDetailReportDialogFragment>().single().requireView()
        val reasons = sheet.findViewById<RecyclerView>(R.id.reasonRecycleView)
        waitFor { reasons.childCount == 4 }
        // Index 1 is the second reason, which the server must store as reasonId 2.
        reasons.getChildAt(1).performClick()
        sheet.findViewById<EditText>(R.id.inputEmailView).setText("reader@example.com")
        sheet.findViewById<View>(R.id.submitBtn).performClick()
        waitFor { StubServer.read { s -> s.bookReports.size } == 1 }
        StubServer.read { s ->
            assertEquals(2, s.bookReports[0].get("reasonId").asInt)
            // 1006 is the id of the book opened at store position 2.
            assertEquals(1006, s.bookReports[0].get("bookId").asInt)
        }
    }

    @Test
    fun opensTheAuthorsBooks() {
        rowView(R.id.seeAllBtn).performClick()
        val author = startNextActivity<AuthorBookListActivity>()
        val list = author.findViewById<RecyclerView>(R.id.bookListView)
        // The head row, then the author's two books.
        waitFor { list.adapter!!.itemCount >= 3 }
        assertEquals("Thomas Reed", author.findViewById<TextView>(R.id.authorNameView).text.toString())
    }
}

/** From the app's start (the splash, the guest's login): the bookstore tab, then a tap on the book at [position] of its first book module. */
fun openBookFromStore(position: Int): BookDetailActivity {
    val main = AppDriver.launchToMain()
    val store = main.supportFragmentManager.fragments.filterIsInstance<BookstoreFragment>().single()
    val pages = store.requireView().findViewById<ViewPager>(R.id.viewPager)
    // The adapter and its current fragment may be null, or have no view yet, until the first page
    // is built, hence the nullable cast and the safe calls.
    waitFor { (pages.adapter as BookstorePagerAdapter?)?.currentFragment?.view != null }
    val modules = (pages.adapter as BookstorePagerAdapter).currentFragment!!.requireView().findViewById<RecyclerView>(R.id.bookstoreRecyclerView)
    // The first book module sits at adapter position 1 of the module list.
    waitFor { modules.findViewHolderForAdapterPosition(1) != null }
    val books = modules.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.bookListRecyclerView)
    // More children than position ensures getChildAt(position) exists; for position 2 at least
    // three books are laid out.
    waitFor { books.childCount > position }
    books.getChildAt(position).performClick()
    // The type of activity expected is inferred from the return type.
    return startNextActivity()
}
