// Stand-in for Google Play Billing (com.android.billingclient): a purchase and a past purchase, read from the JSON the
// stand-in store signed (see BillingClient).
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    private val json = JSONObject(originalJson)

    val orderId: String? get() = json.optString("orderId").ifEmpty { null }
    val packageName: String get() = json.optString("packageName")
    val products: List<String> get() = productIds(json)
    val purchaseTime: Long get() = json.optLong("purchaseTime")
    val purchaseToken: String get() = json.optString("purchaseToken")
    val purchaseState: Int get() = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE)
    val quantity: Int get() = json.optInt("quantity", 1)
    val isAcknowledged: Boolean get() = json.optBoolean("acknowledged")
    internal val productType: String get() = json.optString("productType", BillingClient.ProductType.INAPP)

    val accountIdentifiers: AccountIdentifiers?
        get() = json.optString("obfuscatedAccountId").ifEmpty { null }?.let { AccountIdentifiers(it, null) }

    override fun toString() = "Purchase. Json: $originalJson"
}

class AccountIdentifiers(val obfuscatedAccountId: String?, val obfuscatedProfileId: String?)

class PurchaseHistoryRecord(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)

    val developerPayload: String get() = json.optString("developerPayload")
    val products: List<String> get() = productIds(json)
    val skus: ArrayList<String> get() = ArrayList(products)
    val purchaseTime: Long get() = json.optLong("purchaseTime")
    val purchaseToken: String get() = json.optString("purchaseToken")
    val quantity: Int get() = json.optInt("quantity", 1)

    override fun toString() = "PurchaseHistoryRecord. Json: $originalJson"
}

/**
 * Reads only the productIds array. The library also falls back to a single productId field, which
 * gives an empty list here.
 */
private fun productIds(json: JSONObject): List<String> {
    val ids = json.optJSONArray("productIds") ?: return emptyList()
    return (0 until ids.length()).map { ids.getString(it) }
}
