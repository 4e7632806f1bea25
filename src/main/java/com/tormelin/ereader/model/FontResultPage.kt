/*
 * Wraps the fonts Gson reads from the JSON key Fonts in a mutable ArrayList.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class FontResultPage(
    @SerializedName("Fonts")
    val fontList: ArrayList<Font> = ArrayList(),
) : Serializable
