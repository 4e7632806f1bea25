/*
 * Helpers for images: mapping between file paths and MediaStore content URIs, decoding bitmaps
 * from files or assets at a reduced size, and building tinted or rounded-corner drawables. Both
 * bitmap loaders decode twice. A bounds-only pass fills the options with the source size,
 * getFitInSampleSize turns that size into a power-of-two sample size, and a second pass decodes
 * the pixels. The createRadiusDrawable variants build the same filled rounded rectangle and differ
 * only in how the corner radii are given. The object holds no state, so calls need no particular
 * order.
 */
package com.tormelin.ereader.core.util

import android.content.ContentValues
import android.content.Context
import android.content.res.AssetManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.net.Uri
import android.provider.MediaStore
import androidx.annotation.DrawableRes
import java.io.File
import java.io.InputStream

object ImageUtil {
    /**@description 计算适合显示的采样率
     */
    private fun getFitInSampleSize(
        reqWidth: Int, reqHeight: Int, options: BitmapFactory.Options
    ): Int {
        // Doubles the divisor until both scaled sides fit the request. For a 4000x3000 source and
        // a 1000x1000 request it goes 1 → 2 (2000x1500) → 4 (1000x750) and returns 4. A source
        // that already fits keeps 1.
        var inSampleSize = 1
        // These are only valid after a decode with inJustDecodeBounds set, which both callers run
        // first.
        val srcWidth = options.outWidth
        val srcHeight = options.outHeight
        if (srcWidth > reqWidth || srcHeight > reqHeight) {
            while (srcWidth / inSampleSize > reqWidth || srcHeight / inSampleSize > reqHeight) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }
    /**@description path convert uri
     */
    fun convertImagePathToUri(context: Context, path: String): Uri? {
        var cursor: Cursor? = null
        return try {
            // Finds the row whose DATA column equals the path. If one is found, its id is appended
            // to the external images base URI.
            cursor = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID),
                MediaStore.Images.Media.DATA + "=? ", arrayOf(path), null
            )
            when {
                cursor != null && cursor.moveToFirst() -> {
                    val id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))

                    Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "$id")
                }
                // With no matching row but an existing file, it inserts a row holding the path and
                // returns the URI the resolver gives back, which can itself be null.
                File(path).exists() -> {
                    // 媒体库中没有该图片时，插入媒体库并返回uri
                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DATA, path)
                    context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                }
                else -> null
            }
        } catch (e: Exception) {
            // Any exception from the query or the insert yields null, and the finally block closes
            // the cursor on every path.
            e.printStackTrace()
            null
        } finally {
            cursor?.close()
        }
    }

    /** convert uri to path
     * @param  context Context
     * @param originUri uri
     * */
    fun convertImageUriToPath(context: Context, originUri: Uri): String? {
        var result: String? = null
        // A missing scheme and "file" are both read as plain paths. Schemes other than these and
        // "content" return null.
        if (originUri.scheme == null) {
            result = originUri.path
        } else if (originUri.scheme == "file") {
            result = originUri.path
        } else if (originUri.scheme == "content") {
            var cursor: Cursor? = null
            try {
                // Takes the DATA column of the first row. If the column is absent, the exception
                // is caught and result stays null.
                cursor = context.contentResolver.query(originUri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
                if (cursor != null) {
                    val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    cursor.moveToFirst()
                    result = cursor.getString(column_index)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
        }
        return result
    }

    /**
     * One radius is applied to all four corners, and the default of 0 gives square corners. The
     * Int overload below delegates here.
     */
    fun createRadiusDrawable(color: Int, radius: Float = 0f): ShapeDrawable {
        // RoundRectShape takes eight values, an x and a y radius for each corner, clockwise from
        // top-left. Equal pairs give circular corners.
        val outerRadii = floatArrayOf(
            radius, radius,  // 左上角
            radius, radius,  // 右上角
            radius, radius,  // 右下角
            radius, radius // 左下角
        )
        // With no inset rectangle and no inner radii, the whole shape is filled rather than drawn
        // as a ring.
        val roundRectShape = RoundRectShape(
            outerRadii,
            null, null
        )
        val drawable = ShapeDrawable(roundRectShape)
        drawable.paint.color = color
        return drawable
    }

    /** The same with the radius in whole pixels, as the dp extensions give it. */
    fun createRadiusDrawable(color: Int, radius: Int): ShapeDrawable = createRadiusDrawable(color, radius.toFloat())

    fun getAssetsBitmapWithSample(
        manager: AssetManager,
        fileName: String?,
        reqWidth: Int,
        reqHeight: Int
    ): Bitmap? {
        var inputStream: InputStream? = null
        var bitmap: Bitmap? = null
        try {
            // The bounds pass consumes the stream, so the asset is opened a second time for the
            // real decode with the computed sample size.
            inputStream = manager.open(fileName!!)
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(inputStream, null, options)
            options.inSampleSize = getFitInSampleSize(reqWidth, reqHeight, options)
            // 设置图片解码类型
            options.inPreferredConfig = Bitmap.Config.RGB_565
            // Clearing the bounds-only flag makes the next decode return pixels. RGB_565 uses two
            // bytes per pixel and has no alpha channel.
            options.inJustDecodeBounds = false
            inputStream.close()
            inputStream = manager.open(fileName)
            bitmap = BitmapFactory.decodeStream(inputStream, null, options)
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            // The close in finally covers the exception path. Errors from it are ignored, and any
            // earlier exception has already returned null.
            try {
                inputStream?.close()
            } catch (e2: Exception) {
            }
        }
        return bitmap
    }

    /**@description 从文件加载图片、压缩
     */
    fun getBitmapWithSample(
        filePath: String,
        reqWidth: Int,
        reqHeight: Int,
        inPreferredConfig: Bitmap.Config? = null
    ): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        options.inSampleSize = getFitInSampleSize(reqWidth, reqHeight, options)
        // If no config is given, the platform default applies, unlike the asset loader, which
        // always uses RGB_565.
        if (inPreferredConfig != null) {
            options.inPreferredConfig = inPreferredConfig
        }
        options.inJustDecodeBounds = false

        return BitmapFactory.decodeFile(filePath, options)
    }


    fun getColorFilterDrawable(
        context: Context,
        color: Int,
        @DrawableRes drawableId: Int,
        mode: PorterDuff.Mode = PorterDuff.Mode.SRC_ATOP
    ): Drawable {
        val drawable = context.resources.getDrawable(drawableId).mutate() // 资源图片是共享的，先mutate再着色，避免影响其他使用同一资源的地方
        // The default SRC_ATOP keeps the drawable's own alpha and paints the color over its
        // visible pixels, which tints the icon's shape.
        drawable.setColorFilter(color, mode)
        return drawable
    }


    /**
     * Each corner gets its own radius, and corners left out stay square. For example, leftTop = 8f
     * and rightTop = 8f give a shape rounded only on top.
     */
    fun createRadiusDrawable(
        color: Int,
        leftTop: Float = 0f,
        rightTop: Float = 0f,
        rightBottom: Float = 0f,
        leftBottom: Float = 0f,
    ): ShapeDrawable {
        val outerRadii = floatArrayOf(
            leftTop, leftTop,  // 左上角
            rightTop, rightTop,  // 右上角
            rightBottom, rightBottom,  // 右下角
            leftBottom, leftBottom // 左下角
        )
        val roundRectShape = RoundRectShape(
            outerRadii,
            null, null
        )
        val drawable = ShapeDrawable(roundRectShape)
        drawable.paint.color = color
        return drawable
    }
}
