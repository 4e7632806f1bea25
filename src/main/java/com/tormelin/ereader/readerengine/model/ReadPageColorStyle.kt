/*
 * Holds one serializable reading-page color scheme, whose colors default to values read from app
 * resources. The background is either a plain color or an image. createBgBitmap decodes image
 * types at screen size from assets or from a downloaded file. When that file is missing, it asks
 * ReadBookDataManager to check the download and returns null. fullId builds a key prefixed by the
 * style's kind.
 */
package com.tormelin.ereader.readerengine.model

import android.graphics.Bitmap
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader3.en.R
import java.io.File
import java.io.Serializable

data class ReadPageColorStyle(
    val id: Int,
    val isCustom: Boolean,
    val isNight: Boolean,
    val name: String,
    val titleColor: Int = CDApplication.RESOURCE_CONTEXT.resources.getColor(R.color.read_title_color_1),
    val textColor: Int = CDApplication.RESOURCE_CONTEXT.resources.getColor(R.color.read_text_color_1),

    /* 0 默认；1 颜色；2 assets图片；3 文件图片 */
    val bgType: Int = BG_TYPE_DEFAULT,
    val bgColor: Int = CDApplication.RESOURCE_CONTEXT.resources.getColor(R.color.read_background_1),
    val bgFileName: String = "",

    val thumbnailImgUrl: String = "",
    val bgImgUrl: String = "",
    val isTrial: Boolean = false,
) : Serializable {

    /**
     * Types 0 and 1 both draw a flat color, while types 2 and 3 are images.
     */
    fun bgIsColor(): Boolean {
        return bgType == BG_TYPE_DEFAULT || bgType == BG_TYPE_COLOR
    }

    /** 是否有真实的图片 bitmap 的背景，即是非默认配色的自定义皮肤 */
    fun isRealBitmapStyle(): Boolean {
        return isCustom && !bgIsColor()
    }

    fun createBgBitmap(): Bitmap? = try {
        // Because && binds tighter than ||, this returns null for any non-image type or for a
        // blank file name.
        if (bgType != BG_TYPE_ASSETS && bgType != BG_TYPE_FILE || bgFileName.isBlank()) {
            null
        } else {
            // The screen width and height are passed as the target size for the sampled decode.
            val outMetrics = CDApplication.APP.resources.displayMetrics
            val screenWidth = outMetrics.widthPixels
            val screenHeight = outMetrics.heightPixels
            if (bgType == BG_TYPE_ASSETS) {
                ImageUtil.getAssetsBitmapWithSample(
                    CDApplication.APP.assets,
                    bgFileName,
                    screenWidth,
                    screenHeight
                )
            } else {
                val readBookBiz = ReadBookDataManager
                val bgFilePath = CDConfigs.getBaseDirPath() + "/cdUserBiz" + "/readBgImg/" + bgFileName
                if (File(bgFilePath).exists()) {  // 文件图片已下载
                    ImageUtil.getBitmapWithSample(
                        bgFilePath,
                        screenWidth,
                        screenHeight,
                        Bitmap.Config.RGB_565
                    )
                } else {  // 文件图片未下载
                    // A missing file only requests a download check, and this call still yields
                    // null, so callers get no bitmap until the file exists.
                    readBookBiz.checkReadBackgroundDownload(this)
                    null
                }
            }
        }
    } catch (e: Exception) {
        // Any exception during loading also ends as null.
        null
    }

    fun getBgBitmapDownloadSavePath(): String {
        return if (bgType != BG_TYPE_FILE) {
            ""
        } else {
            // The save path sits in the same readBgImg folder but is named by id.
            CDConfigs.getBaseDirPath() + "/cdUserBiz" + "/readBgImg/" + id.toString()
        }
    }

    /**
     * isCustom is checked before isNight, so for id 5 a custom night style gives "sf5", a
     * non-custom night style gives "nc5", and any other style gives "dc5".
     */
    val fullId: String
        get() = if (isCustom) "sf${id}"
        else if (isNight) "nc${id}"
        else "dc${id}"

    companion object {
        /* 0 默认；1 颜色；2 assets图片；3 文件图片 */
        const val BG_TYPE_DEFAULT = 0
        const val BG_TYPE_COLOR = 1
        const val BG_TYPE_ASSETS = 2
        const val BG_TYPE_FILE = 3
    }
}
