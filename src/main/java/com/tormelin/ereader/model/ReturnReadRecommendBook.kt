package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 荐书单本书籍信息
 */
data class ReturnReadRecommendBook(
        /**
         * 推荐书籍的 id
         */
        @SerializedName(value = "BookId")
        val bookId: String = "",
        /**
         * 推荐书籍名称
         */
        @SerializedName(value = "BookName")
        val bookName: String = "",
        /**
         * 作者
         */
        @SerializedName(value = "AuthorName")
        val authorName: String = "",
        /**
         * 封面
         */
        @SerializedName(value = "ImgUrl")
        val bookCoverUrl: String = "",
        /**
         * 书籍简短描述
         */
        @SerializedName(value = "Introduce")
        val bookDesc: String = "",
        /**
         * 立即阅读按钮跳转链接
         */
        @SerializedName(value = "ReadOnlineHref")
        val readBookNdActionStr: String = "",
        /**
         * 点击展示书籍详情页跳转nd链接
         */
        @SerializedName(value = "BookDetailsHref")
        val bookDetailNdStringStr: String = "",
        /**
         * 是否展示 HOT 标签
         */
        @SerializedName(value = "IsHot")
        val isHot: Boolean = false,
        /**
         * 书籍标签
         */
        @SerializedName(value = "TagList")
        val tagList: ArrayList<ReturnReadRecommendBookTag> = arrayListOf()
) : Serializable
