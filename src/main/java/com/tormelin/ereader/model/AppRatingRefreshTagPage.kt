/*
 * Holds a refreshed tag list and the Index value read into refreshToken; not Serializable.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

data class AppRatingRefreshTagPage(
    @SerializedName("TagList")
    val tagList: ArrayList<AppRatingTag> = arrayListOf(),
    @SerializedName("Index")
    val refreshToken: Int = 0,
)
