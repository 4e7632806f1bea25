/*
 * Shows the coin shop: the user's balance, the shop's coin packs in a three-column grid and its
 * payment ways in a list. The chosen pack and payment way are paid for through PayBizManager.
 * refresh loads the page, and bindPage fills both adapters and sets their default selections,
 * which the pay button then reads. After a payment, reported by a rechargeSuccess event or by a
 * result under REQUEST_CODE_PAY, refresh runs with userChanged true so the balance is reloaded
 * too. Subclasses can start their own class through open and override bindPage.
 */
package com.tormelin.ereader.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.CoinShopPage
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader3.en.R
import kotlinx.coroutines.launch

/**
 * The coin shop: the user's balance, the shop's coin packs and its ways to pay. Paying buys the
 * chosen pack the chosen way (PayBizManager); after a payment the balance and the shop load again.
 */
open class CoinShopActivity : BaseBusActivity() {

    companion object {
        /** The request code of a payment; a web payment's page answers under it. */
        const val REQUEST_CODE_PAY = 398765
        private const val PAGE_SOURCE = "coinShop"

        /**
         * With the JvmOverloads defaults, Java code can call this with only an activity; payFrom
         * defaults to -1.
         */
        @JvmStatic
        @JvmOverloads
        fun start(activity: Activity?, bookId: String = "", chapterId: String = "", extra: String = "", payFrom: Int = -1) {
            open(activity, CoinShopActivity::class.java, bookId, chapterId, extra, payFrom)
        }

        /**
         * A null activity starts nothing. The intent carries bookId, chapterId, extra and payFrom
         * under those key names.
         */
        internal fun open(activity: Activity?, cls: Class<out CoinShopActivity>, bookId: String, chapterId: String, extra: String, payFrom: Int) {
            activity ?: return
            activity.startActivity(
                Intent(activity, cls).putExtra("bookId", bookId).putExtra("chapterId", chapterId)
                    .putExtra("extra", extra).putExtra("payFrom", payFrom)
            )
        }
    }

    private val coinAdapter = CoinShopItemAdapter()
    private val paymentAdapter = CoinShopPaymentAdapter()
    /**
     * The page last bound; payRequestItem takes its paySource, which stays empty until a page
     * loads.
     */
    protected var page: CoinShopPage? = null
    protected var bookId = ""
    private var extra = ""
    private var payFrom = -1

    override fun getLayoutResId() = R.layout.activity_coin_shop

    override fun doOnCreated(savedInstanceState: Bundle?) {
        // Missing extras become empty strings and a payFrom of -1, and these values go unchanged
        // into every payment.
        bookId = intent.getStringExtra("bookId").orEmpty()
        extra = intent.getStringExtra("extra").orEmpty()
        payFrom = intent.getIntExtra("payFrom", -1)
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.coinRecyclerView).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = coinAdapter
        }
        findViewById<RecyclerView>(R.id.paymentRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = paymentAdapter
        }
        // Taps only move the selection; payment starts from payBtn.
        coinAdapter.setOnItemClickListener { _, _, position -> coinAdapter.selectedPosition = position }
        paymentAdapter.setOnItemClickListener { _, _, position -> paymentAdapter.selectedPosition = position }
        findViewById<View>(R.id.payBtn).setOnClickListener {
            // Nothing happens unless both a pack and a payment way are selected.
            val item = coinAdapter.selectedItem ?: return@setOnClickListener
            val payment = paymentAdapter.selectedItem ?: return@setOnClickListener
            // When the pack lists a SKU for the chosen payment code, that SKU's id, itemId and
            // code replace the pack's. Otherwise the pack is used as it is, with the payment's
            // code. For example, a pack with SKUs for codes 2 and 5, paid with code 5, is bought
            // under the code-5 SKU's ids.
            val sku = item.correspondingSkuItemList.firstOrNull { it.code == payment.code }
                ?.let { item.copy(id = it.id, itemId = it.itemId, code = it.code) } ?: item.copy(code = payment.code)
            pay(sku.code, payRequestItem(sku), payment)
        }
        // Observed for this activity's lifecycle: each successful recharge reloads the user and
        // then the shop.
        LiveEventBus.get("rechargeSuccess", LocalRechargeResult::class.java).observe(this) { refresh(true) }
        refresh(false)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result under the pay request code reloads the user and the shop, whatever its
        // resultCode is.
        if (requestCode == REQUEST_CODE_PAY) refresh(true)
    }

    /**
     * Builds the request from the pack: shopItemId and price become strings, the fifth field is
     * empty, and paySource comes from the loaded page.
     */
    protected fun payRequestItem(item: CoinShopItem) = PayRequestItem(
        item.id, item.itemId, item.shopItemId.toString(), item.price.toString(), "", item.couponId,
        page?.paySource.orEmpty(), item.payCustomData
    )

    protected fun pay(code: Int, payRequestItem: PayRequestItem, payment: PaymentTypeInfo) {
        // This activity and REQUEST_CODE_PAY are passed along, so a web payment's page answers in
        // onActivityResult here.
        PayBizManager.payByType(this, REQUEST_CODE_PAY, code, payRequestItem, payment, payFrom, extra, PAGE_SOURCE, bookId)
    }

    /**
     * The payment way currently selected, for subclasses; null before a page is bound.
     */
    protected val selectedPayment: PaymentTypeInfo? get() = paymentAdapter.selectedItem

    /** Shows the balance and loads the shop; after a payment the user (the balance) is loaded first. */
    protected fun refresh(userChanged: Boolean) {
        launch {
            // autoLogin is awaited before UserManager.user is read, so the balance shows the
            // reloaded values; with no user, both amounts show 0.
            if (userChanged) UserRepository.getInstance().autoLogin()
            val user = UserManager.user
            findViewById<TextView>(R.id.balanceView).text =
                getString(R.string.coin_shop_balance, user?.money ?: 0, user?.giftMoney ?: 0)
            val result = PayBizManager.getCoinShopPage(PAGE_SOURCE, bookId)
            // Any result other than a Success with a value shows a network error and leaves the
            // previous page in place.
            val value = (result as? RequestResult.Success<CoinShopPage>)?.value
            if (value == null) {
                ToastUtil.showToast(this@CoinShopActivity, R.string.network_error)
            } else {
                bindPage(value)
            }
        }
    }

    protected open fun bindPage(page: CoinShopPage) {
        this.page = page
        coinAdapter.setNewData(page.itemList)
        // Selects the first pack marked isDefault; indexOfFirst gives -1 when none is, and
        // coerceAtLeast(0) then selects the first pack.
        coinAdapter.selectedPosition = page.itemList.indexOfFirst { it.isDefault }.coerceAtLeast(0)
        paymentAdapter.setNewData(page.paymentList)
        // Each newly bound page resets the selection to the first payment way.
        paymentAdapter.selectedPosition = 0
        val costKeys = page.itemList.map { it.costKey }.filter { it.isNotBlank() }
        // Reports the non-blank cost keys of the shown packs in one comma-joined call, such as
        // "a,b"; when there are none, no call is made.
        if (costKeys.isNotEmpty()) launch { PayBizManager.productExposure(costKeys.joinToString(",")) }
    }
}
