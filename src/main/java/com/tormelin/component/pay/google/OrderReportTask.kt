package com.tormelin.component.pay.google

import com.android.billingclient.api.Purchase
import com.tormelin.component.pay.google.localdb.BillingRecord

/**
 * Reports a finished purchase of the server's order cdOrderId to cdCallbackUrl. A purchase it could
 * not report is kept in the local database, to be reported again (GooglePurchaseHelper,
 * ConsumedPurchaseSync).
 */
class OrderReportTask(
    private val cdOrderId: String,
    private val cdCallbackUrl: String,
    private val itemId: String,
    private val skuType: String,
    private val purchase: Purchase,
) {
    suspend fun run(): Boolean {
        val reported = ReportOrderCoroutine(cdCallbackUrl, cdOrderId, purchase.originalJson, purchase.signature).execute()
        if (!reported) {
            "回传失败，保存订单 $cdOrderId $itemId $skuType".log()
            PurchaseRecordUpdater(BillingRecord(purchase.orderId.orEmpty(), cdOrderId, cdCallbackUrl, purchase, 1))()
        }
        return reported
    }
}
