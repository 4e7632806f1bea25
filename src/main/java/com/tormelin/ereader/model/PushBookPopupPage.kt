/*
 * Gson-mapped popup content holding a title, a style code and one nested book entry. Only the
 * style codes "H11" and "H12" count as valid, and "H11" is treated as the single style.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PushBookPopupPage(
    /**
     * 弹窗标题
     */
    @SerializedName("PopTitle")
    val title: String = "",
    /**
     * 样式
     */
    @SerializedName("Style")
    val style: String = "",
    @SerializedName("BookInfo")
    var pushBookPopupBookPage: PushBookPopupBookPage = PushBookPopupBookPage()
) : Serializable {

    /**
     * [style] 是否为 "H11"
     */
    val isSingleStyle: Boolean
        get() = style == "H11"

    /**
     * 是否是有效的书籍样式
     */
    val isValidStyle: Boolean
        get() = style == "H11" || style == "H12"
}
