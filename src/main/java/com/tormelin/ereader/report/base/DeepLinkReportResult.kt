/*
 * Gson maps the response fields BookId and Link here; missing fields stay 0 and empty.
 */
package com.tormelin.ereader.report.base

import com.google.gson.annotations.SerializedName

internal data class DeepLinkReportResult(
    @SerializedName("BookId")
    val bookId: Long = 0,

    @SerializedName("Link")
    val link: String = "",
)
