/*
 * Holds Gson-mapped popup limits; the defaults -1, -1 and 0 all fail isValid, so fields absent
 * from the JSON leave the config unusable.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PushBookPopupConfig(
    @SerializedName("FirstPopTimes")
    val firstPopTimes: Int = -1,
    @SerializedName("IntervalTimes")
    val intervalTimes: Int = -1,
    @SerializedName("MaxPopTimes")
    val maxPopTimes: Int = 0,
    @SerializedName("UnreadSeconds")
    val unreadSeconds: Long = 0
) : Serializable {
    fun isValid() : Boolean{
        // Zero passes for the first two counts, but maxPopTimes must be at least one.
        return firstPopTimes >= 0 && intervalTimes >= 0 && maxPopTimes > 0
    }
}
