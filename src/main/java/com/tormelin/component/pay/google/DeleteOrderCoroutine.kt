/*
 * Removes the local billing record for one order id, using the shared lazily created database.
 */
package com.tormelin.component.pay.google

import android.util.Log

/**
 * 删除订单的协程包装类
 */
class DeleteOrderCoroutine(private val orderId: String) {
    suspend fun execute(): Any {
        return try {
            GooglePurchaseHelper.databaseLazy.value.billingRecordDao().deleteRecord(orderId)
            Log.e("CDPay", "删除订单成功 $orderId")
        } catch (e: Exception) {
            // Any exception is swallowed and Unit is returned.
            Unit
        }
    }
}
