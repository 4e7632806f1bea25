/*
 * Maps a JSON coupon page: the "Items" key fills itemList, and a missing "MaxId" leaves maxId at
 * 0.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class CouponPage(
    @SerializedName("Items")
    val itemList: ArrayList<CouponItem> = arrayListOf(),
    @SerializedName("MaxId")
    val maxId: Long = 0L
) : Serializable
