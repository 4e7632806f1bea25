/*
 * Supplies cache defaults, Java serialization to and from byte arrays and files, and the size
 * estimate that the memory cache uses in Size mode. sizeof picks a measure by runtime type and
 * falls back to the length of the serialized form. The file helpers build the path as dir plus
 * separator plus fileName and swallow every exception, so a failure shows up only as a null result
 * or as nothing written.
 */
package com.tormelin.ereader.core.cache

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object CacheUtil {

    const val DEFAULT_CACHE_KEY: String = "defaultCache"

    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes.
     */
    const val DEFAULT_DISK_MAX_SIZE: Long = (50 * 1024 * 1024).toLong()
    /**
     * Counts entries or bytes, depending on the cache's size mode.
     */
    const val DEFAULT_MEMORY_MAX_SIZE: Int = 100

    /**
     * A due time equal to this sentinel means the entry never expires.
     */
    const val DEFAULT_DUE_TIME_IN_MILLIS: Long = -1

    const val TAG: String = "CDCache"

    /**
     * A BitmapDrawable's own bitmap is returned as is, and any other drawable is rendered into a
     * new ARGB_8888 bitmap. Example: a 100×50 drawable gives 100 × 50 × 4 = 20,000 bytes.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            if (drawable.bitmap != null) {
                return drawable.bitmap
            }
        }

        var bitmap: Bitmap

        // Drawables with no intrinsic size, such as plain colors, get a 1×1 bitmap.
        if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            bitmap = Bitmap.createBitmap(
                1, 1,
                Bitmap.Config.ARGB_8888
            ) // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
        }

        val canvas: Canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Returns null for a missing or unreadable file or a failed readObject.
     */
    fun deserializeObject(file: File?): Any? {
        var ois: ObjectInputStream? = null
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(file)
            ois = ObjectInputStream(
                BufferedInputStream(fis, 2048)
            )
            return ois.readObject()
        } catch (e: Exception) {
        } finally {
            try {
                (ois ?: fis)?.close()
            } catch (e: Exception) {
            }
        }

        return null
    }

    fun getDataFormFileCache(dir: String, fileName: String): Any? {
        val file = File(dir + File.separator + fileName)
        if (file.exists()) {
            return deserializeObject(file)
        } else {
            return null
        }
    }

    /**
     * The target and everything it references must be Serializable, or writeObject throws and the
     * result is null.
     */
    fun serializeObject(target: Any?): ByteArray? {
        var baos: ByteArrayOutputStream? = null
        var output: ObjectOutputStream? = null

        try {
            baos = ByteArrayOutputStream()
            output = ObjectOutputStream(baos)
            output.writeObject(target)
            output.flush()

            return baos.toByteArray()
        } catch (e: Exception) {
        } finally {
            try {
                output?.close()
            } catch (e: Exception) {
            }
        }

        return null
    }

    fun sizeof(target: Any?): Int {
        if (target is String) {
            // Measures UTF-8 bytes, not characters: "é" counts as 2.
            return (target as String).toByteArray(Charsets.UTF_8).size
        } else if (target is ByteArray) {
            return target.size
        }  else if(target is Drawable) {
            return drawableToBitmap(target).byteCount
        } else if (target is Bitmap) {
            return target.byteCount
        }else {
            return sizeofByByteStreamSize(target)
        }
    }

    /**
     * The count includes the stream header and class descriptors, so it overstates the data size.
     */
    fun sizeofByByteStreamSize(target: Any?): Int {
        var baos = ByteArrayOutputStream()
        var output: ObjectOutputStream? = null

        try {
            output = ObjectOutputStream(baos)
            output.writeObject(target)
            output.flush()

            return baos.size()
        } catch (e: Exception) {
            // A failure weighs the entry as 1, so it still counts against the limit.
            return 1
        } finally {
            try {
                if (output != null) {
                    output.close()
                }
            } catch (e: Exception) {
            }
        }
    }

    fun writeDataToFileCache(dir: String, fileName: String, target: Any?) {
        val bytes = serializeObject(target)

        // Skipping here means no empty file is created when serialization fails.
        if (bytes == null) {
            return
        }

        var bos: BufferedOutputStream? = null
        try {
            val file = File(dir + File.separator + fileName)
            // An existing file is truncated and overwritten, and a missing directory makes this
            // throw, leaving nothing written.
            bos = BufferedOutputStream(FileOutputStream(file), 8192)
            bos.write(bytes)
            bos.flush()
        } catch (e: Exception) {
        } finally {
            try {
                bos?.close()
            } catch (e: Exception) {
            }
        }
    }
}
