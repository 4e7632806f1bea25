/*
 * Serializable popup ad record mapped by Gson, where beginTime and endTime stay raw strings, so
 * any time comparison must parse them first.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PopupAd(
    @SerializedName("Id")
    val id : Int = 0,
    @SerializedName("ImgSrc")
    val imgUrl: String = "",
    @SerializedName("BeginTime")
    val beginTime: String = "",
    @SerializedName("EndTime")
    val endTime : String = "",
    @SerializedName("Href")
    val actionUrl: String = "",
    @SerializedName("Type")
    val type: Int = 0,
) : Serializable
