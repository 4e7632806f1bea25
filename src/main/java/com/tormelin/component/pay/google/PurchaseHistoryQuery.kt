/*
 * Fetches Play purchase history for in-app products and then for subscriptions, passing each
 * non-empty list to GooglePurchaseHelper.uploadPurchaseHistory tagged with its type.
 */
package com.tormelin.component.pay.google

import com.android.billingclient.api.QueryPurchaseHistoryParams
import billing.queryPurchaseHistory

suspend fun PlayBillingManager.queryPurchaseHistory() {
    val inAppResult =
        billingClient.queryPurchaseHistory(
            QueryPurchaseHistoryParams.newBuilder()
                .setProductType("inapp").build()
        )
    // A non-zero code or an empty list skips the upload without reporting anything. A failed
    // in-app query still lets the subscription query run.
    if (inAppResult.billingResult.responseCode == 0) {
        val records = inAppResult.purchaseHistoryRecordList
        if (!records.isNullOrEmpty()) {
            GooglePurchaseHelper.uploadPurchaseHistory(
                "inapp",
                records
            )
        }
    }

    val subsResult =
        billingClient.queryPurchaseHistory(
            QueryPurchaseHistoryParams.newBuilder()
                .setProductType("subs").build()
        )
    if (subsResult.billingResult.responseCode == 0) {
        val records = subsResult.purchaseHistoryRecordList
        if (!records.isNullOrEmpty()) {
            GooglePurchaseHelper.uploadPurchaseHistory(
                "subs",
                records
            )
        }
    }
}
