/*
 * Reads a chapter's image and text watermark data from JSON, and unlike the other models here it
 * is not Serializable.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * wordWatermark defaults to null, so callers must handle a missing WordWatermark key.
 */
data class ReadPageWatermark(
    @SerializedName("ChapterId")
    val chapterId: String = "",

    @SerializedName("ImgWatermark")
    val imgWatermarkStr: String = "",

    @SerializedName("WordWatermark")
    val wordWatermark: ReadPageWatermarkWord? = null,
)
