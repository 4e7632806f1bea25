/*
 * Holds the channel tab list and its refresh interval, stamping lastUpdateTime with the current
 * time when not supplied.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class BookstoreServerTabListPage(
    @SerializedName("Channels")
    val tabList: ArrayList<BookstoreServerTab> = ArrayList(),

    @SerializedName("NextUpdateTimeSpan")
    val nextUpdateTimeSpan: Long = 0L,

    @SerializedName("SchemeId")
    val schemeId: Int = 0,

    val lastUpdateTime: Long = System.currentTimeMillis()
) : Serializable {
    /**
     * Milliseconds left before refresh: a 300-second span stamped 100 s ago gives 300000 - 100000
     * = 200000; it turns negative once expired.
     */
    val cacheTime: Long
        get() = lastUpdateTime + nextUpdateTimeSpan * 1000 - System.currentTimeMillis()
}
