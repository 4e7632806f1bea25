/*
 * Wraps the list of SplashAd entries that Gson reads from the PandaAdvInfoList key.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * An absent key leaves an empty list here.
 */
data class SplashAdPage(
    @SerializedName("PandaAdvInfoList") val adList: ArrayList<SplashAd> = arrayListOf(),
) : Serializable
