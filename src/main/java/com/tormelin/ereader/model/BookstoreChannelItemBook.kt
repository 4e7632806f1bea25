/*
 * Maps one bookstore channel book entry from JSON through Gson, binding each Kotlin property to a
 * capitalized JSON key with @SerializedName and extending BookstoreChannelItemBase; nested tags
 * and the corner mark are parsed into their own model types.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor that Gson can use; keys
 * missing from the JSON then stay empty strings, zero or an empty tag list.
 */
data class BookstoreChannelItemBook(
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("Title")
    val bookName: String = "",
    @SerializedName("Tags")
    val tagList: ArrayList<BookstoreChannelItemBookTag> = ArrayList(),
    @SerializedName("CornerMark")
    val cornerMark: BookCornerMark = BookCornerMark(),
    @SerializedName("StartReadingHref")
    val startReadingLink: String = "",
    @SerializedName("Introduce")
    val introduction: String = "",
    @SerializedName("Img")
    val coverUrl: String = "",
    @SerializedName("ReadNum")
    val readNumStr: String = "",
    @SerializedName("Author")
    val author: String = "",
    @SerializedName("WordCount")
    val wordCountStr: String = "",
    @SerializedName("Sort")
    val sort: Int = 0,//索引序号
    @SerializedName("Price")
    val price: Int = 0,//当前价格
    @SerializedName("BuyoutPrice")
    val fixedPrice: Int = 0,//一口价价格
    @SerializedName("PriceType")
    val priceType: Int = 0,
    @SerializedName("FirstChapterName")
    val firstChapterName: String = "",// 第一章
    @SerializedName("FirstChapterUrl")
    val firstChapterDownloadUrl: String = ""// 第一章
) : BookstoreChannelItemBase()
