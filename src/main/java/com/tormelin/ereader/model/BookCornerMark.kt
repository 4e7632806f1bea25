package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

// 书籍角标
data class BookCornerMark(
    // 角标名称
    @SerializedName("Text") val text: String = "",
    // 角标背景颜色
    @SerializedName("BackColor") val bgColor: String = "",
    // 角标字体颜色
    @SerializedName("ForeColor") val textColor: String = "",
    // 角标背景颜色（暗黑模式）
    @SerializedName("BackColorNight") val bgNightColor: String = "",
    // 角标字体颜色（暗黑模式）
    @SerializedName("ForeColorNight") val textNightColor: String = "",
) : Serializable
