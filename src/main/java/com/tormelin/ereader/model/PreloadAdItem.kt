/*
 * Groups the preloadable ads for one show place, together with a release time in seconds and a
 * content URL.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Stays Java-serializable because each nested PreloadAdInfo is Serializable too.
 */
data class PreloadAdItem(
    @SerializedName("ShowPlace")
    val showPlace: Int = 0,
    @SerializedName("ReleaseSeconds")
    val releaseSeconds: Long = 0,
    @SerializedName("Ads")
    val adInfoList: ArrayList<PreloadAdInfo> = ArrayList(),
    @SerializedName("ContentUrl")
    val contentUrl: String = ""
) : Serializable
