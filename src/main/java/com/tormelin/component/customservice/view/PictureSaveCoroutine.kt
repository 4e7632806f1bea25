/*
 * Saves the activity's picture to the gallery. It downloads pictureUrl on the IO dispatcher into a
 * temporary file under the app's external files directory, then copies that file into the gallery
 * under a name taken from the URL. The temporary file is deleted once the copy has been attempted.
 * Each path ends in a toast on the main dispatcher, and any exception inside the try counts as
 * failure.
 */
package com.tormelin.component.customservice.view

import android.net.Uri
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.util.AppUtils
import com.tormelin.component.customservice.util.DownloadFileCoroutine
import java.io.File
import java.io.FileInputStream
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * 保存图片到相册
 */
internal class PictureSaveCoroutine(private val activity: ViewPictureActivity) {

    suspend fun save(): Unit = coroutineScope {
        // A missing external files directory becomes an empty path, which ends the save with the
        // download-failed toast.
        val appDataFilePath = activity.getExternalFilesDir(null)?.absolutePath ?: ""
        if (appDataFilePath.isBlank()) {
            withContext(Dispatchers.Main) {
                AppUtils.showToast(R.string.cdc_cs_picture_download_failed)
            }
            return@coroutineScope
        }
        val tmpFilePath = "$appDataFilePath/tmp/cd_cs_pic.png"
        var success = false
        try {
            if (
                withContext(Dispatchers.IO) {
                    DownloadFileCoroutine(tmpFilePath, true, activity.pictureUrl).download()
                }
            ) {
                val tmpFile = File(tmpFilePath)
                if (tmpFile.exists()) {
                    // The name is taken after the last "/", and any "?" query is cut off. For
                    // example, "img/a.png?v=1" gives "cd-cs-pic-a.png".
                    val tXPos = activity.pictureUrl.lastIndexOf("/")
                    val tXPos2 = activity.pictureUrl.indexOf("?")
                    // With no "/" in the URL, the name part is the current time in milliseconds.
                    val fileName = "cd-cs-pic-" + if (tXPos == -1) {
                        Calendar.getInstance().timeInMillis.toString()
                    } else if (tXPos2 > 0 && tXPos2 > tXPos) {
                        activity.pictureUrl.substring(tXPos + 1, tXPos2)
                    } else {
                        activity.pictureUrl.substring(tXPos + 1)
                    }

                    // use closes the stream even if saveImage throws, and a null uri from
                    // saveImage counts as failure.
                    val uri: Uri? = if (tmpFile.canRead() && tmpFile.exists()) {
                        FileInputStream(tmpFile).use { fis ->
                            AppUtils.saveImage(fis, activity, fileName)
                        }
                    } else {
                        null
                    }
                    success = uri != null
                    tmpFile.delete()
                }
            }
        } catch (e: Exception) {
            // A thrown exception leaves success false, so the save-failed toast is shown.
            e.printStackTrace()
        }
        if (success) {
            withContext(Dispatchers.Main) {
                AppUtils.showToast(R.string.cdc_cs_picture_saved_to_gallery)
            }
        } else {
            withContext(Dispatchers.Main) {
                AppUtils.showToast(R.string.cdc_cs_picture_save_failed)
            }
        }
    }
}
