/*
 * Keeps per-book chapter state for the reader: an in-memory list of purchased chapters per book,
 * end-of-chapter preview pages stored as JSON in per-book file caches under "bookP", and chapter
 * expiry flags in the app business cache. It also manages downloaded chapter files under "bookD":
 * it extracts encrypted zip archives, reads chapter text, and deletes files by age, by book or by
 * chapter. Loading, saving and clearing a book's preview cache are synchronized on this object so
 * they don't interleave. Manual-buy book IDs are loaded from shared preferences on first use and
 * written back as a comma-joined string after each change. Expiry cleanup and async preview
 * clearing run on the lazily created IO scope.
 */
package com.tormelin.ereader.readerengine

import android.util.Log
import archive.EncryptedArchive
import archive.Renderable
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.cache.ALocalCache
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.util.AppBizUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import textconvert.ChineseConverter
import java.io.File

object BookChapterManager {
    // 已经购买的章节信息，以书籍ID为键
    private val purchasedChaptersByBook: HashMap<String, ArrayList<LocalPurchasedChapterInfo>> =
        HashMap()

    // 协程作用域
    val mLoaderScope: CoroutineScope by lazy {
        // Created only on the first launch call, from checkReadFileExpire or
        // clearChapterPreviewCacheAsync.
        CoroutineUtil.ioCoroutineScope("BookChapterManager")
    }

    /**
     * 获取当前章节的章末试读信息
     */
    @Synchronized
    fun loadChapterPreview(bookId: String, key: String): ChapterPreviewPage? {
        // Each book gets its own cache directory, <base>/cdUserBiz/bookP/<bookId>, which
        // saveChapterPreview and clearChapterPreviewCache also open.
        val userDir = CDConfigs.getBaseDirPath() + "/cdUserBiz" + "/bookP"
        val fileCache = ALocalCache.get(
            File(userDir + "/" + bookId),
            10000000L,
            Int.MAX_VALUE
        ) ?: return null
        // Any exception while reading or parsing is swallowed, and the method falls through to
        // return null, so callers treat failures the same as "no preview".
        try {
            val asString = fileCache.getAsString(key)
            return GsonUtil.fromJsonStr(asString, ChapterPreviewPage::class.java)
        } catch (_: Throwable) {
        }
        return null
    }

    /**
     * 保存当前章节的章末试读信息
     */
    @Synchronized
    fun saveChapterPreview(bookId: String, key: String, page: ChapterPreviewPage) {
        val userDir = CDConfigs.getBaseDirPath() + "/cdUserBiz" + "/bookP"
        val fileCache = ALocalCache.get(
            File(userDir + "/" + bookId),
            10000000L,
            Int.MAX_VALUE
        ) ?: return
        // Stored as a JSON string under the same key that loadChapterPreview parses back into a
        // ChapterPreviewPage.
        fileCache.put(key, GsonUtil.toJsonStr(page), 60)
    }

    /**
     * 清除章末试读相关的文件
     */
    fun clearChapterPreviewFiles() {
        // Removes the preview caches of every book at once, unlike clearChapterPreviewCache, which
        // empties one book's cache.
        val userDir = CDConfigs.getBaseDirPath() + "/cdUserBiz"
        val userPreviewDir = File(userDir + "/bookP")
        if (userPreviewDir.exists() && userPreviewDir.isDirectory) {
            userPreviewDir.deleteRecursively()
        }
    }

    /**
     * 将购买的章节信息记录到内存中
     */
    fun addPurchasedChapter(bookId: String, chapterInfo: LocalPurchasedChapterInfo) {
        if (bookId.isBlank()) {
            return
        }
        // A null chapter ID skips the block entirely, so the record is silently dropped.
        chapterInfo.chapterId?.let {
            if (it.isBlank()) {
                return
            }
            // New records go to the front, and duplicates are not removed, so
            // findPurchasedChapter, which returns the first match, sees the most recent record for
            // a chapter ID.
            getPurchasedChapters(bookId).add(0, chapterInfo)
        }
    }

    /**
     * 获取已经购买的章节信息
     */
    fun getPurchasedChapters(bookId: String): ArrayList<LocalPurchasedChapterInfo> {
        // Get-or-create, so looking up an unknown book leaves an empty list in the map. The
        // returned list is the stored one, so changes made by callers change the shared state.
        var purchased = purchasedChaptersByBook[bookId]
        if (purchased == null) {
            purchased = ArrayList()
            purchasedChaptersByBook[bookId] = purchased
        }
        return purchased
    }

    /**
     * The caller's list object itself is stored, so later changes to it are seen by every lookup.
     */
    fun setPurchasedChapters(bookId: String, purchased: ArrayList<LocalPurchasedChapterInfo>) {
        purchasedChaptersByBook[bookId] = purchased
    }

    /**
     * 根据章节ID，判断当前章节是否可直接阅读
     */
    fun isChapterValid(bookId: String, chapterId: String): Boolean {
        // Gives false when no purchase record is found for the chapter.
        return findPurchasedChapter(bookId, chapterId)?.valid ?: false
    }

    /**
     * 查询当前章节是否被标记为过期
     */
    fun isChapterExpired(bookId: String, chapterId: String): Boolean {
        val cache = AppBizDataManager.getCache()
        if (cache === null) {
            return false
        }
        try {
            // Only the presence of a stored object counts, not its value. For example, book "b1"
            // with chapter "c9" uses the key "chapterExpiredFlag-b1-c9".
            val hasExpired = cache.getAsObject("chapterExpiredFlag-$bookId-$chapterId") !== null
            return hasExpired
        } catch (_: Throwable) {
        }
        return false
    }

    /**
     * 标记当前章节过期
     */
    fun markChapterExpired(bookId: String, chapterId: String) {
        val cache = AppBizDataManager.getCache()
        if (cache === null) {
            return
        }
        // Uses the same key format that isChapterExpired checks.
        cache.put("chapterExpiredFlag-$bookId-$chapterId", true)
    }

    // 检查阅读文件是否过期，超过一段时间后对文件进行清理
    fun checkReadFileExpire() {
        mLoaderScope.launch {
            try {
                // An interval of zero or less turns cleanup off. Otherwise, for example, an
                // interval of 24 hours becomes 24*60*60*1000 = 86,400,000 ms below.
                if (ServerConfigManager.getServerConfig().readFileExpireInterval <= 0) {
                    return@launch
                }
                // 过期时长（小时）转换为毫秒
                val expireTime =
                    (ServerConfigManager.getServerConfig().readFileExpireInterval * 60 * 60 * 1000).toLong()
                val bookDownloadDir =
                    File(CDConfigs.getBaseDirPath() + "/cdUserBiz" + "/bookD")
                deleteExpiredFilesIn(bookDownloadDir, expireTime)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Recurses through directories and deletes only ".txt" files older than expireTime.
     * Directories are never removed, even when they end up empty.
     */
    private fun deleteExpiredFilesIn(dir: File, expireTime: Long) {
        try {
            if (dir.exists() && dir.isDirectory) {
                val files = dir.listFiles()
                // listFiles can return null on an I/O error, so that case is treated the same as
                // an empty directory.
                if (files.isNullOrEmpty()) {
                    return
                }
                for (f in files) {
                    deleteExpiredFilesIn(f, expireTime)
                }
            }
            // Directories fail the isFile check, so this branch only applies to the leaf files
            // reached by the recursion.
            if (dir.exists() && dir.isFile && dir.name.endsWith(".txt")) {
                // Age is measured from the last-modified time. With a 24-hour limit, a file
                // modified 25 hours ago is deleted and one modified 23 hours ago is kept.
                if (System.currentTimeMillis() - dir.lastModified() > expireTime) {
                    dir.delete()
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 异步清除章末试读缓存
     */
    fun clearChapterPreviewCacheAsync(bookId: String) {
        // Runs off the caller's thread but still takes the object lock inside
        // clearChapterPreviewCache.
        mLoaderScope.launch {
            clearChapterPreviewCache(bookId)
        }
    }

    /**
     * Empties every key in a single book's preview cache while leaving other books' caches alone.
     */
    @Synchronized
    fun clearChapterPreviewCache(bookId: String) {
        val userDir = CDConfigs.getBaseDirPath() + "/cdUserBiz" + "/bookP"
        val fileCache = ALocalCache.get(
            File(userDir + "/" + bookId),
            10000000L,
            Int.MAX_VALUE
        ) ?: return
        try {
            fileCache.clear()
        } catch (_: Throwable) {
        }
    }

    /**
     * 获取保存下载章节文件的目录
     */
    fun getBookDownloadDir(): String {
        // The same directory that the expiry cleanup and the delete methods below work on.
        return CDConfigs.getBaseDirPath() + "/cdUserBiz" + "/bookD"
    }

    /**
     * 对下载的书籍内容进行解压
     */
    @Synchronized
    fun unzipDownloadedChapter(
        file: String,
        chapterId: String,
        bookId: String,
        downloadUrl: String,
    ): String? {
        // Non-zip paths are returned unchanged and treated as already readable.
        if (!file.endsWith(".zip")) {
            return file
        }
        var unzipFilePath: String?
        var archive: EncryptedArchive? = null
        try {
            archive = EncryptedArchive(file)
            // Only the first supported entry is extracted. An empty entry list throws, and that
            // error is caught and reported below.
            val srcFileName = archive.listSupportedEntries()[0]
            // The output name is chapterId plus the entry's extension, placed next to the zip. For
            // example, entry "content.txt" in /x/bookD/b1/c9.zip with chapterId "c9" gives
            // /x/bookD/b1/c9.txt. An entry with no dot makes substring(-1) throw.
            val destFilename = chapterId + srcFileName.substring(srcFileName.lastIndexOf("."))
            var destFilePath = file.substring(
                0, file.lastIndexOf("/")
            ) + File.separator + destFilename
            // GIF output takes the zip's own base name instead, by replacing ".zip" with ".gif" in
            // the full path.
            if (destFilePath.endsWith(".gif")) {
                destFilePath = file.replace(".zip", ".gif")
            }
            unzipFilePath = archive.extractFirstEntry(destFilePath, true)
            // A null or blank result is reported together with the zip's contents as Base64 and
            // the IDs, but it is still returned to the caller.
            if (unzipFilePath.isNullOrBlank()) {
                val errBookFileBase64 = AppBizUtils.readFileAsBase64(file)
                val extraInfo = HashMap<String, Any>()
                extraInfo["bizBookId"] = bookId
                extraInfo["bizChapterId"] = chapterId
                extraInfo["bizDownloadUrl"] = downloadUrl
                SensorsDataHelper.reportAppClientBiz(
                    "ChapterDownloadError",
                    unzipFilePath ?: "",
                    errBookFileBase64,
                    "",
                    "UnZip downloaded file failed for file path is null or blank: $file",
                    extraInfo
                )
            }
            return unzipFilePath
        } catch (ex: Exception) {
            // On an exception the stack trace is reported, and control then reaches the null
            // return after the archive is closed.
            val errBookFileBase64 = AppBizUtils.readFileAsBase64(file)
            val extraInfo = HashMap<String, Any>()
            extraInfo["bizBookId"] = bookId
            extraInfo["bizChapterId"] = chapterId
            extraInfo["bizDownloadUrl"] = downloadUrl
            SensorsDataHelper.reportAppClientBiz(
                "ChapterDownloadError",
                Log.getStackTraceString(ex),
                errBookFileBase64,
                "",
                "UnZip downloaded file failed: $file",
                extraInfo
            )
        } finally {
            // Errors from close are ignored so they can't replace the value already being
            // returned.
            try {
                archive?.close()
            } catch (_: Exception) {
            }
        }
        return null
    }

    @Synchronized
    fun extractGif(file: String, chapterId: String): String? {
        // Builds the destination name the same way as unzipDownloadedChapter but does no
        // reporting; any failure simply returns null.
        if (!file.endsWith(".zip")) {
            return file
        }
        var unzipFilePath: String?
        var archive: EncryptedArchive? = null
        try {
            archive = EncryptedArchive(file)
            val srcFileName = archive.listSupportedEntries()[0]
            val destFilename = chapterId + srcFileName.substring(srcFileName.lastIndexOf("."))
            var destFilePath = file.substring(
                0, file.lastIndexOf("/")
            ) + File.separator + destFilename
            if (destFilePath.endsWith(".gif")) {
                destFilePath = file.replace(".zip", ".gif")
            }
            unzipFilePath = archive.extractFirstEntry(destFilePath, true)
            return unzipFilePath
        } catch (_: Exception) {

        } finally {
            archive?.apply {
                try {
                    close()
                } catch (_: Exception) {
                }
            }
        }
        return null
    }

    @Synchronized
    fun isManualBuyBook(bookId: String): Boolean {
        // split always returns at least one element (an empty saved value gives [""]), so the
        // first load leaves the list non-empty and preferences are not read again.
        if (manualBuyBookIds.isEmpty()) {
            val savedManualBuyBookIds = AppPreferencesHelper.sharedPrefs.getString(
                "manualBuyBookIdList", ""
            ).split(",")
            if (savedManualBuyBookIds.isNotEmpty()) {
                manualBuyBookIds.addAll(savedManualBuyBookIds)
            }
        }
        return manualBuyBookIds.contains(bookId)
    }

    /**
     * In-memory copy of the "manualBuyBookIdList" preference, filled lazily by the two methods
     * around it.
     */
    private val manualBuyBookIds: ArrayList<String> = arrayListOf()

    @Synchronized
    fun setManualBuyBook(bookId: String, isManual: Boolean) {
        if (manualBuyBookIds.isEmpty()) {
            val savedManualBuyBookIds = AppPreferencesHelper.sharedPrefs.getString(
                "manualBuyBookIdList", ""
            ).split(",")
            if (savedManualBuyBookIds.isNotEmpty()) {
                manualBuyBookIds.addAll(savedManualBuyBookIds)
            }
        }
        // Adds or removes only when the state actually changes, which keeps the list free of
        // duplicates.
        if (isManual && !manualBuyBookIds.contains(bookId)) {
            manualBuyBookIds.add(bookId)
        } else if (!isManual && manualBuyBookIds.contains(bookId)) {
            manualBuyBookIds.remove(bookId)
        }
        // Written back on every call. For example, starting from a saved "" and calling
        // setManualBuyBook("b1", true) gives the list ["", "b1"], which is saved as ",b1".
        AppPreferencesHelper.sharedPrefs.putString(
            "manualBuyBookIdList", manualBuyBookIds.joinToString(",")
        )
    }

    /**
     * 读取章节文件
     * @param file 本地章节文件的完整路径
     */
    fun readFileText(file: String): String {
        var renderable: Renderable? = null
        try {
            // The record type is set globally before the Renderable is opened, and the choice
            // depends on CDConfigs.isChineseLanguage.
            if (CDConfigs.isChineseLanguage) {
                Renderable.recordType(3)
            } else {
                Renderable.recordType(4)
            }
            renderable = Renderable(file, "r")
            var lines1 = StringBuilder()
            val len = renderable.length()
            renderable.seek(0)
            // Reads the whole file from offset 0 and joins the lines with no separator added
            // between them.
            val lines = renderable.readLines(0, len)
            for (i in lines.indices) {
                lines1.append(lines[i])
            }
            return lines1.toString()
        } catch (e: Exception) {
            // Any failure gives an empty string, which callers can't tell apart from an empty
            // chapter.
            return ""
        } finally {
            try {
                renderable?.close()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * 章节标题、内容等进行繁简转换
     */
    fun toTraditionalIfNeeded(origin: String): String {
        // Whitespace-only input also returns "" rather than the original text.
        if (origin.isBlank()) {
            return ""
        }
        var result = origin
        // 繁体中文环境下，按阅读设置转换为繁体
        if (CDConfigs.isTraditionalChinese && ReadBookControl.getInstance().textConvert == 1) {
            // Converts only under a Traditional Chinese locale with textConvert set to 1. If
            // conversion throws, the original text is kept.
            try {
                result = ChineseConverter.toTraditional(origin)
            } catch (_: Exception) {

            }
        }
        return result
    }

    fun findPurchasedChapter(bookId: String, chapterId: String): LocalPurchasedChapterInfo? {
        // Iterates over a copy, so additions made to the live list during the scan don't affect
        // the loop. Because new records are added at the front, the first match is the most recent
        // one.
        for (info in getPurchasedChapters(bookId).toList()) {
            try {
                if (info?.chapterId == chapterId) {
                    return info
                }
            } catch (_: Exception) {
            }
        }
        return null
    }

    /**
     * 清除章节下载目录
     */
    fun clearBookDownloadDir() {
        // Deletes the downloaded chapter files of every book.
        val userDir = CDConfigs.getBaseDirPath() + "/cdUserBiz"
        val userPreviewDir = File("$userDir/bookD")
        if (userPreviewDir.exists() && userPreviewDir.isDirectory) {
            userPreviewDir.deleteRecursively()
        }
    }

    /**
     * 删除书籍章节下载目录
     */
    fun deleteBookDir(bookId: String) {
        val userDir = CDConfigs.getBaseDirPath() + "/cdUserBiz"
        // Removes one book's download directory and everything in it.
        val bookDownloadDir = "$userDir/bookD/$bookId"
        if (bookDownloadDir.isNotBlank()) {
            val bookDownloadDirFile = File(bookDownloadDir)
            if (bookDownloadDirFile.exists()) {
                bookDownloadDirFile.deleteRecursively()
            }
        }
    }

    fun deleteChapterFile(bookId: String, chapterId: String) {
        try {
            val userDir = CDConfigs.getBaseDirPath() + "/cdUserBiz"
            // Only the chapter's ".txt" file is deleted; the zip and any non-text output from
            // extraction stay in place.
            val bookDownloadDir = "$userDir/bookD/$bookId/$chapterId.txt"
            if (bookDownloadDir.isNotBlank()) {
                val bookDownloadDirFile = File(bookDownloadDir)
                if (bookDownloadDirFile.exists()) {
                    bookDownloadDirFile.delete()
                }
            }
        } catch (_: Exception) {
        }
    }
}
