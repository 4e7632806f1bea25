package com.tormelin.component.pay.base.model

/**
 * A Google Play purchase under way: the product, its price and the server's order (cdOrderId) with
 * the URL its payment is reported to.
 */
data class LocalPurchaseItem(
    val skuType: String = "",
    val itemId: String = "",
    val hwItemId: String = "",
    val orderPrice: String = "",
    val cdOrderId: String = "",
    val cdCallbackUrl: String = "",
)
