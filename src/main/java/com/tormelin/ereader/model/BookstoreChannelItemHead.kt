/*
 * Holds a bookstore channel module header parsed from JSON by Gson, with title, button data, grid
 * size and a countdown. The style string is mapped to one of the integer list types in the
 * companion. The countdown is measured from lastUpdateTime, which has no JSON name and so keeps
 * its construction-time default.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BookstoreChannelItemHead(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("ListType")
    val type: Int = TYPE_NONE,
    @SerializedName("Style")
    val style: String = "",
    @SerializedName("ButtonHref")
    val buttonLink: String = "",
    @SerializedName("ButtonText")
    val buttonText: String = "",
    @SerializedName("ButtonIcon")
    val buttonIcon: String = "",
    @SerializedName("CountDown")
    val countDown: Long = 0,//模块剩余时间（秒）
    @SerializedName("Rows")
    val rowLength: Int = 0,
    @SerializedName("Columns")
    val columnLength: Int = 0,
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
    val lastUpdateTime: Long = System.currentTimeMillis()
) : Serializable {
    /**
     * Integer list types returned by bookstoreItemType. The values are not in name order: for
     * example S5 is 20 and H10 is 24.
     */
    companion object {
        const val TYPE_NONE = 0
        const val H1 = 1
        const val H2 = 2
        const val H3 = 3
        const val H4 = 4
        const val H5 = 5
        const val H6 = 6
        const val A1 = 7
        const val A2 = 8
        const val A3 = 9
        const val A4 = 10
        const val A5 = 11
        const val A6 = 12
        const val A7 = 13
        const val A8 = 14
        const val A9 = 15
        const val A10 = 16
        const val A11 = 17
        const val S1 = 18
        const val S2 = 19
        const val S5 = 20
        const val A12 = 21
        const val A13 = 22
        const val H7 = 23
        const val H10 = 24
    }

    /**
     * @return 剩余时间（秒）
     */
    val actTime: Long get() {
        // Subtracts the elapsed time from the countdown. With countDown 300 and an object created
        // 120000 ms ago, (−120000 + 300000) / 1000 gives 180. Once the countdown has passed, the
        // result goes negative.
        return (lastUpdateTime + countDown * 1000 - System.currentTimeMillis()) / 1000
    }

    /**
     * 将样式名映射为列表项类型，未知样式返回 [TYPE_NONE]
     */
    val bookstoreItemType: Int get() {
        // Matches style exactly and case-sensitively, and ignores the type field. For example,
        // "a1" or an empty style gives TYPE_NONE.
        return when (style) {
            "A1" -> A1
            "A2" -> A2
            "A3" -> A3
            "A4" -> A4
            "A5" -> A5
            "A6" -> A6
            "A7" -> A7
            "A8" -> A8
            "A9" -> A9
            "H1" -> H1
            "H2" -> H2
            "H3" -> H3
            "H4" -> H4
            "H5" -> H5
            "H6" -> H6
            "H7" -> H7
            "A10" -> A10
            "A11" -> A11
            "A12" -> A12
            "A13" -> A13
            "S1" -> S1
            "S2" -> S2
            "S5" -> S5
            "H10" -> H10
            else -> TYPE_NONE
        }
    }
}
