/*
 * Pairs a report reason's numeric Id with its Reason text, defaulting to 0 and empty.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookReportReason(
    @SerializedName("Id")
    val id: Int= 0,

    @SerializedName("Reason")
    val reason: String= ""
) : Serializable
