package com.tormelin.ereader.core.business.http

import com.tormelin.component.http.CDHttpException
import com.tormelin.component.httpbiz.CDHttpRespData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import kotlin.coroutines.cancellation.CancellationException

object ReaderHttpRequest {

    private const val STATUS_SUCCESS = 10000

    private val downloadClient by lazy { OkHttpClient() }

    /**
     * Runs the call: status 10000 gives Success, any other status an Error with a
     * CDHttpException of the status and description; a thrown exception gives an Error too.
     */
    suspend fun <T> httpExecute(block: suspend () -> CDHttpRespData<T?>): RequestResult<T> {
        return try {
            val result = block()
            if (result.statusCode == STATUS_SUCCESS) {
                RequestResult.Success(result.responseObject, result.description, result.statusCode)
            } else {
                RequestResult.Error(CDHttpException(result.statusCode, result.description))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

    /**
     * Downloads url to filePath; true once the whole file is there. With useTempFile the bytes go
     * to a ".tmp" file first, so a broken download never leaves a partial file under filePath.
     */
    suspend fun downloadFileSafe(url: String?, filePath: String, useTempFile: Boolean = true): Boolean =
        withContext(Dispatchers.IO) {
            if (url.isNullOrBlank()) return@withContext false
            val target = File(filePath)
            val temp = if (useTempFile) File("$filePath.tmp") else target
            try {
                target.parentFile?.mkdirs()
                downloadClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body
                    if (!response.isSuccessful || body == null) return@withContext false
                    temp.outputStream().use { body.byteStream().copyTo(it) }
                }
                if (temp != target) target.delete()
                temp == target || temp.renameTo(target)
            } catch (e: Exception) {
                temp.delete()
                false
            }
        }
}
