package com.tormelin.component.pay

import android.app.Activity
import android.app.Application
import api.UserApi
import com.android.billingclient.api.BillingClient
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.pay.base.CDPay
import com.tormelin.component.pay.base.IPayCallback
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.util.CommonHeaderInterceptor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/**
 * Paying for a coin pack through the pay component: an order on the server, then Google Play
 * (the billing stand-in), whose purchase is reported to the server and consumed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CDPayTest {

    private val outcome = ArrayList<String>()

    @Before
    fun setUp() {
        StubServer.start(8686)
        StubServer.reset()
        val app = RuntimeEnvironment.getApplication()
        CDApplication.CONTEXT = app
        CDApplication.RESOURCE_CONTEXT = app
        CDConfigs.init(app)
        CDComponent.init(app, CDComponentConfigs().setHttpBaseUrl(CDConfigs.serverBaseUrl), false)
        if (!interceptorAdded) CDHttpRequest.addInterceptor(CommonHeaderInterceptor())
        interceptorAdded = true
        // The guest login the app makes at its start; the session goes out with each call.
        runBlocking {
            ReaderHttpRequest.httpExecute {
                CDHttpRequest.getApiService(UserApi::class.java).loginOrRegister(CDHttpRequest.createRequestBody())
            }
        }
        val guest = StubServer.read { it.newestUser() }
        CDComponent.getInstance().setUserId(guest.userId.toString())
        CDComponent.getInstance().setSid(guest.sid)
    }

    private fun payForPack(): String {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        CDPay.pay(activity, 12, PayRequestItem(2, "coins_550", "102", "4.99"), object : IPayCallback {
            override fun success(orderProductId: String?) { outcome.add("success $orderProductId") }
            override fun failed(responseCode: Int) { outcome.add("failed $responseCode") }
            override fun cancel() { outcome.add("cancel") }
        })
        repeat(1000) {
            ShadowLooper.idleMainLooper()
            if (outcome.isNotEmpty()) return outcome.single()
            Thread.sleep(10)
        }
        error("no outcome")
    }

    private fun coins() = StubServer.read { it.newestUser().coins }

    @Test
    fun givenUpPurchaseLeavesTheOrderUnpaid() {
        val before = coins()
        assertEquals("cancel", payForPack())
        assertEquals(before, coins())
        assertTrue(StubServer.read { s -> s.orders.single().let { it.itemId == "coins_550" && !it.paid } })
    }

    @Test
    fun purchaseIsReportedCreditedAndConsumed() {
        val before = coins()
        val consumed = BillingClient.consumedPurchaseTokens().size
        BillingClient.setNextFlowPurchased(true)
        val order = StubServer.read { s -> s.orders.size }
        assertEquals("success CD${StubServer.read { it.newestUser().userId }}-${order + 1}", payForPack())
        assertEquals(before + 550, coins())
        assertTrue(StubServer.read { s -> s.orders.single().paid })
        assertEquals(consumed + 1, BillingClient.consumedPurchaseTokens().size)
    }

    private companion object {
        var interceptorAdded = false
    }
}
