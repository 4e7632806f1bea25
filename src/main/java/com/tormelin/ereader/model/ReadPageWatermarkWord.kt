/*
 * Reads a text watermark's Pos integer and Words string from JSON, using the defaults for absent
 * keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class ReadPageWatermarkWord(
    @SerializedName("Pos")
    val pos: Int = 0,

    @SerializedName("Words")
    val words: String = "",
)
