package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**购买记录*/
data class PurchaseHistory(
    /**跳转地址*/
    @SerializedName("ActionUrl") val actionUrl: String = "",
    /**书籍的唯一ID*/
    @SerializedName("BookID") val bookID: String = "",
    /**书名*/
    @SerializedName("BookName") val bookName: String = "",
    /**价格数字*/
    @SerializedName("OrderPrice") val orderPrice: String = "",
    /**支付时间*/
    @SerializedName("PayTime") val payTime: String = "",
    @SerializedName("ResType") val resType: Int = 0,
    /**副标题*/
    @SerializedName("SubName") val subName: String = "",
    /**章节索引*/
    @SerializedName("ChapterIndex") val chapterIndex: Int = 0,
    /**BookSource: 书籍来源*/
    @SerializedName("BookSource") val bookSource: Int = 0,
    /**前端展示的价格*/
    @SerializedName("PriceString") val priceString: String = "",
) : Serializable
