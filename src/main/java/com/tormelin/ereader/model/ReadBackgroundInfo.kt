/*
 * Gson-mapped reader background entry that converts into the reader engine's ReadPageColorStyle.
 * During conversion, hex color strings become color ints and mode 1 becomes night mode.
 */
package com.tormelin.ereader.model

import android.graphics.Color

import com.tormelin.ereader.readerengine.model.ReadPageColorStyle
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ReadBackgroundInfo(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("Title")
    val name: String = "",
    /**
     * 缩略图
     */
    @SerializedName("ThumbnailImg")
    val thumbnailImgUrl: String = "",
    /**
     * 原图
     */
    @SerializedName("ReadBackImg")
    val bgImgUrl: String = "",
    /**
     * 标题颜色
     */
    @SerializedName("TitleFontColor")
    val titleColor: String = "#756f69",
    /**
     * 正文颜色
     */
    @SerializedName("MainTextFontColor")
    val textColor: String = "#333333",
    /**
     * 样式，1 为夜间模式
     */
    @SerializedName("Mode")
    val mode: Int = 2,
    @SerializedName("IsUse")
    val isUse: Int = 0,
) : Serializable {

    /**
     * The result is always custom with bgType 3, and the id becomes the background file name, so
     * id 7 gives "7". showVip is passed through unchanged as isTrial.
     */
    fun toReadPageColorStyle(showVip: Boolean = false): ReadPageColorStyle {
        return ReadPageColorStyle(
            id = id,
            isCustom = true,
            isNight = mode == 1,
            name = name,
            titleColor = try {
                // Color.parseColor throws on malformed input, so a value such as "#12" falls back
                // to the same color as the field default.
                Color.parseColor(titleColor)
            } catch (e: Exception) {
                Color.parseColor("#756f69")
            },
            textColor = try {
                // The fallback works the same way as for titleColor, so a malformed textColor
                // yields #333333.
                Color.parseColor(textColor)
            } catch (e: Exception) {
                Color.parseColor("#333333")
            },
            bgType = 3,
            bgFileName = id.toString(),
            thumbnailImgUrl = thumbnailImgUrl,
            bgImgUrl = bgImgUrl,
            isTrial = showVip
        )
    }
}
