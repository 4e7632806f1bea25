/*
 * Wraps the Items JSON array of subscription offers, and an absent key leaves the list empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class PurchaseAutoSubscriptionPage(
    @SerializedName("Items")
    val itemList: ArrayList<PurchaseAutoSubscription> = ArrayList()
) : Serializable
