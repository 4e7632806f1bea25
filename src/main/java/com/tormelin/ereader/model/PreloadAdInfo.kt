/*
 * Holds one preloadable ad entry that Gson reads from the Id, AdSdkType and AdType keys.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PreloadAdInfo(
    @SerializedName("Id")
    val id: String = "",
    @SerializedName("AdSdkType")
    val adSdkType: Int = 0,
    @SerializedName("AdType")
    val adType: Int = 0
) : Serializable
