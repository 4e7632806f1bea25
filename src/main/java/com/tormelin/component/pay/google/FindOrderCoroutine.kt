/*
 * Looks up one local billing record by order id, and returns null both when none matches and when
 * the query throws.
 */
package com.tormelin.component.pay.google

import com.tormelin.component.pay.google.localdb.BillingRecord

/**
 * 查询订单的协程包装类
 */
class FindOrderCoroutine(private val orderId: String) {
    suspend fun execute(): BillingRecord? {
        return try {
            GooglePurchaseHelper.databaseLazy.value.billingRecordDao().getRecord(orderId)
        } catch (e: Exception) {
            null // 出错时返回 null
        }
    }
}
