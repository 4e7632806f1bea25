package com.tormelin.ereader.core.util

import android.util.Base64
import java.security.MessageDigest

object CipherUtil {

    /** The lower-case hex md5 of the text; null for null text. */
    fun md5(text: String?): String? {
        if (text == null) return null
        return MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    fun base64EncodeToString(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
