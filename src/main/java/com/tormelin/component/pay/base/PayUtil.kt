package com.tormelin.component.pay.base

import android.util.Base64
import com.google.gson.Gson
import com.tormelin.ereader.core.business.SensorsDataHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.security.MessageDigest

object PayUtil {
    /** Where the pay component's background work runs; one failing job leaves the others running. */
    val ioLoaderScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val gson = Gson()

    fun toJsonStr(any: Any?): String? = runCatching { gson.toJson(any) }.getOrNull()

    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** URL-safe and on one line, as it is put into a URL's query. */
    fun base64EncodeToString(text: String): String =
        Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP or Base64.URL_SAFE)

    fun reportAppClientBiz(type: String, msg: String, detail: String) {
        SensorsDataHelper.reportAppClientBiz(type, msg, detail)
    }
}
