/*
 * Remembers the tokens of handled purchases, both in memory and as a saved string set.
 * loadPurchases adds the saved set to the memory set, and tokens added earlier stay alongside
 * them.
 */
package com.tormelin.component.pay.google

import android.content.Context
import com.android.billingclient.api.Purchase
import com.tormelin.component.core.CDComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/** Keeps the tokens of the purchases already consumed or acknowledged, across launches. */
object PurchaseTracker {
    private const val PREFS = "cd_pay_purchase_tracker"
    private const val KEY = "handledTokens"

    private val handled = ConcurrentHashMap.newKeySet<String>()

    suspend fun loadPurchases() = withContext(Dispatchers.IO) {
        handled.addAll(prefs().getStringSet(KEY, emptySet()).orEmpty())
    }

    fun onPurchaseHandled(purchase: Purchase) {
        // Only a token not yet in the set is saved. The whole set is written as a copy, so the
        // stored value is not the live set that keeps changing.
        if (handled.add(purchase.purchaseToken)) {
            prefs().edit().putStringSet(KEY, HashSet(handled)).apply()
        }
    }

    private fun prefs() = CDComponent.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
