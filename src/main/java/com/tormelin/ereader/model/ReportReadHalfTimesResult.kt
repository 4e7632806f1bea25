/*
 * Gson-mapped result with a single flag, read from the key RefreshData, that defaults to false.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ReportReadHalfTimesResult(
    @SerializedName("RefreshData")
    val needRefresh: Boolean = false,
) : Serializable
