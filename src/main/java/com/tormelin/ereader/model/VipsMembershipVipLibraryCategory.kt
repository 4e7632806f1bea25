/*
 * A category of the VIP library on the membership page, with a title, a subtitle and a list of
 * images. Each image is a separate record holding an optional address under the key Img.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VipsMembershipVipLibraryCategory(
    @SerializedName("ImagesList") val imagesList: ArrayList<VipsMembershipVipLibraryCategoryImage> = arrayListOf(),
    @SerializedName("Title") val title: String = "",
    @SerializedName("SubTitle") val subTitle: String = "",
) : Serializable

data class VipsMembershipVipLibraryCategoryImage(
    @SerializedName("Img") val img: String? = null,
) : Serializable
