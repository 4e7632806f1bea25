/*
 * One half-screen item: a style number plus its data, mapped from JSON.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Defaults: style 0, data a new default instance.
 */
data class ChapterPreviewNewHalfScreenItem(
    @SerializedName("Style")
    val style: Int = 0,
    @SerializedName("Data")
    val data: ChapterPreviewNewHalfScreenItemData = ChapterPreviewNewHalfScreenItemData(),
) : Serializable
