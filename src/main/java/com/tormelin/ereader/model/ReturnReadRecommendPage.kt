/*
 * Holds the recommended-book page that Gson fills from the SerializedName keys: books, request
 * interval, show flag, display type and optional points info. isValid tells callers whether the
 * book data is usable.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlin.text.isNotBlank

/**
 * 荐书单界面数据模型
 */
data class ReturnReadRecommendPage(
        @SerializedName(value = "Books")
        var bookList: ArrayList<ReturnReadRecommendBook> = arrayListOf(),
        /**
         * 请求接口的时间间隔
         */
        @SerializedName(value = "IntervalTime")
        val intervalTime: Long = 0L,
        /**
         * 是否展示弹窗
         */
        @SerializedName(value = "IsShow")
        val isShow: Boolean = false,
        /**
         * 弹窗样式
         */
        @SerializedName(value = "ShowType")
        val showType: Int = 0,
        /**
         * 积分信息
         */
        @SerializedName(value = "JiFenInfo")
        val pointsInfo: ReturnReadRecommendPointInfo? = null
) : Serializable {

        /**
         * 判断数据有效性
         */
        fun isValid(): Boolean {
                // Only the first book is checked. An empty list gives false, and the safe call
                // with == true also treats a null or blank id, such as " ", as invalid.
                return bookList.size > 0 && bookList[0].bookId?.isNotBlank() == true
        }
}
