package com.tormelin.ereader.core.cache

import java.io.File

/**
 * Texts kept in files of one directory (per version), one file a key; past [diskLeastSize] bytes
 * the least recently written files are deleted.
 */
class CacheDisk(cacheRootDir: File, version: Long, private val diskLeastSize: Long) {

    private val dir = File(cacheRootDir, "v$version")

    @Synchronized
    fun getString(key: String): String? {
        val file = File(dir, key)
        return if (file.isFile) file.readText() else null
    }

    @Synchronized
    fun putString(key: String, value: String) {
        dir.mkdirs()
        File(dir, key).writeText(value)
        val files = dir.listFiles()?.sortedBy { it.lastModified() } ?: return
        var size = files.sumOf { it.length() }
        for (file in files) {
            if (size <= diskLeastSize) break
            size -= file.length()
            file.delete()
        }
    }

    @Synchronized
    fun remove(key: String): Boolean = File(dir, key).delete()
}
