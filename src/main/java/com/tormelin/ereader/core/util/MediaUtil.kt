/*
 * Writes images, bitmaps and videos into the shared external media collections through a
 * ContentResolver, using one of two storage schemes depending on the SDK level. The public save
 * and copy methods first insert an empty MediaStore row, open an output stream on the returned
 * Uri, and copy or compress the data into it. They then call the matching finish method to publish
 * the entry. From Android 10 (Q) the row carries RELATIVE_PATH and IS_PENDING=1 until it is
 * finished; below Q the row carries an absolute DATA path, made unique with "(n)" suffixes, and
 * OutputFileTaker carries that File from insert to finish. If the output stream can't be opened,
 * or an IOException occurs, the inserted row is deleted.
 */
package com.tormelin.ereader.core.util

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.io.copyTo
import kotlin.io.extension
import kotlin.io.nameWithoutExtension
import kotlin.io.use

/**
 * 媒体库相关
 */
@Suppress("MemberVisibilityCanBePrivate")
object MediaUtil {

    /**
     * Public top-level directories that hold saved images and videos; from Q they also form the
     * first segment of RELATIVE_PATH.
     */
    private val ALBUM_IMAGE_DIR = Environment.DIRECTORY_PICTURES
    private val ALBUM_VIDEO_DIR = Environment.DIRECTORY_MOVIES

    /**
     * Publishes an inserted image row once its bytes are written, so it must run after the output
     * stream has been filled. Below Q it records SIZE from the file (skipped when file is null)
     * and sends a media-scanner broadcast for the Uri. From Q it only clears IS_PENDING, which
     * makes the entry visible outside the app.
     */
    private fun finishImagePending(
        uri: Uri,
        context: Context,
        resolver: ContentResolver,
        file: File?
    ) {
        val values = ContentValues()
        if (SDK_INT < Build.VERSION_CODES.Q) {
            if (file != null) {
                // Android 10 以下需要手动更新图片的大小
                values.put(MediaStore.MediaColumns.SIZE, file.length())
            }
            resolver.update(uri, values, null, null)
            context.sendBroadcast(
                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
            )
        } else {
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
        }
    }

    /**
     * Video counterpart of finishImagePending with the same per-SDK steps; it must also run only
     * after the content has been written.
     */
    private fun finishVideoPending(
        uri: Uri,
        context: Context,
        resolver: ContentResolver,
        file: File?
    ) {
        val values = ContentValues()
        if (SDK_INT < Build.VERSION_CODES.Q) {
            if (file != null) {
                // Android 10 以下需要手动更新视频的大小
                values.put(MediaStore.MediaColumns.SIZE, file.length())
            }
            resolver.update(uri, values, null, null)
            context.sendBroadcast(
                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
            )
        } else {
            values.put(MediaStore.Video.Media.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
        }
    }

    /**
     * Matches the lowercased name against known suffixes, so "Cover.JPEG" gives "image/jpeg". Any
     * other name returns null, and the insert then leaves MIME_TYPE unset.
     */
    private fun getImageMimeType(name: String): String? {
        val lower = name.lowercase()
        return when {
            lower.endsWith(".png") -> "image/png"
            lower.endsWith(".jpg") -> "image/jpeg"
            lower.endsWith(".jpeg") -> "image/jpeg"
            lower.endsWith(".webp") -> "image/webp"
            lower.endsWith(".gif") -> "image/gif"
            else -> null
        }
    }

    /**
     * The first matching branch decides the type, so "clip.MOV" lowercases to "clip.mov" and
     * yields "video/mp4". Returns null when nothing matches.
     */
    private fun getVideoMimeType(name: String): String? {
        val lower = name.lowercase()
        return when {
            lower.endsWith(".mp4") -> "video/mp4"
            lower.endsWith(".mp4v") -> "video/mp4"
            lower.endsWith(".mpa") -> "video/mpeg"
            lower.endsWith("mod") -> "video/mpeg"
            lower.endsWith(".mpe") -> "video/mpeg"
            lower.endsWith(".mpeg") -> "video/mpeg"
            lower.endsWith("mpg") -> "video/mpeg"
            lower.endsWith("mpv2") -> "video/mpeg"
            lower.endsWith(".mov") -> "video/mp4"
            lower.endsWith(".mqv") -> "video/mp4"
            else -> null
        }
    }

    /**
     * Returns the Uri of a new, empty image row. It returns null if the resolver insert returns
     * null or, below Q, if the target folder can't be created. Callers write content to the Uri
     * and then call finishImagePending.
     */
    private fun insertMediaImage(
        resolver: ContentResolver,
        name: String,
        subDir: String?,
        taker: OutputFileTaker? = null
    ): Uri? {
        val values = ContentValues()
        // 设置媒体的 MimeType 信息
        getImageMimeType(name)?.let {
            values.put(MediaStore.Images.Media.MIME_TYPE, it)
        }

        // MediaStore dates are in seconds, hence the division of the millisecond clock by 1000.
        val currentTime = System.currentTimeMillis() / 1000
        values.put(MediaStore.Images.Media.DATE_ADDED, currentTime)
        values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTime)

        // From Q, MediaStore places the file itself from RELATIVE_PATH and DISPLAY_NAME, and
        // IS_PENDING=1 hides it until finishImagePending clears it.
        return if (SDK_INT >= Build.VERSION_CODES.Q) {
            // For example, subDir "Books" gives "Pictures/Books", and a null subDir gives just
            // "Pictures".
            val relativePath = if (subDir != null) {
                "$ALBUM_IMAGE_DIR/$subDir"
            } else {
                ALBUM_IMAGE_DIR
            }
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
            values.put(MediaStore.Images.Media.IS_PENDING, 1)
            resolver.insert(
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                values
            )
        } else {
            // Below Q the app picks the absolute path itself, so the folder must exist before a
            // row points into it.
            var imageFileFolder =
                Environment.getExternalStoragePublicDirectory(ALBUM_IMAGE_DIR)
            if (subDir != null) {
                imageFileFolder = File(imageFileFolder, subDir)
            }
            if (!imageFileFolder.exists()) {
                // 创建文件夹
                if (!imageFileFolder.mkdirs()) {
                    // 文件夹创建失败
                    return null
                }
            }
            var imageFile = File(imageFileFolder, name)
            var fileName = imageFile.nameWithoutExtension
            val fileExtension = imageFile.extension
            var suffix = 1
            var imageFilePath = imageFile.absolutePath
            // A non-null result means the path is taken, either by a readable file on disk or by
            // an existing media row, so the loop runs until a free name is found.
            var c = queryMediaImage28(resolver, imageFilePath)
            // 已存在同名文件时追加 "(n)" 序号
            while (c != null) {
                // For "page.png", the first clash tries "page(1).png", then "page(2).png". Base
                // name and extension always come from the original name, so suffixes never stack.
                imageFile = File(imageFileFolder, fileName + "(${suffix++})." + fileExtension)
                imageFilePath = imageFile.absolutePath
                c = queryMediaImage28(resolver, imageFilePath)
            }
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.name)
            values.put(MediaStore.Images.Media.DATA, imageFile.absolutePath)
            // Passes the chosen File back to the caller so finishImagePending can record its size;
            // from Q, taker.file stays null.
            taker?.file = imageFile
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        }
    }

    /**
     * Video counterpart of insertMediaImage: it returns the new row's Uri, or null when the insert
     * fails or the below-Q folder can't be made.
     */
    private fun insertMediaVideo(
        resolver: ContentResolver,
        name: String,
        subDir: String?,
        taker: OutputFileTaker? = null
    ): Uri? {
        val values = ContentValues()
        // 设置媒体的 MimeType 信息
        getVideoMimeType(name)?.let {
            values.put(MediaStore.Video.Media.MIME_TYPE, it)
        }

        val currentTime = System.currentTimeMillis() / 1000
        values.put(MediaStore.Video.Media.DATE_ADDED, currentTime)
        values.put(MediaStore.Video.Media.DATE_MODIFIED, currentTime)

        // From Q the row is created pending under Movies plus the optional subDir, and
        // finishVideoPending later makes it visible.
        return if (SDK_INT >= Build.VERSION_CODES.Q) {
            val relativePath = if (subDir != null) {
                "$ALBUM_VIDEO_DIR/$subDir"
            } else {
                ALBUM_VIDEO_DIR
            }
            values.put(MediaStore.Video.Media.DISPLAY_NAME, name)
            values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath)
            values.put(MediaStore.Video.Media.IS_PENDING, 1)
            resolver.insert(
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                values
            )
        } else {
            var videoFileFolder =
                Environment.getExternalStoragePublicDirectory(ALBUM_VIDEO_DIR)
            if (subDir != null) {
                videoFileFolder = File(videoFileFolder, subDir)
            }
            if (!videoFileFolder.exists()) {
                // 创建文件夹
                if (!videoFileFolder.mkdirs()) {
                    // 文件夹创建失败
                    return null
                }
            }
            var videoFile = File(videoFileFolder, name)
            var fileName = videoFile.nameWithoutExtension
            val fileExtension = videoFile.extension
            var suffix = 1
            var videoFilePath = videoFile.absolutePath
            // Same uniqueness loop as for images, checked against video rows and files on disk.
            var c = queryMediaVideo28(resolver, videoFilePath)
            // 已存在同名文件时追加 "(n)" 序号
            while (c != null) {
                videoFile = File(videoFileFolder, fileName + "(${suffix++})." + fileExtension)
                videoFilePath = videoFile.absolutePath
                c = queryMediaVideo28(resolver, videoFilePath)
            }
            values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.name)
            values.put(MediaStore.Video.Media.DATA, videoFile.absolutePath)
            // The File handed back here is what finishVideoPending measures for SIZE below Q.
            taker?.file = videoFile
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        }
    }

    /**
     * 查询 Android 10 以下路径对应的图片 Uri，不存在时返回 null
     */
    private fun queryMediaImage28(resolver: ContentResolver, path: String): Uri? {
        val proj = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA
        )
        // Only below Q does a path identify a media entry, so from Q this always reports no match.
        if (SDK_INT >= Build.VERSION_CODES.Q) {
            return null
        }
        val file = File(path)
        // A readable file that already exists counts as a clash even without a media row, and it
        // is returned as a file Uri.
        if (file.canRead() && file.exists()) {
            return Uri.fromFile(file)
        }
        // Otherwise it looks for an image row whose DATA equals the path exactly. The first
        // match's _ID becomes a content Uri; no match returns null.
        resolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
            MediaStore.Images.Media.DATA + " == ?", arrayOf(path), null
        )?.use {
            if (it.moveToNext()) {
                val idColumns = it.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                val id = it.getLong(idColumns)
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            }
        }
        return null
    }

    /**
     * 查询 Android 10 以下路径对应的视频 Uri，不存在时返回 null
     */
    private fun queryMediaVideo28(resolver: ContentResolver, path: String): Uri? {
        val proj = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA
        )
        // From Q this reports no match, the same as the image query.
        if (SDK_INT >= Build.VERSION_CODES.Q) {
            return null
        }
        val file = File(path)
        // An existing readable file is treated as taken and returned as a file Uri before the
        // media table is queried.
        if (file.canRead() && file.exists()) {
            return Uri.fromFile(file)
        }
        resolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
            MediaStore.Video.Media.DATA + " == ?", arrayOf(path), null
        )?.use {
            if (it.moveToNext()) {
                val idColumns = it.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                val id = it.getLong(idColumns)
                return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
            }
        }
        return null
    }

    /**
     * 复制文件图片到相册
     *
     * @param file             源文件，注意：需要有该文件的读取权限
     * @param context          用于获取 ContentResolver
     * @param name             文件名，记得带上扩展名
     * @param subDir           文件夹，文件在相册中存放的文件夹
     */
    @Throws(IOException::class)
    fun copyImageToAlbum(
        file: File, context: Context, name: String, subDir: String?
    ): Uri? {
        // An unreadable or missing source returns null without throwing. Otherwise use closes the
        // FileInputStream after saveImageToAlbum returns or throws.
        if (file.canRead() && file.exists()) {
            return FileInputStream(file).use {
                saveImageToAlbum(it, context, name, subDir)
            }
        }
        return null
    }

    /**
     * 复制视频文件到相册
     *
     * @param file             源文件，注意：需要有该文件的读取权限
     * @param context          用于获取 ContentResolver
     * @param name             文件名，记得带上扩展名
     * @param subDir           文件夹，文件在相册中存放的文件夹
     */
    @Throws(IOException::class)
    fun copyVideoToAlbum(
        file: File, context: Context, name: String, subDir: String?
    ): Uri? {
        // Same contract as copyImageToAlbum: null for an unusable source, and the input stream is
        // closed afterwards.
        if (file.canRead() && file.exists()) {
            return FileInputStream(file).use {
                saveVideoToAlbum(it, context, name, subDir)
            }
        }
        return null
    }

    /**
     * 保存图片到相册
     *
     * @param stream           输入流
     * @param context          用于获取 ContentResolver
     * @param name             文件名，记得带上扩展名
     * @param subDir           文件夹，文件在相册中存放的文件夹
     */
    @Throws(IOException::class)
    fun saveImageToAlbum(
        stream: InputStream, context: Context, name: String, subDir: String?
    ): Uri? {
        val resolver = context.contentResolver
        val taker = OutputFileTaker()
        // A failed insert returns null before the input stream is read.
        val saveUri = insertMediaImage(resolver, name, subDir, taker) ?: return null
        return try {
            // The labeled return leaves both use blocks with saveUri, so both streams are closed.
            // The elvis branch therefore runs only when outputStream returned null.
            outputStream(saveUri, resolver)?.use { outputStream ->
                stream.use {
                    it.copyTo(outputStream)
                    // 更新图库
                    finishImagePending(saveUri, context, resolver, taker.file)
                    return@saveImageToAlbum saveUri
                }
            } ?: run {
                // Removes the empty row so no placeholder entry stays behind when nothing could be
                // written.
                resolver.delete(saveUri, null, null)
                null
            }
        } catch (e: IOException) {
            resolver.delete(saveUri, null, null)
            throw e
        }
    }

    /**
     * 保存视频到相册
     *
     * @param stream           输入流
     * @param context          用于获取 ContentResolver
     * @param name             文件名，记得带上扩展名
     * @param subDir           文件夹，文件在相册中存放的文件夹
     */
    @Throws(IOException::class)
    fun saveVideoToAlbum(
        stream: InputStream, context: Context, name: String, subDir: String?
    ): Uri? {
        val resolver = context.contentResolver
        val taker = OutputFileTaker()
        // Same flow as saveImageToAlbum: insert the row, write the stream, finish it, and delete
        // the row on a null stream or an IOException.
        val saveUri = insertMediaVideo(resolver, name, subDir, taker) ?: return null
        return try {
            outputStream(saveUri, resolver)?.use { outputStream ->
                stream.use {
                    it.copyTo(outputStream)
                    // 更新图库
                    finishVideoPending(saveUri, context, resolver, taker.file)
                    return@saveVideoToAlbum saveUri
                }
            } ?: run {
                resolver.delete(saveUri, null, null)
                null
            }
        } catch (e: IOException) {
            resolver.delete(saveUri, null, null)
            throw e
        }
    }

    /**
     * Mutable holder through which the insert methods return the below-Q File chosen for the row
     * to the save methods.
     */
    class OutputFileTaker(var file: File? = null)

    /**
     * Compresses the bitmap straight into a new image row. The format comes from the name's
     * suffix, and quality (default 75) is passed to Bitmap.compress. Returns the row's Uri, or
     * null when the insert or the stream fails.
     */
    fun saveToAlbum(
        bitmap: Bitmap,
        context: Context,
        name: String,
        subDir: String? = null,
        quality: Int = 75
    ): Uri? {
        val resolver = context.contentResolver
        val taker = OutputFileTaker()
        val saveUri = insertMediaImage(resolver, name, subDir, taker) ?: return null

        return try {
            outputStream(saveUri, resolver)?.use { outputStream ->
                bitmap.compress(getBitmapFormat(name), quality, outputStream)
                // 更新图库
                finishImagePending(saveUri, context, resolver, taker.file)
                // The labeled return exits with the Uri after the output stream is closed, so the
                // elvis below runs only for a null stream.
                return@saveToAlbum saveUri
            } ?: run {
                resolver.delete(saveUri, null, null)
                null
            }
        } catch (e: IOException) {
            // On an IOException the row is deleted and the exception rethrown, as in the
            // stream-based savers.
            resolver.delete(saveUri, null, null)
            throw e
        }
    }

    /**
     * Unknown suffixes fall back to PNG, so "cover.gif" is written as PNG data under a .gif name.
     * WebP is lossless from R onward and uses the older WEBP constant before that.
     */
    private fun getBitmapFormat(name: String): Bitmap.CompressFormat {
        val lower = name.lowercase()
        return when {
            lower.endsWith(".png") -> Bitmap.CompressFormat.PNG
            lower.endsWith(".jpg") -> Bitmap.CompressFormat.JPEG
            lower.endsWith(".jpeg") -> Bitmap.CompressFormat.JPEG
            lower.endsWith(".webp") -> {
                if (SDK_INT >= Build.VERSION_CODES.R) {
                    Bitmap.CompressFormat.WEBP_LOSSLESS
                } else {
                    @Suppress("DEPRECATION")
                    Bitmap.CompressFormat.WEBP
                }
            }
            else -> Bitmap.CompressFormat.PNG
        }
    }

    /**
     * Turns a FileNotFoundException from openOutputStream into null, which sends callers down the
     * delete-and-return-null path. Other exceptions propagate unchanged.
     */
    private fun outputStream(saveUri: Uri, resolver: ContentResolver): OutputStream? {
        return try {
            resolver.openOutputStream(saveUri)
        } catch (e: FileNotFoundException) {
            null
        }
    }

}
