/*
 * For each Play Billing purchase that matches a pending item in the manager, reports the order,
 * acknowledges subscriptions or consumes other purchases, uploads it on success, notifies CDPay
 * and removes the pending item; afterwards clears the manager's callback on the main thread.
 */
package com.tormelin.component.pay.google

import com.android.billingclient.api.Purchase
import com.tormelin.component.pay.base.CDPay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PurchaseHandleLambda(private val purchases: List<Purchase>, private val manager: PlayBillingManager) {
    suspend fun run() {
        purchases.forEach {
            // A purchase lacking account identifiers, the id or a matching pending item is
            // skipped, and its map entry stays untouched.
            val purchaseInfo = it.accountIdentifiers ?: return@forEach
            val productId = purchaseInfo.cdOrderId ?: return@forEach
            val purchaseItem = manager.purchaseItems[productId] ?: return@forEach

            // Failures are ignored; the purchase is still reported as successful below
            runCatching {
                withContext(Dispatchers.IO) {
                    OrderReportTask(purchaseItem.cdOrderId,
                        purchaseItem.cdCallbackUrl,
                        purchaseItem.itemId,
                        purchaseItem.skuType,
                        it).run()
                }
            }

            runCatching {
                // "subs" selects acknowledge; any other skuType, such as "inapp", is consumed so
                // it can be bought again.
                val status =
                    if (purchaseItem.skuType == "subs") {
                        manager.acknowledgePurchase(it)
                    } else {
                        manager.consumePurchase(it)
                    }
                if (status) {
                    if (purchaseItem.skuType == "subs") {
                        GooglePurchaseHelper.uploadPurchase(it)
                    } else {
                        GooglePurchaseHelper.uploadPurchase(it)
                    }
                }
            }

            CDPay.notifyGooglePlayPurchaseSuccess(
                isSub = purchaseItem.skuType == "subs",
                money = purchaseItem.orderPrice,
                chargeBackId = purchaseItem.itemId,
                orderId = it.orderId,
                purchaseToken = it.purchaseToken,
                purchaseTime = it.purchaseTime,
                googleBackPackageName = it.packageName,
                sign = it.signature
            )

            // Only purchases that passed the early returns are removed.
            manager.purchaseItems.remove(productId)
        }
        // Runs once after the loop, even when every purchase was skipped.
        withContext(Dispatchers.Main) {
            manager.callback?.clear()
        }
    }
}
