/*
 * Gson-mapped bookshelf ad settings, with a check on whether the remove-ad link may be shown.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookshelfAdConfig(
    @SerializedName("PositionIndex")
    val positionIndex: Int = 0,
    @SerializedName("EveryNum")
    val everyNum: Int = 0,
    @SerializedName("MaxNum")
    val maxNum: Int = 0,
    @SerializedName("IsShowDelAd")
    val showRemoveAd: Boolean = false,
    @SerializedName("DelAdUrl")
    val removeAdUrl: String = "",
    @SerializedName("AdmobAdList")
    val admobAdList: ArrayList<BookshelfAd> = arrayListOf()
) : Serializable {
    /**
     * True only if showRemoveAd is set and removeAdUrl holds a non-whitespace character, so a set
     * flag with a blank URL gives false.
     */
    fun showRemoveAdValid(): Boolean {
        return showRemoveAd && removeAdUrl?.isNotBlank() ?: false
    }
}
