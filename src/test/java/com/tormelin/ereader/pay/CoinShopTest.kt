/*
 * Buys coins in the coin shop, reached from the "me" tab, and checks the result on the screen and
 * in StubServer state. payInCoinShop drives the whole path: launch, the tab, the shop, the second
 * of three packs and a payment method by position. It then notes the server's coin count in before
 * and taps pay. Each test then checks one outcome: a Google Play flow that is given up, one that
 * is purchased, or the web payment page. BillingClient is controlled through its
 * setNextFlowPurchased and consumedPurchaseTokens calls.
 */
package com.tormelin.ereader.pay

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.tormelin.ereader.AppDriver
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader3.en.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/** Buying coins in the coin shop, opened from the "me" tab, with Google Play (the billing stand-in) or the web page. */
@RunWith(RobolectricTestRunner::class)
class CoinShopTest {

    /**
     * The shop's packs, orders and coins come from the StubServer, which must be running first.
     */
    @Before
    fun setUp() = AppDriver.startServer()

    /**
     * The coins of the newest user on the server, which is the app's guest.
     */
    private fun coins() = StubServer.read { it.newestUser().coins }

    /** The guest's coins when it paid. */
    private var before = 0

    /**
     * A RecyclerView creates no item views until it is measured and laid out. measure(0, 0) uses
     * unspecified specs, and the 1000 by 1000 layout gives the holder for the position an item
     * view to click.
     */
    private fun click(list: RecyclerView, position: Int) {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** From the launcher to the coin shop of the "me" tab: picks the second pack and a way to pay, and pays. */
    private fun payInCoinShop(payment: Int): CoinShopActivity {
        val main = AppDriver.launchToMain()
        // Child 3 of the bottom tabs is the fourth tab, "Me".
        main.findViewById<ViewGroup>(R.id.bottomTabView).getChildAt(3).performClick()
        main.findViewById<View>(R.id.coinShopBtn).performClick()
        val shop = AppDriver.follow(main, CoinShopActivity::class.java)
        val packs = shop.findViewById<RecyclerView>(R.id.coinRecyclerView)
        AppDriver.waitFor("the shop's packs") { packs.adapter?.itemCount == 3 }
        // Position 1 is the second of the three packs, which the tests expect to be the coins_550
        // item.
        click(packs, 1)
        click(shop.findViewById(R.id.paymentRecyclerView), payment)
        // The coin count is taken just before paying, so the tests can compare against it.
        before = coins()
        shop.findViewById<View>(R.id.payBtn).performClick()
        return shop
    }

    private fun balance(shop: CoinShopActivity) = shop.findViewById<TextView>(R.id.balanceView).text.toString()

    @Test
    fun givenUpPaymentLeavesTheBalanceAndOffersARetention() {
        // Payment method 0 is Google Play; without setNextFlowPurchased the flow ends unpaid.
        val shop = payInCoinShop(payment = 0)
        AppDriver.waitFor("the retention offer") {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.titleView)?.text == "Wait! Extra coins for you"
        }
        assertEquals(before, coins())
        // A single order for coins_550 must exist on the server and still be unpaid.
        assertTrue(StubServer.read { s -> s.orders.single().let { it.itemId == "coins_550" && !it.paid } })
        assertEquals("Balance: $before Coins + 0 Bonus", balance(shop))
    }

    @Test
    fun paidPurchaseIsReportedCreditedAndConsumed() {
        // The count of consumed tokens before the purchase, so the wait below needs exactly one
        // more.
        val consumed = BillingClient.consumedPurchaseTokens().size
        BillingClient.setNextFlowPurchased(true)
        val shop = payInCoinShop(payment = 0)
        AppDriver.waitFor("the purchase consumed") { BillingClient.consumedPurchaseTokens().size == consumed + 1 }
        AppDriver.waitFor("the success message") { ShadowToast.getTextOfLatestToast() == "Payment succeeded" }
        // 550 coins are added, the amount of the coins_550 pack.
        assertEquals(before + 550, coins())
        assertTrue(StubServer.read { s -> s.orders.single().paid })
        AppDriver.waitFor("the new balance") { balance(shop) == "Balance: ${before + 550} Coins + 0 Bonus" }
    }

    @Test
    fun webPaymentOpensThePayPage() {
        val shop = payInCoinShop(payment = 1)
        val web = CDWebViewActivity::class.java.name
        // peekNextStartedActivity leaves the intent in place, so this only waits for the web page
        // to be started.
        AppDriver.waitFor("the pay page") { shadowOf(shop).peekNextStartedActivity()?.component?.className == web }
        // Takes started-for-result intents one by one until the web page's; first() throws if the
        // sequence runs out before one is found.
        val started = generateSequence { shadowOf(shop).nextStartedActivityForResult }.first { it.intent.component?.className == web }
        assertEquals(CoinShopActivity.REQUEST_CODE_PAY, started.requestCode)
        val url = started.intent.getStringExtra("url")!!
        // The pay URL must start with the server's pay page and carry shop item 102.
        assertTrue(url, url.startsWith(StubServer.read { it.url("/h5/pay.html?") }) && "shopitemid=102" in url)
    }
}
