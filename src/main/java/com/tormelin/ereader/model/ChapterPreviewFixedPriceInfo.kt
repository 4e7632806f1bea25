package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

//固定金额免写
data class ChapterPreviewFixedPriceInfo(
    @SerializedName("Description")
    val desc: String = "",
    @SerializedName("Price")
    val price: String = "",
    @SerializedName("OriginalPrice")
    val originalPrice: String = ""

) : Serializable
