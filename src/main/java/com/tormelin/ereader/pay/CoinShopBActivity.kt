/*
 * Adds a horizontal row of bundle cards to the coin shop. Each bindPage fills one card adapter
 * from the page's newBonusCards. A tap on a card builds a pay request from that card and the way
 * to pay chosen on the screen, then hands it to pay.
 */
package com.tormelin.ereader.pay

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.CoinShopPage
import com.tormelin.ereader3.en.R

/**
 * The coin shop of its second design: above the coin packs, the bundle cards of the shop, each
 * bought with a tap in the chosen way to pay.
 */
class CoinShopBActivity : CoinShopActivity(), CoinShopBundleCardBAdapter.CardActionListener {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(activity: Activity?, bookId: String = "", chapterId: String = "", extra: String = "", payFrom: Int = -1) {
            // Extras left out default to empty strings, and payFrom defaults to -1.
            open(activity, CoinShopBActivity::class.java, bookId, chapterId, extra, payFrom)
        }
    }

    /**
     * One adapter serves the whole life of the screen, and bindPage only swaps its items.
     */
    private val cardAdapter = CoinShopBundleCardBAdapter()

    override fun bindPage(page: CoinShopPage) {
        super.bindPage(page)
        val recyclerView = findViewById<RecyclerView>(R.id.bundleRecyclerView)
        // The list is set up only on the first bind, so a later bind does not stack another 15dp
        // spacing decoration.
        if (recyclerView.adapter == null) {
            recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            recyclerView.addItemDecoration(SpacesItemDecoration(DisplayUtil.dp2pxInt(this, 15f)))
            recyclerView.adapter = cardAdapter
            cardAdapter.setCardActionListener(this)
        }
        // An empty card list hides the whole row.
        recyclerView.visibility = if (page.newBonusCards.isEmpty()) View.GONE else View.VISIBLE
        cardAdapter.setItems(page.newBonusCards)
    }

    override fun onCardClick(adapter: CoinShopBundleCardBAdapter, view: View, position: Int) {
        val card = adapter.getItem(position) ?: return
        val payment = selectedPayment ?: return
        // The request uses the card's SKU whose code equals the chosen payment's code. With no
        // such SKU, it uses the card's own id and itemId and the payment's code.
        val sku = card.correspondingSkuItemList.firstOrNull { it.code == payment.code }
        val item = PayRequestItem(
            sku?.id ?: card.id, sku?.itemId ?: card.itemId, card.shopItemId.toString(), card.price.toString(), "", "0",
            page?.paySource.orEmpty(), card.payCustomData
        )
        pay(sku?.code ?: payment.code, item, payment)
    }

    override fun onCountdownEnd() {
        // When the countdown ends, the page is refreshed with false as the argument.
        refresh(false)
    }
}
