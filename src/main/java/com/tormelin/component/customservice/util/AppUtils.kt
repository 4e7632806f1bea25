/*
 * Collects Android helpers for the customer-service component: dp conversion, keyboard hiding,
 * locale lookup and switching, locale-aware time formatting, HTML link rendering in a TextView,
 * toasts, a top-activity check and saving an image stream to the shared Pictures collection.
 * Saving runs through saveImage, which builds the MediaStore values. On releases before Q it calls
 * findMediaUri to pick a free file name. It then inserts the row, copies the stream and calls
 * finishMediaInsert to publish the entry. formatTime relies on currentLocale. The two HTML methods
 * share the same span replacement and movement-method setup.
 */
package com.tormelin.component.customservice.util

import android.app.ActivityManager
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.LocaleList
import android.provider.MediaStore
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.model.PullMsgContentReplyLinkUrl
import com.tormelin.component.emoji.EmojiManager
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.net.URLDecoder
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.text.SimpleDateFormat
import kotlin.io.use

internal object AppUtils {

    /**
     * This is the standard public Pictures directory name. It is used as the MediaStore relative
     * path on Q and above, and as the public directory on older releases.
     */
    @JvmField
    val PICTURES_DIR: String = Environment.DIRECTORY_PICTURES

    /**
     * The value is multiplied by screen density, and 0.5 is added before truncating, so the result
     * rounds to nearest; for example, 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    fun hideSoftInput(view: View?) {
        // Without a window token there is no window to hide the keyboard from, so the call returns
        // early.
        if (view == null || view.windowToken == null) {
            return
        }
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 获取当前系统语言
     */
    fun currentLocale(): Locale = try {
        // On N and above, the first entry of the adjusted default locale list is used; any
        // exception falls back to the JVM default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) LocaleList.getAdjustedDefault()[0]
        else Locale.getDefault()
    } catch (e: Exception) {
        e.printStackTrace()
        Locale.getDefault()
    }

    /**
     * <pre>
     * 设置app语言
     * @param context
     * @param locale
     * @return
    </pre> */
    fun setLocale(context: Context, locale: Locale): Context {
        // Sets the JVM default locale and updates the resources' configuration in place. On N and
        // above, it returns a new configuration context carrying the locale. On older releases, or
        // if anything throws, the original context is returned.
        try {
            Locale.setDefault(locale)
            val resources = context.resources
            val configuration = resources.configuration
            val sdkInt = Build.VERSION.SDK_INT
            configuration.setLocale(locale)
            resources.updateConfiguration(configuration, resources.displayMetrics)
            if (sdkInt >= Build.VERSION_CODES.N) return context.createConfigurationContext(
                configuration
            )
            else resources.updateConfiguration(configuration, resources.displayMetrics)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return context
    }

    fun formatTime(time: Long): String {
        val value = currentLocale()
        // Chinese gets a numeric year-first pattern, and every other language gets an abbreviated
        // month name first.
        val pattern = when (value.language) {
            "zh" -> "yyyy-MM-dd HH:mm"
            else -> "MMM dd, yyyy HH:mm"
        }
        // The SimpleDateFormat text is computed up front, so it can serve as the fallback in both
        // failure paths below.
        val sdf = SimpleDateFormat(pattern)
        val date = Date(time)
        val defaultText = sdf.format(date)
        try {
            // 优先使用 PatternDateFormat 的结果，为空时使用 SimpleDateFormat 的结果
            val pdf = PatternDateFormat(pattern).format(date)
            // The PatternDateFormat result is used only when it is non-null and not blank; a blank
            // result, or an exception from it, falls back to the SimpleDateFormat text.
            return if (pdf?.isNotBlank() == true) {
                pdf
            } else {
                defaultText
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return defaultText
    }

    @Suppress("DEPRECATION")
    fun setHtmlText(tv: TextView, html: String, @ColorInt linkColor: Int, listener: CustomLinkListener?) {
        // Blank input leaves the TextView's current text untouched.
        if (html.isBlank())
            return

        // Real newlines and the literal escaped text \r\n and \n all become <br>, so line breaks
        // survive HTML parsing; \r\n is replaced before \n so that no stray \r is left behind.
        val spannedText: Spanned = Html.fromHtml(
            html
                .replace("\n", "<br>")
                .replace("\\r\\n", "<br>")
                .replace("\\n", "<br>")
        )
        val spannableBuilder = SpannableStringBuilder(spannedText)
        // Each URLSpan is swapped for a LinkSpan over the same range. A colour span is added only
        // when linkColor is non-zero.
        spannedText.getSpans(0, spannedText.length, URLSpan::class.java)
            ?.takeIf { it.isNotEmpty() }
            ?.forEach {
                // Offsets are read from spannedText; they still match the builder, because
                // removing and adding spans never shifts the text.
                val start = spannedText.getSpanStart(it)
                val end = spannedText.getSpanEnd(it)
                val mLinkSpan = LinkSpan(it.url)
                spannableBuilder.removeSpan(it)
                spannableBuilder.setSpan(mLinkSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (linkColor != 0) {
                    spannableBuilder.setSpan(ForegroundColorSpan(linkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        // Emoji parsing runs on the finished spannable, sized to the TextView's text size in
        // pixels, after the link spans are already in place.
        tv.text = EmojiManager.getInstance(tv.context).parseEmoji(spannableBuilder, tv.textSize.toInt())

        // Both branches set the same flags. They differ only in whether link taps go to the
        // platform LinkMovementMethod or to a ListenerLinkMovementMethod built around the
        // listener.
        if (listener == null) {
            tv.movementMethod = LinkMovementMethod.getInstance()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Assigning a movement method makes a TextView focusable, clickable and
                // long-clickable, so these are switched back off afterwards; the NOT_FOCUSABLE
                // overload exists only from O.
                tv.setFocusable(View.NOT_FOCUSABLE)
            }
            tv.isClickable = false
            tv.isLongClickable = false
        } else {
            tv.movementMethod = ListenerLinkMovementMethod(listener)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tv.setFocusable(View.NOT_FOCUSABLE)
            }
            tv.isClickable = false
            tv.isLongClickable = false
        }
    }

    @Suppress("DEPRECATION")
    fun setLinkListText(tv: TextView, linkList: ArrayList<PullMsgContentReplyLinkUrl>, @ColorInt linkColor: Int, listener: CustomLinkListener?) {
        // An empty list leaves the TextView unchanged.
        if (linkList.isNotEmpty()) {
            // Each link is URL-decoded as UTF-8 and wrapped in an anchor, and the anchors are
            // separated by <br> with none after the last; for example, two links give <a
            // href='u1'>t1</a><br><a href='u2'>t2</a>.
            var html = linkList.indices.fold("") { acc, i ->
                val link = linkList[i]
                val html = "$acc<a href='${URLDecoder.decode(link.link, "UTF-8")}'>${link.text}</a>"
                if (i == linkList.size - 1) html else "$html<br>"
            }
            // From here on, the rendering matches setHtmlText, except that there is no newline
            // replacement.
            val spannedText: Spanned = Html.fromHtml(html)
            val spannableBuilder = SpannableStringBuilder(spannedText)
            spannedText.getSpans(0, spannedText.length, URLSpan::class.java)
                ?.takeIf { it.isNotEmpty() }
                ?.forEach {
                    val start = spannedText.getSpanStart(it)
                    val end = spannedText.getSpanEnd(it)
                    val mLinkSpan = LinkSpan(it.url)
                    spannableBuilder.removeSpan(it)
                    spannableBuilder.setSpan(mLinkSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    if (linkColor != 0) {
                        spannableBuilder.setSpan(ForegroundColorSpan(linkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            tv.text = EmojiManager.getInstance(tv.context).parseEmoji(spannableBuilder, tv.textSize.toInt())

            if (listener == null) {
                tv.movementMethod = LinkMovementMethod.getInstance()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tv.setFocusable(View.NOT_FOCUSABLE)
                }
                tv.isClickable = false
                tv.isLongClickable = false
            } else {
                tv.movementMethod = ListenerLinkMovementMethod(listener)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tv.setFocusable(View.NOT_FOCUSABLE)
                }
                tv.isClickable = false
                tv.isLongClickable = false
            }
        }
    }

    fun showToast(messageResId: Int) {
        // The toast uses the component-wide CDComponent.context rather than a caller's context,
        // and it is shown for the long duration.
        val context: Context = CDComponent.context
        Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show()
    }

    //判断当前是哪个Activity
    fun isTopActivity(context: Context, activityVal: String): Boolean {
        // Only the most recent task is requested. Its top activity's string form is searched
        // case-insensitively for activityVal, so a partial name matches; any exception yields
        // false.
        try {
            val am: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningTaskInfos: List<ActivityManager.RunningTaskInfo>? = am.getRunningTasks(1)
            if (runningTaskInfos != null) {
                for (activity in runningTaskInfos) {
                    if ("${activity.topActivity}".contains(activityVal, true)) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun saveImage(inputStream: InputStream, context: Context, displayName: String): Uri? {
        val resolver = context.contentResolver
        val values = ContentValues()
        var mimeType: String? = null
        // The MIME type comes from the extension, matched case-insensitively. Any other extension
        // leaves MIME_TYPE unset.
        val lowerCasePath = displayName.lowercase()
        if (lowerCasePath.endsWith(".png")) {
            mimeType = "image/png"
        } else if (lowerCasePath.endsWith(".jpg") || lowerCasePath.endsWith(".jpeg")) {
            mimeType = "image/jpeg"
        } else if (lowerCasePath.endsWith(".webp")) {
            mimeType = "image/webp"
        } else if (lowerCasePath.endsWith(".gif")) {
            mimeType = "image/gif"
        }

        mimeType?.let { mime ->
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime)
        }

        // MediaStore date columns hold seconds, so the millisecond clock is divided by 1000.
        val now = System.currentTimeMillis() / 1000
        values.put(MediaStore.MediaColumns.DATE_ADDED, now)
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now)

        var uri: Uri? = null
        var file: File? = null
        // On Q and above, the row is inserted as pending under the Pictures relative path;
        // finishMediaInsert later clears IS_PENDING.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "$PICTURES_DIR")
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)

            val external = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            uri = resolver.insert(external, values)
        } else {
            val dir = Environment.getExternalStoragePublicDirectory("$PICTURES_DIR")
            // On older releases, the Pictures directory must exist or be creatable; otherwise null
            // is returned before anything is inserted.
            if (!dir.exists() && !dir.mkdirs()) {
                return null
            }
            // 处理同名文件
            var finalName = File(dir, displayName)
            val nameWithoutExt = finalName.nameWithoutExtension
            val extension = finalName.extension
            var i = 1
            // A name counts as taken while findMediaUri finds a file or an indexed row at that
            // path. For example, if photo.jpg is taken, photo(1).jpg is tried, then photo(2).jpg,
            // always built from the original base name.
            var duplicateUri = findMediaUri(resolver, finalName.absolutePath)
            while (duplicateUri != null) {
                val newName = "$nameWithoutExt($i)${'.'}$extension"
                finalName = File(dir, newName)
                duplicateUri = findMediaUri(resolver, finalName.absolutePath)
                i++
            }

            // file is set only on this branch, so finishMediaInsert can record the written size.
            file = finalName
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, finalName.name)
            values.put(MediaStore.MediaColumns.DATA, finalName.absolutePath)

            val external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            uri = resolver.insert(external, values)
        }

        if (uri == null) {
            return null
        }

        // If the new row cannot be opened for writing, it is deleted so that no empty entry
        // remains.
        val outputStream = try {
            resolver.openOutputStream(uri)
        } catch (e: FileNotFoundException) {
            null
        }
        if (outputStream == null) {
            resolver.delete(uri, null, null)
            return null
        }

        try {
            // finishMediaInsert runs after the copy but before both streams close. Any exception
            // from copying or finishing deletes the row and is rethrown to the caller.
            outputStream.use { output ->
                inputStream.use { input ->
                    input.copyTo(output)
                    finishMediaInsert(uri, context, resolver, file)
                }
            }
        } catch (e: Exception) {
            resolver.delete(uri, null, null)
            throw e
        }

        return uri
    }

    fun findMediaUri(resolver: ContentResolver, path: String): Uri? {
        // On Q and above, this always returns null. Otherwise, a readable existing file returns a
        // file Uri directly; only when no such file exists does it query for an image row whose
        // DATA equals the path and return its content Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return null
        val file = File(path)
        if (file.canRead() && file.exists()) {
            return Uri.fromFile(file)
        }
        // AndroidQ(api 29) 这里返回的都是null了
        val external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)
        val selection = "${MediaStore.Images.Media.DATA} == ?"
        val selectionArgs = arrayOf(path)

        resolver.query(external, projection, selection, selectionArgs, null)?.use {
            return if (it.moveToNext()) {
                val idx = it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val id = it.getLong(idx)
                ContentUris.withAppendedId(external, id)
            } else null
        }
        return null
    }

    fun finishMediaInsert(uri: Uri, context: Context, resolver: ContentResolver, file: File?) {
        val values = ContentValues()
        // Below Q, it writes SIZE when a file is known and requests a media scan for the Uri. On Q
        // and above, clearing IS_PENDING makes the item visible to other apps.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (file != null) {
                values.put(MediaStore.MediaColumns.SIZE, file.length())
            }
            resolver.update(uri, values, null, null)  // 更新数据库
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
        } else {
            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
        }
    }
}
