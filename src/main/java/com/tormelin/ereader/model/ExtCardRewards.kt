/*
 * Holds a reward's name and image URL, read by Gson from Name and ImgUrl.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ExtCardRewards(
    @SerializedName("Name")
    val name: String = "",
    @SerializedName("ImgUrl")
    val imageUrl: String = "",
) : Serializable
