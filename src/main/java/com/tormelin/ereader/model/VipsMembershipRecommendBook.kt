/*
 * A book recommended on the VIP membership page: its id, name and optional cover, mapped from the
 * JSON keys BookId, BookName and CoverImg.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VipsMembershipRecommendBook(
    @SerializedName("BookId") val bookId: String = "",
    @SerializedName("CoverImg") val coverUrl: String? = null,
    @SerializedName("BookName") val name: String = "",
) : Serializable
