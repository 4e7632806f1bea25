/*
 * Re-sends consumed purchases saved in the local database to the payment server. Each record goes
 * through GooglePurchaseHelper.reportOrder. A record is deleted only when the report succeeds, so
 * failed ones stay for the next sync.
 */
package com.tormelin.component.pay.google

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ConsumedPurchaseSync {
    /**
     * 检查数据库中已消耗的订单，逐条回传
     */
    suspend fun sync() {
        return withContext(Dispatchers.IO) {
            // 查询所有已经存入数据库中的交易订单记录
            val recordList = GooglePurchaseHelper.loadAllRecords()
            "数据库中已消耗的订单列表：$recordList".log()
            // 如果recordList为空
            if (recordList.isNullOrEmpty()) {
                // With no stored records, sync returns without any network call.
                return@withContext
            }

            // 2.回传每一条数据
            recordList.forEach { record ->
                try {
                    /**
                     * An exception thrown for one record is caught here, so the rest of the list
                     * is still reported.
                     */
                    val reported = GooglePurchaseHelper.reportOrder(
                        record.baseUrl,
                        record.orderId,
                        record.purchaseInfo.originalJson,
                        record.purchaseInfo.signature
                    )

                    // 3.如果回传成功，本地删除订单记录
                    if (reported) {
                        "数据库中已消耗的订单 - 回传成功，并删除数据库中的记录：$record".log()
                        GooglePurchaseHelper.deleteOrder(record.orderId)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
}
