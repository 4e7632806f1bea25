package com.tormelin.ereader.core.cache

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Texts kept in files of one directory, one file a key, each with an optional lifetime; at most
 * [maxCount] files of [maxSize] bytes in all, the least recently written deleted first.
 */
class ALocalCache private constructor(private val dir: File, private val maxSize: Long, private val maxCount: Int) {

    companion object {
        private const val NEVER = -1L

        /** The cache of a directory (made if missing), or null when it cannot be made. */
        @JvmStatic
        @JvmOverloads
        fun get(dir: File, maxSize: Long = 50L * 1024 * 1024, maxCount: Int = Int.MAX_VALUE): ALocalCache? {
            if (!dir.isDirectory && !dir.mkdirs()) return null
            return ALocalCache(dir, maxSize, maxCount)
        }
    }

    /** Keeps the value; with [saveTimeSeconds] above 0 it is gone that many seconds later. */
    @Synchronized
    @JvmOverloads
    fun put(key: String, value: String, saveTimeSeconds: Int = -1) {
        val dueTime = if (saveTimeSeconds > 0) System.currentTimeMillis() + saveTimeSeconds * 1000L else NEVER
        File(dir, key).writeText("$dueTime\n$value")
        val files = dir.listFiles()?.sortedBy { it.lastModified() } ?: return
        var size = files.sumOf { it.length() }
        var count = files.size
        for (file in files) {
            if (size <= maxSize && count <= maxCount) break
            size -= file.length()
            count--
            file.delete()
        }
    }

    /** The value, or null when there is none or its time is up. */
    @Synchronized
    fun getAsString(key: String): String? {
        val file = File(dir, key)
        if (!file.isFile) return null
        val text = file.readText()
        val dueTime = text.substringBefore('\n').toLongOrNull() ?: NEVER
        if (dueTime != NEVER && dueTime < System.currentTimeMillis()) {
            file.delete()
            return null
        }
        return text.substringAfter('\n')
    }

    /** Keeps an object (Java-serialized, as text). */
    @Synchronized
    fun put(key: String, value: Serializable) {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(value) }
        put(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
    }

    /** The object kept under the key, or null when there is none or it cannot be read. */
    @Synchronized
    fun getAsObject(key: String): Any? {
        val text = getAsString(key) ?: return null
        return try {
            ObjectInputStream(ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))).use { it.readObject() }
        } catch (e: Exception) {
            null
        }
    }

    @Synchronized
    fun remove(key: String): Boolean = File(dir, key).delete()

    @Synchronized
    fun clear() {
        dir.listFiles()?.forEach { it.delete() }
    }
}
