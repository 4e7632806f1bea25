/*
 * Serializable paging metadata read by Gson from capitalized keys; since every parameter has a
 * default, a missing key leaves its field at 0.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Pagination(
    @SerializedName("PageIndex")
    val pageIndex: Int = 0,
    @SerializedName("PageNum")
    val pageNum: Int = 0,
    @SerializedName("PageSize")
    val pageSize: Int = 0,
    @SerializedName("RecordNum")
    val recordNum: Int = 0

) : Serializable
