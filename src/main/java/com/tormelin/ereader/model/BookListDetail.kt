/*
 * Holds a book list's id, its books read from the itemList key, and pageCount, each empty or zero
 * when absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class BookListDetail(

    @SerializedName("id")
    val id: String = "",

    @SerializedName("itemList")
    val bookList: ArrayList<BookListBook> = ArrayList(),

    @SerializedName("pageCount")
    val pageCount: Int = 0

) : Serializable
