/*
 * Pairs a half-screen item list with optional auto-subscribe settings, mapped from JSON keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The list defaults to empty; autoSubscribeNext defaults to null.
 */
data class ChapterPreviewNewHalfScreenInfo(
    @SerializedName("HalfScreenItemList")
    val halfScreenItemList: ArrayList<ChapterPreviewNewHalfScreenItem> = arrayListOf(),
    @SerializedName("AutoSubscribeNext")
    val autoSubscribeNext: ChapterPreviewNewHalfAutoSubscribeInfo? = null,
) : Serializable
