package com.tormelin.ereader.core.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

/**
 * DES encoding of the secrets the app sends (passwords): DES/ECB/PKCS5Padding with the first 8
 * bytes of the key, as Base64 without line breaks.
 */
class DESAlgorithm private constructor() {

    fun encode(key: String, data: String): String {
        val secretKey = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(key.toByteArray(Charsets.UTF_8)))
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        return Base64.encodeToString(cipher.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    companion object {
        private val holder by lazy { DESAlgorithm() }

        @JvmStatic
        fun getInstance(): DESAlgorithm = holder
    }
}
