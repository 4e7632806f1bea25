/*
 * A search hint read from "Name" and "Icon", which have no defaults; hintHighlightStr can be
 * reassigned later.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SearchHintItem(
    @SerializedName("Name")
    val name: String,
    @SerializedName("Icon")
    val icon: String,
    var hintHighlightStr: CharSequence = "",
) : Serializable
