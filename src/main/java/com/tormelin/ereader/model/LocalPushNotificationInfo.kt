/*
 * Describes one local push notification and finds its two optional images on disk. Each image path
 * is built under CDConfigs.baseDirPath from CipherUtil.md5 of that image's URL, and the bitmap
 * getters decode from those same paths. The getters and the needDownload checks share one
 * blank-URL test, so an image counts only when its URL is non-blank.
 */
package com.tormelin.ereader.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.util.CipherUtil
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LocalPushNotificationInfo(
    @SerializedName("Id")
    val id: Long = 0,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("TitleColor")
    val titleColor: String = "#141414",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("SubTitleColor")
    val subTitleColor: String = "#4c5456",
    @SerializedName("Template")//通知样式
    val type: Int = 2,
    @SerializedName("BackgroundImg")
    val backgroundImgUrl: String = "",
    @SerializedName("RightImg")
    val rightImgUrl: String = "",
    @SerializedName("Link")
    val link: String = "",
): Serializable {
    /**
     * Builds baseDirPath/cdUserBiz/img/local_push_img_ plus CipherUtil.md5 of the background URL;
     * the path is built even when that URL is blank.
     */
    fun getBackgroundImageFilePath(): String {
        val bizDirPath = CDConfigs.baseDirPath + "/cdUserBiz"
        return bizDirPath + "/img" + "/local_push_img_" + CipherUtil.md5(backgroundImgUrl)
    }

    /**
     * Uses the same layout as the background path, so the two files differ only by the md5 of
     * their URLs.
     */
    fun getRightImageFilePath(): String {
        val bizDirPath = CDConfigs.baseDirPath + "/cdUserBiz"
        return bizDirPath + "/img" + "/local_push_img_" + CipherUtil.md5(rightImgUrl)
    }

    /**
     * Returns null for a blank URL, for a file BitmapFactory cannot decode, or when decoding
     * throws; Throwable is caught, so errors as well as exceptions yield null.
     */
    fun getBackgroundImageBitmap(): Bitmap? {
        if (backgroundImgUrl.isNullOrBlank()) {
            return null
        }
        return try {
            BitmapFactory.decodeFile(getBackgroundImageFilePath())
        } catch (t: Throwable) {
            null
        }
    }

    fun getRightImageBitmap(): Bitmap? {
        if (rightImgUrl.isNullOrBlank()) {
            return null
        }
        return try {
            BitmapFactory.decodeFile(getRightImageFilePath())
        } catch (t: Throwable) {
            null
        }
    }

    fun needDownloadBackground(): Boolean {
        return !backgroundImgUrl.isNullOrBlank()
    }

    fun needDownloadRightIcon(): Boolean {
        return !rightImgUrl.isNullOrBlank()
    }

}
