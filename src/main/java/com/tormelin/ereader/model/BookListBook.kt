/*
 * Holds one book of a book list as Gson reads it from JSON. Every property defaults to an empty
 * string, zero or an empty container, so missing keys leave blanks. Only sendId is mutable,
 * because parseSendId derives it from url after the object is built.
 */
package com.tormelin.ereader.model

import com.tormelin.ereader.util.NdActionUtil
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class BookListBook(

    @SerializedName("author")
    val author: String = "",

    @SerializedName("bookId")
    val bookId: String = "",

    @SerializedName("category")
    val category: String = "",

    @SerializedName("cover")
    val coverUrl: String = "",

    @SerializedName("introduce")
    val description: String = "",

    @SerializedName("name")
    val name: String = "",

    @SerializedName("readNum")
    val readNum: String = "",

    @SerializedName("readNumText")
    val readNumStr: String = "",

    @SerializedName("score")
    val score: String = "",

    @SerializedName("url")
    val url: String = "",

    @SerializedName("TagList")
    val tagList: ArrayList<String> = ArrayList(),

    @SerializedName("Price")
    val price: Int = 0,

    @SerializedName("BuyoutPrice")
    val fixedPrice: Int = 0,

    @SerializedName("PriceType")
    val priceType: Int = 0,

    @SerializedName("CornerMark")
    val cornerMark: BookCornerMark = BookCornerMark(),

    @SerializedName("TrackPosition")
    val cdTrackPosition: String= "",

    var sendId: String = "",
) : Serializable {

    /**
     * Call this after construction to set sendId from url, overwriting whatever sendId held
     * before.
     */
    fun parseSendId() {
        val actionLink= NdActionUtil.parseActionLink(url)
        // If the link cannot be parsed, sendId is left unchanged rather than cleared.
        actionLink?: return
        // A parsed link without a sendid parameter sets sendId to the empty string.
        sendId= actionLink.params["sendid"]?: ""
    }
}
