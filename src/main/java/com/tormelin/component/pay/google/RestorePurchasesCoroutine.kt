/*
 * Restores purchases by querying the billing client first for owned one-time products, which it
 * hands on to be consumed, then for subscriptions, which it hands on to be acknowledged.
 */
package com.tormelin.component.pay.google

import billing.queryPurchasesAsync
import com.android.billingclient.api.QueryPurchasesParams

/**
 * 恢复操作的协程包装类
 */
class RestorePurchasesCoroutine(private val billingController: PlayBillingManager) {
    suspend fun execute() {
        // 查询内购（inapp）订单
        val inappRet = billingController.billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType("inapp").build()
        )
        // The consume call finishes before the subscription query starts.
        billingController.consumePurchases(inappRet)
        // 查询订阅（subs）订单
        val subsRet = billingController.billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType("subs").build()
        )
        billingController.acknowledgeSubscriptions(subsRet)
    }
}
