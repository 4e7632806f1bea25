/*
 * Holds the batch-buy prompt text, with the IsMulti flag and full price as integers that default
 * to zero.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BookDetailNavigationBatchBuy(
    @SerializedName("Prompt") val prompt: String = "",
    @SerializedName("IsMulti") val isMulti: Int = 0,
    @SerializedName("FullPrice") val fullPrice: Int = 0
) : Serializable
