/*
 * Checks the shop's paid offers against the stub server's state. Each test starts from
 * AppDriver.launchToMain and follows the activities the app starts, through AppDriver.follow or
 * Robolectric.buildActivity. The helpers me, rows, page and collect wait on a condition through
 * AppDriver.waitFor before they touch a view, because lists and fragments fill only after the
 * app's requests return. One test seeds purchases straight through BookRepository. Results are
 * read back through StubServer.read.
 */
package com.tormelin.ereader.ui

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.ereader.AppDriver
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.ui.activity.DailyCoinsBundleBActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.PurchaseRecordActivity
import com.tormelin.ereader.ui.activity.VipTaskActivity
import com.tormelin.ereader.ui.activity.VipsMembershipActivity
import com.tormelin.ereader.ui.dialog.PopupAdDialog
import com.tormelin.ereader.ui.fragment.MainPopupRechargeSVIPFragment
import com.tormelin.ereader.ui.fragment.PurchaseAutoSubscriptionFragment
import com.tormelin.ereader.ui.fragment.PurchaseHistoryFragment
import com.tormelin.ereader3.en.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

/** The paid offers around the shop: main-screen popups, daily coins bundles, VIP, purchase records. */
@RunWith(RobolectricTestRunner::class)
class OffersTest {

    /**
     * Only the server is started here; each test launches the main screen itself.
     */
    @Before
    fun setUp() = AppDriver.startServer()

    /**
     * Opens the fourth bottom tab (index 3). The wait and the lookup use the same predicate, so
     * the fragment returned is the one waited for.
     */
    private fun me(main: MainActivity): Fragment {
        main.findViewById<android.view.ViewGroup>(R.id.bottomTabView).getChildAt(3).performClick()
        AppDriver.waitFor("the me tab") { main.supportFragmentManager.fragments.any { it.isVisible && it.view?.findViewById<View>(R.id.vipPageBtn) != null } }
        return main.supportFragmentManager.fragments.first { it.isVisible && it.view?.findViewById<View>(R.id.vipPageBtn) != null }
    }

    /** Data rows (a list's empty view is a row of its own). */
    private fun rows(list: RecyclerView, count: Int) =
        AppDriver.waitFor("$count rows") { list.adapter.let { (it as? BaseQuickAdapter<*, *>)?.data?.size ?: it?.itemCount } == count }

    @Test
    fun mainScreenShowsTheDailyBundlesAdThenTheSvipOffer() {
        val main = AppDriver.launchToMain()
        // The popup ad is a dialog, found as the latest dialog shown.
        AppDriver.waitFor("the popup ad") { ShadowDialog.getLatestDialog() is PopupAdDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.adImageView).performClick()
        // The tap on the ad starts the bundles page. It is built from the intent the main activity
        // started, so the test drives its lifecycle and can recreate it.
        val page = Robolectric.buildActivity(DailyCoinsBundleBActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val bundles = page.get()
        val cards = bundles.findViewById<RecyclerView>(R.id.bundleRecyclerView)
        rows(cards, 2)
        assertEquals(View.VISIBLE, bundles.findViewById<View>(R.id.marqueeViewGroup).visibility)
        // A card's gift sheet keeps its card when the system re-creates the page (a rotation).
        AppDriver.waitFor("the first card") { cards.findViewHolderForAdapterPosition(0) != null }
        // The tap opens the gift sheet; idling lets its fragment transaction commit before the
        // recreate.
        cards.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.giftContentViewGroup).performClick()
        AppDriver.idle()
        // recreate destroys and rebuilds the activity; the sheet is then looked up by its tag on
        // the new instance.
        page.recreate()
        val gift = page.get().supportFragmentManager.findFragmentByTag("dailyCoinsBundleGiftDialogFragment")!!.requireView()
        assertEquals("Coins every day", gift.findViewById<TextView>(R.id.remarkTextView).text.toString())

        // A second launch to the main screen shows the SVIP offer, found by its fragment tag.
        val again = AppDriver.launchToMain()
        AppDriver.waitFor("the SVIP offer") { again.supportFragmentManager.findFragmentByTag("mainPopupRecharge") is MainPopupRechargeSVIPFragment }
    }

    @Test
    fun vipPageOpensTheTasksWhoseRewardNeedsTheBookRead() {
        val main = AppDriver.launchToMain()
        me(main).requireView().findViewById<View>(R.id.vipPageBtn).performClick()
        val vip = AppDriver.follow(main, VipsMembershipActivity::class.java)
        // Two membership cards.
        rows(vip.findViewById(R.id.cardRecyclerView), 2)
        vip.findViewById<View>(R.id.vipTaskBtn).performClick()
        val tasks = AppDriver.follow(vip, VipTaskActivity::class.java)
        val books = tasks.findViewById<RecyclerView>(R.id.bookRecyclerView)
        // Three task books.
        rows(books, 3)
        // A lambda, so each call reads the server afresh.
        val gift = { StubServer.read { it.newestUser().giftCoins } }
        // The third book is not read yet: no reward; the first is (the seed's reading history).
        collect(books, 2)
        // A fixed idle then a check, since a wait on a condition cannot show that something did
        // not happen.
        AppDriver.idle(500)
        assertEquals(0, gift())
        collect(books, 0)
        // The first book's reward adds 20 gift coins.
        AppDriver.waitFor("the reward") { gift() == 20 }
        // After the list is fetched again, the first row's button reads the has_collected string.
        AppDriver.waitFor("the list again") { books.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.collectRewardBtn)?.text == tasks.getString(R.string.has_collected) }
    }

    /**
     * Waits until the row is bound, then taps its collect button.
     */
    private fun collect(books: RecyclerView, position: Int) {
        AppDriver.waitFor("row $position") { books.findViewHolderForAdapterPosition(position) != null }
        books.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.collectRewardBtn).performClick()
    }

    @Test
    fun purchaseRecordsListChaptersBoughtAndTurnAutoBuyOff() {
        val main = AppDriver.launchToMain()
        // runBlocking finishes the chapter purchase and the auto-buy switch before the records
        // page opens.
        runBlocking {
            BookRepository().buyOneChapter("1001", "1001003")
            BookRepository().updateAutoBulkBuyStatus("1001", true)
        }
        me(main).requireView().findViewById<View>(R.id.purchaseRecordContainer).performClick()
        val records = AppDriver.follow(main, PurchaseRecordActivity::class.java)
        val history = page<PurchaseHistoryFragment>(records, 0)
        val bought = history.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The one chapter bought.
        rows(bought, 1)

        val auto = page<PurchaseAutoSubscriptionFragment>(records, 1)
        val books = auto.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The one book on auto-buy.
        rows(books, 1)
        val row = books.findViewHolderForAdapterPosition(0)!!.itemView
        // The option view reveals the cancel view.
        row.findViewById<View>(R.id.optionView).performClick()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.cancelSubsView).visibility)
        row.findViewById<View>(R.id.cancelSubsView).performClick()
        // After the cancel, the list empties and the server keeps no auto-buy books for the user.
        rows(books, 0)
        assertTrue(StubServer.read { it.autoBuyBooks[it.newestUser().userId].isNullOrEmpty() })
    }

    /**
     * Switches the ViewPager2 to the index, waits for a T with a view, and returns the first T. In
     * these tests 0 is the history page and 1 the auto-subscription page.
     */
    private inline fun <reified T : Fragment> page(activity: FragmentActivity, index: Int): T {
        activity.findViewById<ViewPager2>(R.id.viewPager).currentItem = index
        AppDriver.waitFor("page $index") { activity.supportFragmentManager.fragments.any { it is T && it.view != null } }
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().first()
    }
}
