package com.tormelin.component.pay.google.localdb

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/** The purchases paid on Google Play but not yet reported to the pay server. */
@Database(entities = [BillingRecord::class], version = 1, exportSchema = false)
@TypeConverters(PurchaseConverter::class)
abstract class LocalBillingDb : RoomDatabase() {
    abstract fun billingRecordDao(): BillingRecordDao

    companion object {
        @Volatile
        var instance: LocalBillingDb? = null
    }
}
