package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

//推荐-书籍
data class BookDetailRecommend(
    @SerializedName("BookId")
    val bookId: String = "",
    @SerializedName("Title")
    val bookName: String = "",
    @SerializedName("Tags")
    val tags: ArrayList<BookDetailRecommendTag> = arrayListOf(),
    @SerializedName("Introduce")
    val introduce: String = "",
    @SerializedName("CornerMark")
    val cornerMark: BookCornerMark = BookCornerMark(),
    @SerializedName("StartReadingHref")
    val startReadLink: String = "",
    @SerializedName("Img")
    val imgUrl: String = "",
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
    //统计打点
    @SerializedName("TrackPosition")
    val cdTrackPosition: String = ""
): BookDetailBookItemBase()
