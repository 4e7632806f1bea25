/*
 * One tag of a search book, read from its "OtherInfo" entries; spannedName can be reassigned
 * later.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SearchBookTagInfo(
    @SerializedName("Icon")
    val iconUrl: String = "",
    @SerializedName("Name")
    val name: String = "",
    var spannedName: CharSequence = ""
) : Serializable
