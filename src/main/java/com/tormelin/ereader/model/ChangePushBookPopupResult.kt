package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @Description 换一换图书接口结果
 */
data class ChangePushBookPopupResult(
    @SerializedName("BookInfo")
    val pushBookPopupBookPage: PushBookPopupBookPage = PushBookPopupBookPage()
) : Serializable
