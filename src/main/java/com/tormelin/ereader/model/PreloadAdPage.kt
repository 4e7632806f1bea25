/*
 * Wraps the PositionAds JSON array as a list of PreloadAdItem, which stays empty when the key is
 * absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class PreloadAdPage(
    @SerializedName("PositionAds")
    val adItemLists: ArrayList<PreloadAdItem> = ArrayList()
) : Serializable
