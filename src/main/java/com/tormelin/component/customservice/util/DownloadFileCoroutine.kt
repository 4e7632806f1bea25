/*
 * Downloads sourceUrl to targetPath through a sibling file with a .downloading suffix, so the
 * target path changes only after the transfer reports success. download runs FileDownloader on the
 * IO dispatcher. On success, it deletes an existing target when overwrite is set, then renames the
 * temporary file into place.
 */
package com.tormelin.component.customservice.util

import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadFileCoroutine(
    private val targetPath: String,
    private val overwrite: Boolean,
    private val sourceUrl: String
) {

    suspend fun download(): Boolean {
        var isOk = true
        var tempFile: File? = null
        val fullFinalPath = targetPath
        val fullTempPath = "$fullFinalPath.downloading"
        try {
            val outputFinalFile = File(fullFinalPath)
            // An existing target with overwrite off counts as success, and no download is made.
            if (outputFinalFile.exists()) {
                if (overwrite) {
                    // The existing file is replaced only once the new copy has downloaded.
                } else {
                    return true
                }
            }

            isOk = withContext(Dispatchers.IO) {
                FileDownloader(fullTempPath, sourceUrl)()
            }
            tempFile = File(fullTempPath)
            if (isOk) {
                if (overwrite && outputFinalFile.exists()) {
                    outputFinalFile.delete()
                }
                isOk = tempFile.renameTo(File(tempFile.parent + File.separator + outputFinalFile.name))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            isOk = false
        } finally {
            try {
                // After a successful rename, nothing is left at the temporary path, so this delete
                // only removes leftovers from a failed download or rename.
                tempFile?.delete()
            } catch (e1: Exception) {
            }
        }
        return isOk
    }
}
