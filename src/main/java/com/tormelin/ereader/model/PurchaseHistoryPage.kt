package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**购买记录_按页*/
data class PurchaseHistoryPage(
    @SerializedName("Items") val itemList: ArrayList<PurchaseHistory> = ArrayList(),
    @SerializedName("Pageinfo") val pageInfo: Pagination = Pagination()
) : Serializable
