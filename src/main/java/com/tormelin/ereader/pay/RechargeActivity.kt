/*
 * Shows one kind of recharge offer, picked by the payType extra, in a three-column grid and pays
 * for the chosen one. refresh fetches that kind's list and maps each row to a CoinShopItem for
 * display. It also maps each row to a PayRequestItem, kept in payItems at the same index, and then
 * selects the first row. The pay button sends the selected request through PayBizManager with an
 * unspecified way to pay. The pay result or a rechargeSuccess event calls refresh(true) to reload.
 */
package com.tormelin.ereader.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.RechargeCoinItemListPage
import com.tormelin.ereader.model.RechargeSignCardItemListPage
import com.tormelin.ereader.model.RechargeVipsCardItemListPage
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader3.en.R
import kotlinx.coroutines.launch

/**
 * The recharge screen of users of neither coin shop: the coin packs (payType 0), sign cards (1) or
 * VIP cards (2) for sale, each bought the way to pay last used (PayBizManager).
 */
class RechargeActivity : BaseBusActivity() {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(activity: Activity?, payType: Int = 0, source: String = "", bookId: String = "", chapterId: String = "", extra: String = "") {
            // A null activity starts nothing.
            activity ?: return
            activity.startActivity(
                Intent(activity, RechargeActivity::class.java).putExtra("payType", payType).putExtra("source", source)
                    .putExtra("bookId", bookId).putExtra("chapterId", chapterId).putExtra("extra", extra)
            )
        }
    }

    private val itemAdapter = CoinShopItemAdapter()
    /**
     * Kept index for index with the adapter's items, so the selected position picks the request of
     * the row that is shown.
     */
    private var payItems: List<PayRequestItem> = emptyList()
    private var payType = 0
    private var source = ""
    private var bookId = ""
    private var extra = ""

    override fun getLayoutResId() = R.layout.activity_coin_shop

    override fun doOnCreated(savedInstanceState: Bundle?) {
        payType = intent.getIntExtra("payType", 0)
        source = intent.getStringExtra("source").orEmpty()
        bookId = intent.getStringExtra("bookId").orEmpty()
        extra = intent.getStringExtra("extra").orEmpty()
        // Reuses the coin shop layout. The payment list is hidden because each purchase goes with
        // an unspecified way to pay.
        findViewById<TextView>(R.id.titleView).setText(R.string.recharge_title)
        findViewById<View>(R.id.paymentRecyclerView).visibility = View.GONE
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.coinRecyclerView).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = itemAdapter
        }
        itemAdapter.setOnItemClickListener { _, _, position -> itemAdapter.selectedPosition = position }
        findViewById<View>(R.id.payBtn).setOnClickListener {
            // Does nothing when no row is selected or before a list has loaded.
            val item = payItems.getOrNull(itemAdapter.selectedPosition) ?: return@setOnClickListener
            PayBizManager.payByType(
                this, CoinShopActivity.REQUEST_CODE_PAY, 0, item, PaymentTypeInfo(isUnspecified = true), -1, extra, source, bookId
            )
        }
        // The observer is tied to this activity's lifecycle; each rechargeSuccess event reloads
        // with userChanged set to true.
        LiveEventBus.get("rechargeSuccess", LocalRechargeResult::class.java).observe(this) { refresh(true) }
        refresh(false)
    }

    private fun refresh(userChanged: Boolean) {
        launch {
            // When userChanged is true, autoLogin runs first, before the user is read for the
            // balance.
            if (userChanged) UserRepository.getInstance().autoLogin()
            val user = UserManager.user
            // With no user, both amounts show as 0.
            findViewById<TextView>(R.id.balanceView).text =
                getString(R.string.coin_shop_balance, user?.money ?: 0, user?.giftMoney ?: 0)
            // Each list shows as coin-shop items, with the request that pays for each.
            val rows: List<Pair<CoinShopItem, PayRequestItem>>? = when (payType) {
                // Anything other than a Success result gives null rows.
                1 -> (PayBizManager.getRechargeSignCardItemList(source, source, bookId) as? RequestResult.Success<RechargeSignCardItemListPage>)
                    ?.value?.let { page -> page.itemList.map { row(it.id, it.title, it.detail, it.shopItemId, it.itemId, it.price, it.hwItemId, page.paySource, it.payCustomData) } }
                // VIP cards take their price from needMoney, which is a string: "4.99" becomes
                // 4.99, and text that is not a number becomes 0.0. They have no hwItemId.
                2 -> (PayBizManager.getRechargeVipsCardItemList(source, source, bookId) as? RequestResult.Success<RechargeVipsCardItemListPage>)
                    ?.value?.let { page -> page.itemList.map { row(it.id, it.title, it.subTitle, it.shopItemId, it.itemId, it.needMoney.toDoubleOrNull() ?: 0.0, "", page.paySource, it.payCustomData) } }
                else -> (PayBizManager.getRechargeCoinItemList(source, source, bookId) as? RequestResult.Success<RechargeCoinItemListPage>)
                    ?.value?.let { page -> page.itemList.orEmpty().map { row(it.id, it.title, it.detail, it.shopItemId, it.itemId, it.price, it.hwItemId, page.paySource, it.payCustomData) } }
            }
            // A failed load shows a network toast and keeps the list already shown. An empty list
            // is not a failure, so it clears the grid.
            if (rows == null) {
                ToastUtil.showToast(this@RechargeActivity, R.string.network_error)
                return@launch
            }
            payItems = rows.map { it.second }
            itemAdapter.setNewData(rows.map { it.first })
            // Each reload resets the choice to the first row. With no rows, selectedItem is null
            // and the pay button does nothing.
            itemAdapter.selectedPosition = 0
        }
    }

    /**
     * Builds the row shown and its pay request from the same values. For example, shopItemId 12
     * and price 4.99 go into the request as "12" and "4.99".
     */
    private fun row(
        id: Int, title: String, detail: String, shopItemId: Int, itemId: String, price: Double, hwItemId: String,
        paySource: String, payCustomData: String,
    ) = CoinShopItem(id = id, title = title, detail = detail, shopItemId = shopItemId, itemId = itemId, price = price) to
        PayRequestItem(id, itemId, shopItemId.toString(), price.toString(), hwItemId, "0", paySource, payCustomData)

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result of the pay request, whatever its resultCode, reloads with userChanged set to
        // true.
        if (requestCode == CoinShopActivity.REQUEST_CODE_PAY) refresh(true)
    }
}
