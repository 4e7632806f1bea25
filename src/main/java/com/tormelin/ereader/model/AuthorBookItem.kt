/*
 * Holds one book from an author's book list as Gson decodes it, with each property bound to a
 * capitalized JSON key such as "Title" or "Img".
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Read counts and word counts arrive as strings, while sort, the three price fields and star are
 * numeric; every parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps
 * these defaults for any key the JSON omits.
 */
data class AuthorBookItem(
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("Title")
    val bookName: String = "",
    @SerializedName("Tags")
    val tags: ArrayList<AuthorBookItemTag> = arrayListOf(),
    @SerializedName("Introduce")
    val introduction: String = "",
    @SerializedName("CornerMark")
    val cornerMark: BookCornerMark = BookCornerMark(),
    @SerializedName("StartReadingHref")
    val startReadLink: String = "",
    @SerializedName("Img")
    val coverUrl: String = "",
    @SerializedName("ReadNum")
    val readNum: String = "",
    @SerializedName("Author")
    val authorName: String = "",
    @SerializedName("WordCount")
    val wordCount: String = "",
    @SerializedName("Sort")
    val sort: Int = 0,
    @SerializedName("Price")
    val price: Int = 0,
    @SerializedName("PriceType")
    val priceType: Int = 0,
    @SerializedName("BuyoutPrice")
    val buyoutPrice: Int = 0,
    @SerializedName("Star")
    val star: Double = 0.0,
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = "",
): BookDetailBookItemBase()
