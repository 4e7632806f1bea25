/*
 * Streams a URL's response body into a local file, recreating the file first and deleting it on
 * any failure. Each invocation gets a FeedbackApi from CDHttpRequest, copies the bytes in 1 KB
 * chunks, and closes both streams in finally whatever the outcome.
 */
package com.tormelin.component.customservice.util

import com.tormelin.component.customservice.repository.FeedbackApi
import com.tormelin.component.httpbiz.CDHttpRequest

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/** Downloads [url] into the file at [path]; returns whether the download succeeded. */
class FileDownloader(private val path: String, private val url: String) {
    suspend operator fun invoke(): Boolean {
        var inputStream: InputStream? = null
        var fos: FileOutputStream? = null
        // These are declared outside try so that catch can delete the file and finally can close
        // the streams.
        var file: File? = null
        try {
            file = File(path)
            file.apply {
                parentFile?.mkdirs()
                // Any existing file at path is deleted and an empty one created before the
                // request, so a failed download never leaves the previous content behind.
                if (exists()) delete()
                createNewFile()
            }
            val api =
                CDHttpRequest.getApiService(FeedbackApi::class.java)
            val response = api.fetchUrl(url)
            val downLoadData = response.body()
            // A non-success status or a missing body counts as failure, and the empty file created
            // above is removed before returning false.
            if (!response.isSuccessful || downLoadData == null) {
                try {
                    file.delete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return false
            }
            inputStream = downLoadData.byteStream()
            fos = FileOutputStream(file)
            downLoadData.contentLength()
            val buf = ByteArray(1024)
            var numRead = inputStream.read(buf)
            // read returns -1 at end of stream, and each pass writes only numRead bytes because
            // the last chunk may not fill the 1024-byte buffer.
            while (numRead != -1) {
            fos.write(buf, 0, numRead)
                numRead = inputStream.read(buf)
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                file?.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        } finally {
            // Each close has its own try, so a failure closing the input stream still lets the
            // output stream close.
            try {
                inputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                fos?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
