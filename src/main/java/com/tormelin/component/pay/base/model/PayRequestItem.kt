package com.tormelin.component.pay.base.model

import java.io.Serializable

/**
 * What a payment is for: payConfigId is the shop's item id, itemId the store's product id,
 * shopItemId the server's item id, orderPrice the price, hwItemId the Huawei store's product id,
 * couponId "0" for none, paySource and payCustomData as the server gave them with the item;
 * ticketId is the ticket of a retention offer.
 */
data class PayRequestItem(
    val payConfigId: Int = 0,
    val itemId: String = "",
    val shopItemId: String = "",
    val orderPrice: String = "",
    val hwItemId: String = "",
    val couponId: String = "0",
    val paySource: String = "",
    val payCustomData: String = "",
    val ticketId: String = "",
    val subscription: Boolean = false,
) : Serializable {
    fun isSubscription() = subscription
}
