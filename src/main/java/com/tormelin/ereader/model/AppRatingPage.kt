/*
 * Holds the app rating prompt state mapped by Gson: whether to show it, whether a rating exists,
 * its tags and an optional bonus.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The Kotlin names differ from the JSON keys: Index becomes refreshToken, HasRefresh becomes
 * canRefresh, ExtraBonus becomes appRatingReward.
 */
data class AppRatingPage(
    @SerializedName("IsShow")
    val isShow: Boolean = false,
    @SerializedName("HasAppEvaluate")
    val hasAppEvaluate: Boolean = false,
    @SerializedName("TagList")
    val tagList: ArrayList<AppRatingTag> = arrayListOf(),
    @SerializedName("ExtraBonus")
    val appRatingReward: AppRatingReward? = null,
    @SerializedName("Index")
    val refreshToken: Int = 0,
    @SerializedName("HasRefresh")
    val canRefresh: Boolean = false,
    @SerializedName("Source")
    val source: String = ""
) : Serializable
