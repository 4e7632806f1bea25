/*
 * Holds report reasons from the ReportReasonList key, empty when that key is absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class BookReportPage(
    @SerializedName("ReportReasonList")
    val reasonList: ArrayList<BookReportReason> = ArrayList()
) : Serializable
