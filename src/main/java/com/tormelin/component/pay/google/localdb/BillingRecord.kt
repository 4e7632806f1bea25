package com.tormelin.component.pay.google.localdb

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.TypeConverter
import com.android.billingclient.api.Purchase
import org.json.JSONObject

/**
 * A purchase to report: Play's order id, the server's order id, the URL to report it to, the
 * purchase and its state (1: paid).
 */
@Entity(tableName = "billing_record")
data class BillingRecord(
    @PrimaryKey var orderId: String,
    var cdOrderId: String,
    var baseUrl: String,
    var purchaseInfo: Purchase,
    var state: Int,
)

@Dao
interface BillingRecordDao {
    @Query("SELECT * FROM billing_record WHERE orderId = :orderId LIMIT 1")
    suspend fun getRecord(orderId: String): BillingRecord?

    @Query("SELECT * FROM billing_record")
    suspend fun getAllRecords(): List<BillingRecord>

    @Query("DELETE FROM billing_record WHERE orderId = :orderId")
    suspend fun deleteRecord(orderId: String)

    /** Saves the record, replacing the one of the same order. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateRecord(record: BillingRecord)
}

/** A purchase kept as its JSON and signature. */
class PurchaseConverter {
    @TypeConverter
    fun fromPurchase(purchase: Purchase): String =
        JSONObject().put("originalJson", purchase.originalJson).put("signature", purchase.signature).toString()

    @TypeConverter
    fun toPurchase(text: String): Purchase =
        JSONObject(text).let { Purchase(it.getString("originalJson"), it.getString("signature")) }
}
