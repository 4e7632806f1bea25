package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A coupon of the user's list; shortDesc, needExpand and expanded are kept by the list itself.
 */
data class CouponItem(
    @SerializedName("Money") val money: String = "",
    @SerializedName("Name") val name: String = "",
    @SerializedName("ExtText") val extText: String = "",
    @SerializedName("EndTime") val endTime: String = "",
    @SerializedName("Desc") val desc: String = "",
) : Serializable {
    var selected: Boolean = false
    var shortDesc: String? = null
    var needExpand: Boolean = false
    var expanded: Boolean = false
}
