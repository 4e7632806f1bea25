/*
 * Reads every locally stored billing record. A thrown exception yields an empty list, so an empty
 * result can mean nothing is stored or that the read failed.
 */
package com.tormelin.component.pay.google

import com.tormelin.component.pay.google.localdb.BillingRecord

/**
 * 查询本地数据库所有订单的协程包装类
 */
class LoadAllPurchasesCoroutine {
    /**
     * @return List，可能为空
     */
    suspend fun execute(): List<BillingRecord?> {
        return try {
            GooglePurchaseHelper.databaseLazy.value.billingRecordDao().getAllRecords()
        } catch (e: Exception) {
            ArrayList() // 返回空列表
        }
    }
}
