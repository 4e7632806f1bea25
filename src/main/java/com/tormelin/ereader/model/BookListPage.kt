/*
 * Wraps a BookListDetail read from the JSON key module, defaulting to an empty detail.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookListPage(
        @SerializedName("module")
        val listDetail: BookListDetail = BookListDetail()
): Serializable
