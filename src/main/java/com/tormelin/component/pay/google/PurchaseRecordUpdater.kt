/*
 * Writes one changed BillingRecord back to the shared Room database on Dispatchers.IO when the
 * instance is invoked like a function.
 */
package com.tormelin.component.pay.google

import android.util.Log
import com.tormelin.component.pay.google.localdb.BillingRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PurchaseRecordUpdater(private val record: BillingRecord) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            try {
                // Uses the same lazily built database as GooglePurchaseHelper.
                GooglePurchaseHelper.databaseLazy.value.billingRecordDao().updateRecord(record)
                Log.e("CDPay", "更新订单成功 $record")
            } catch (e: Exception) {
            }
        }
    }
}
