/*
 * Collects app-level helpers for an Android reader: images fetched with Coil into HTML text views,
 * server date strings formatted per language, web URLs resolved from config with string-resource
 * defaults, clipboard and deep-link handoff, and a few reporting calls. The object keeps no
 * mutable fields; the state it touches lives in SharedPreferences, such as the deep link that
 * saveDeepLinkUrl stores and popDeepLinkUrl reads and then deletes, and a per-user Day0 flag. The
 * image helpers return a placeholder UrlDrawableWrapper at once, fill it when the async request
 * succeeds, and invalidate the TextView so it redraws. The date and URL helpers catch their own
 * failures and fall back to the input string or a default resource.
 */
package com.tormelin.ereader.util

import com.jeremyliao.liveeventbus.LiveEventBus
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Html
import android.util.Log
import android.widget.TextView

import app.html.HtmlTagHandler
import app.html.ImageElementHandler
import app.html.StyleSizeParser

import coil.target.Target

import coil.Coil
import coil.request.ImageRequest

import com.tormelin.component.pay.base.CDPay
import com.tormelin.component.webviewcache.CDWebView
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.core.util.NotificationUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.report.base.ReportBizManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.widget.UrlDrawableWrapper
import com.tormelin.ereader3.en.R

import org.xml.sax.Attributes

import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.launch

object AppBizUtils {
    /**
     * Html layout needs a drawable at once, so this returns a wrapper whose bounds are imageWidth
     * by imageWidth*10/9 and fills it later. Integer division applies: a width of 36 reserves
     * 36x40, and a width of 20 reserves 20x22 (200/9).
     */
    fun loadImageDrawable(imageWidth: Int, view: TextView, url: String?): Drawable {
        val imageLoadTarget = UrlDrawableWrapper(url)
        imageLoadTarget.setBounds(0, 0, imageWidth, imageWidth * 10 / 9)
        val imageRequest = ImageRequest.Builder(view.context)
            .data(url)
            .size(imageWidth)
            .target(object : Target {
                // Start and error are ignored, so only a successful load changes the wrapper.
                override fun onStart(placeholder: Drawable?) {

                }

                override fun onSuccess(result: Drawable) {
                    // The loaded image keeps its intrinsic size, not the box reserved above, so it
                    // may draw larger or smaller than the space the text left for it.
                    result.setBounds(0, 0, result.intrinsicWidth, result.intrinsicHeight)
                    imageLoadTarget.setDrawable(result)
                    // postInvalidate can be called off the main thread, and the view must redraw
                    // to show the image that was swapped in.
                    view.postInvalidate()
                }

                override fun onError(error: Drawable?) {

                }
            })
            .crossfade(false)
            .build()
        // enqueue returns at once, and the caller gets the still-empty wrapper.
        view.context.run { Coil.imageLoader(this).enqueue(imageRequest) }
        return imageLoadTarget
    }

    @Deprecated("")
    fun formatDate(formatDateStr: String, isToUseTime: Boolean): String? {
        var result: String? = ""
        if (CDConfigs.isChineseLanguage) {
            val pattern = if (isToUseTime) {
                "yyyy-MM-dd HH:mm:ss"
            } else {
                "yyyy-MM-dd"
            }
            result = DateTimeUtil.dateTimeStrToLocalFormat(formatDateStr, false, pattern)
        } else {
            try {
                // The date-only pattern is tried only when the full timestamp pattern gives null.
                val date: String? = DateTimeUtil.dateTimeStrToLocalFormat(formatDateStr, true,
                    "yyyy-MM-dd HH:mm:ss") ?: DateTimeUtil.dateTimeStrToLocalFormat(formatDateStr,
                    true, "yyyy-MM-dd")
                result = if (date == null) {
                    formatDateStr
                } else {
                    val pattern = if (isToUseTime) {
                        "yyyy-MM-dd HH:mm:ss"
                    } else {
                        "yyyy-MM-dd"
                    }
                    val simpleDateFormat: SimpleDateFormat
                    val builtInLocale: Locale? = CDLanguageBizManager.getBuiltInLocale()
                    // With no built-in locale, the device default locale is used.
                    simpleDateFormat = if (builtInLocale != null) {
                        SimpleDateFormat(pattern, builtInLocale)
                    } else {
                        SimpleDateFormat(pattern)
                    }
                    // The converted string is parsed as a full timestamp first. A date-only string
                    // makes that parse throw, and the second parse then reads just the date.
                    val parsedDate: Date = try {
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date)
                    } catch (e: Exception) {
                        SimpleDateFormat("yyyy-MM-dd").parse(date)
                    }
                    simpleDateFormat.format(parsedDate)
                }
            } catch (e: Exception) {
                result = formatDateStr
            }
            if (result.isNullOrBlank()) {
                result = formatDateStr
            }
        }
        return result
    }

    /**
     * 显示添加到书架成功提示
     */
    fun showAddToBookshelfToast() {
        try {
            // Any throwable from the resource lookup or the toast is printed and swallowed, so
            // callers never see a failure.
            ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, CDApplication.RESOURCE_CONTEXT.resources.getString(R.string.add_to_bookshelf_success))
        } catch (error: Throwable) {
            error.printStackTrace()
        }
    }

    /** Tells the bookshelf to load itself again (a book was added elsewhere). */
    fun notifyBookshelfChanged() {
        // Observers subscribed to the "notifyBookshelfUpdate" key react to this event. The key
        // must match theirs exactly, and the payload is only Unit.
        LiveEventBus.get<Any>("notifyBookshelfUpdate").post(Unit)
    }

    @SuppressLint("RestrictedApi")
    fun setHtmlText(view: TextView, htmlData: String) {
        val size = view.textSize.toInt()
        view.text = Html.fromHtml(htmlData,
            { source -> loadImageDrawable(size, view, source) },
            null)
    }

    /**
     * Images are drawn by an "img" handler on HtmlTagHandler rather than an ImageGetter. The
     * handler's width and height come from parseStyleSize, which gets the element attributes and
     * the text size. Unlike setHtmlText, the loaded image is fitted to that reserved box.
     */
    fun setHtmlWithImageTag(view: TextView, htmlData: String) {
        val htmlTagHandler = HtmlTagHandler()
        htmlTagHandler.addHandler("img", ImageElementHandler(view.context, object : StyleSizeParser() {
                override fun getDrawable(
                    src: String?,
                    attributes: Attributes
                ): Drawable {
                    var textSize = view.paint.textSize.toInt()
                    val width = parseStyleSize(attributes, "width", textSize)
                    val height = parseStyleSize(attributes, "height", textSize)
                    val imageLoadTarget = UrlDrawableWrapper(src)
                    imageLoadTarget.setBounds(0, 0, width, height)
                    val imageRequest = ImageRequest.Builder(view.context)
                        .data(src)
                        .target(object : Target {
                            override fun onStart(placeholder: Drawable?) {}
                            override fun onSuccess(result: Drawable) {
                                // Copying the wrapper's bounds stretches the image into the style
                                // width and height, so the layout computed before the load still
                                // holds.
                                result.setBounds(imageLoadTarget.copyBounds())
                                imageLoadTarget.setDrawable(result)
                                view.postInvalidate()
                            }

                            override fun onError(error: Drawable?) {}
                        })
                        .crossfade(false)
                        .build()
                    view.context.run { Coil.imageLoader(this).enqueue(imageRequest) }
                    return imageLoadTarget
                }
            })
        )

        val spannable = Html.fromHtml(htmlData, null, htmlTagHandler)
        view.text = spannable
    }

    /**
     * saveDeepLinkUrl and popDeepLinkUrl share this preferences file and key.
     */
    private const val DEEPLINK_SHAREDPER_KEY = "deepLinkPrefs"
    private const val DEEPLINK_URL = "url"
    fun saveDeepLinkUrl(context: Context, url: String?) {
        // A null or blank URL is ignored, so it cannot overwrite a link that was saved earlier.
        if (!url.isNullOrBlank()) {
            SharedPrefsHelper(context, DEEPLINK_SHAREDPER_KEY).putString(DEEPLINK_URL, url)
        }
    }

    fun openAppInMarket(activity: Activity?) {
        if (activity == null) return
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=${activity.packageName}")
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            } else {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")
                if (intent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(intent)
                }
            }
        } catch (e: Exception) { }
    }

    fun isFontFileExists(filePath: String): Boolean {
        try {
            // filePath is resolved under baseDirPath/cdUserBiz/fonts. A path error returns false,
            // the same as a missing file.
            val baseDir = "${CDConfigs.baseDirPath}/cdUserBiz/fonts/$filePath"
            val f = File(baseDir)
            return f.exists()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    // 按当前用户记录是否已处理过 Day0 关闭链接
    private const val HAS_HANDLE_DAY0_CLOSE_LINK_KEY = "hasHandleDay0CloseLink"
    fun isDay0CloseLinkHandled(): Boolean {
        // The userId is appended to the key. With no user logged in the suffix is empty, so all
        // anonymous sessions share one flag. A user with id 123 reads the key
        // hasHandleDay0CloseLink123.
        return AppPreferencesHelper.sharedPrefs.getBoolean(HAS_HANDLE_DAY0_CLOSE_LINK_KEY + (UserManager.user?.userId ?: ""), false)
    }
    fun setDay0CloseLinkHandled() {
        AppPreferencesHelper.sharedPrefs.putBoolean(HAS_HANDLE_DAY0_CLOSE_LINK_KEY + (UserManager.user?.userId ?: ""), true)
    }

    /**
     * Codes 1 and 3 copy a resource string, and copyToClipboard shows its own toast. Code 2 opens
     * the dialer, and code 4 asks for the pay status to be checked again. Other values do nothing.
     */
    fun handleCustomerServiceAction(customerServiceAction: Int) {
        when (customerServiceAction) {
            1 -> {
                // qq
                copyToClipboard(CDApplication.CONTEXT, CDApplication.RESOURCE_CONTEXT.getString(R.string.pay_help_qq))
            }
            2 -> {
                // 手机
                dialPhone(CDApplication.CONTEXT, CDApplication.RESOURCE_CONTEXT.getString(R.string.user_service_phone))
            }
            3 -> {
                // 邮箱
                copyToClipboard(CDApplication.CONTEXT, CDApplication.RESOURCE_CONTEXT.getString(R.string.user_service_email))
            }
            4 -> {
                // 刷新状态
                CDPay.checkPayStatus()
                // The toast appears as soon as checkPayStatus returns, whatever the status turns
                // out to be.
                ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.refresh_complete)
            }
            else -> {
                // 无action
            }
        }
    }

    /**
     * 返回帮助中心URL。如果服务器没有设置，则使用默认值。
     */
    fun getUserHelpCenterUrl2(): String? {
        // The server config is used directly with no null check, and a blank value counts as
        // unset.
        val serverConfig = ServerConfigManager.getServerConfig()
        val userHelpCenterUrl = serverConfig.userHelpCenterUrl
        if (userHelpCenterUrl.isNullOrBlank()) {
            return CDApplication.CONTEXT.getString(R.string.user_help_center_url)
        }
        return userHelpCenterUrl
    }

    fun getWelfareCenterUrl2(): String? {
        // appendQueryParameter adds the parameter and never replaces one. A URL with query a=1
        // becomes ...?a=1&isshowback=1, and a URL that already has isshowback gets a second copy.
        // Uri.parse rarely throws, so the catch seldom runs.
        val welfareCenterUrl = getWelfareCenterUrl()
        return try {
            val uriBuilder = Uri.parse(welfareCenterUrl).buildUpon()
            val uri = uriBuilder.appendQueryParameter("isshowback", "1").toString()
            uri
        } catch (e: Exception) {
            welfareCenterUrl
        }
    }


        /**
     * 返回福利中心URL。如果服务器没有设置，则使用默认值。
     */
    fun getWelfareCenterUrl(): String? {
        // The welfare URL comes from the logged-in user's bonus link config, not from the server
        // config. With no user, or a blank value, the resource default is returned.
        val url: String? = UserManager.user?.bonusLinkConfig?.welfareCenterUrl
        return if (url.isNullOrBlank()) {
            CDApplication.CONTEXT.getString(R.string.welfare_center_url)
        } else {
            url
        }
    }

    /**
     * 返回帮助中心服务条款URL。
     */
    fun getTermsOfServiceUrl2(): String? {
        // This uses the same override-or-resource rule as the help center URL.
        val serverConfig = ServerConfigManager.getServerConfig()
        val termsOfServiceUrl = serverConfig.termsOfServiceUrl
        if (termsOfServiceUrl.isNullOrBlank()) {
            return CDApplication.CONTEXT.getString(R.string.terms_of_service_url)
        }
        return termsOfServiceUrl
    }

    /**
     * 返回帮助中心隐私条款URL。
     */
    fun getPrivacyPolicyUrl2(): String? {
        // This uses the same override-or-resource rule as the help center URL.
        val serverConfig = ServerConfigManager.getServerConfig()
        val privacyPolicyUrl = serverConfig.privacyPolicyUrl
        if (privacyPolicyUrl.isNullOrBlank()) {
            return CDApplication.CONTEXT.getString(R.string.privacy_policy_url)
        }
        return privacyPolicyUrl
    }

    /**
     * 返回背包URL
     */
    fun getMyBackpackUrl2(): String? {
        // This uses the same override-or-resource rule as the help center URL.
        val serverConfig = ServerConfigManager.getServerConfig()
        val myBackpackUrl = serverConfig.myBackpackUrl
        if (myBackpackUrl.isNullOrBlank()) {
            return CDApplication.CONTEXT.getString(R.string.my_backpack_url)
        }
        return myBackpackUrl
    }

    /**
     * 格式化当前语言的日期+时间
     */
    fun formatDateTimeWithLocale(dateTimeStr: String, isShowDate: Boolean, isShowHour: Boolean, isShowMin: Boolean): String {
        var formatDateStr = dateTimeStr
        try {
            // The pattern depends on the current language id, and the conversion flag is false for
            // Chinese and true otherwise. A null or blank result, or an exception, leaves the
            // input string to be returned.
            val pattern = getDateTimePattern(CDLanguageBizManager.getCurrentLangId(), isShowDate, isShowHour, isShowMin)
            val dateStr = if (CDConfigs.isChineseLanguage) {
                DateTimeUtil.dateTimeStrToLocalFormat(formatDateStr, false, pattern)
            } else {
                DateTimeUtil.dateTimeStrToLocalFormat(formatDateStr, true, pattern)
            }

            // 如果日期格式化成功，那么替换掉原来的日期字符串
            if (!dateStr.isNullOrBlank()) {
                formatDateStr = dateStr
            }
        } catch (e: Exception) {
        }

        return formatDateStr
    }

    /**
     * 根据语言获取日期+时间要用的日期格式
     * @param langId 语言编号
     * @param isShowDate 是否追加时钟部分
     * @param isShowHour 是否追加分钟部分
     * @param isShowMin 是否追加秒钟部分
     */
    fun getDateTimePattern(langId: Int, isShowDate: Boolean, isShowHour: Boolean, isShowMin: Boolean): String {
        // The three flags nest. isShowDate adds " HH". isShowHour adds minutes only when
        // isShowDate is set. isShowMin adds seconds only when both earlier flags are set. Example:
        // langId 1 with true, false, true gives "yyyy-MM-dd HH", because seconds are dropped once
        // minutes are off.
        var localeFormat = "yyyy-MM-dd"
        when (langId) {
            1 -> {
                if (isShowDate) {
                    localeFormat += " HH"
                    if (isShowHour) {
                        localeFormat += ":mm"
                        if (isShowMin) {
                            localeFormat += ":ss"
                        }
                    }
                }
            }
            2 -> {
                if (isShowDate) {
                    localeFormat += " HH"
                    if (isShowHour) {
                        localeFormat += ":mm"
                        if (isShowMin) {
                            localeFormat += ":ss"
                        }
                    }
                }
            }
            3 -> {
                if (isShowDate) {
                    localeFormat += " HH"
                    if (isShowHour) {
                        localeFormat += ":mm"
                        if (isShowMin) {
                            localeFormat += ":ss"
                        }
                    }
                }
            }
            4 -> {
                // Ids 4, 5, 6, 7, 11 and 12 put the day first. Other ids keep year first.
                localeFormat = "dd-MM-yyyy"
                if (isShowDate) {
                    localeFormat += " HH"
                    if (isShowHour) {
                        localeFormat += ":mm"
                        if (isShowMin) {
                            localeFormat += ":ss"
                        }
                    }
                }
            }
            5 -> {
                localeFormat = "dd-MM-yyyy"
                if (isShowDate) {
                    localeFormat += " HH"
                    if (isShowHour) {
                        localeFormat += ":mm"
                        if (isShowMin) {
                            localeFormat += ":ss"
                        }
                    }
                }
            }
            6 -> {
                localeFormat = "dd-MM-yyyy"
                if (isShowDate) {
                    localeFormat += " HH"
                    if (isShowHour) {
                        localeFormat += ":mm"
                        if (isShowMin) {
                            localeFormat += ":ss"
                        }
                    }
                }
            }
            7 -> {
                localeFormat = "dd-MM-yyyy"
                if (isShowDate) {
                    localeFormat += " HH"
                    if (isShowHour) {
                        localeFormat += ":mm"
                        if (isShowMin) {
                            localeFormat += ":ss"
                        }
                    }
                }
            }
            9 -> {
                if (isShowDate) {
                    localeFormat += " HH"
                    if (isShowHour) {
                        localeFormat += ":mm"
                        if (isShowMin) {
                            localeFormat += ":ss"
                        }
                    }
                }
            }
            11 -> {
                localeFormat = "dd-MM-yyyy"
                if (isShowDate) {
                    localeFormat += " HH"
                    if (isShowHour) {
                        // Id 11 separates the time parts with dots, so all flags set gives
                        // "dd-MM-yyyy HH.mm.ss".
                        localeFormat += ".mm"
                        if (isShowMin) {
                            localeFormat += ".ss"
                        }
                    }
                }
            }
            12 -> {
                localeFormat = "dd-MM-yyyy"
                if (isShowDate) {
                    localeFormat += " HH"
                    if (isShowHour) {
                        localeFormat += ":mm"
                        if (isShowMin) {
                            localeFormat += ":ss"
                        }
                    }
                }
            }
            14 -> {
                if (isShowDate) {
                    localeFormat += " HH"
                    if (isShowHour) {
                        localeFormat += ":mm"
                        if (isShowMin) {
                            localeFormat += ":ss"
                        }
                    }
                }
            }
            else -> {
                // Any unlisted id, such as 8, 10 or 13, gets the year-first form.
                if (isShowDate) {
                    localeFormat += " HH"
                    if (isShowHour) {
                        localeFormat += ":mm"
                        if (isShowMin) {
                            localeFormat += ":ss"
                        }
                    }
                }
            }
        }

        return localeFormat
    }

    /**
     * A missing resource or a format and argument mismatch returns "" and reports the error. The
     * reported format is "" when getString itself threw. String.format here uses the default
     * locale.
     */
    fun getFormattedString(res: Resources, stringResId: Int, vararg args: Any?): String {
        var fmt = ""
        var result = ""
        try {
            fmt = res.getString(stringResId)
            result = String.format(fmt, *args)
        } catch (e: Exception) {
            SensorsDataHelper.reportAppClientBiz("LangResourceError", Log.getStackTraceString(e), fmt)
        }
        return result
    }

    fun getFormattedString(context: Context, stringResId: Int, vararg args: Any?): String {
        // The varargs must be spread again with *, or the array would be passed as a single
        // argument.
        return getFormattedString(context.resources, stringResId, *args)
    }

    /**
     * The date is parsed, then shown with PrettyDateFormat where possible, otherwise with a plain
     * pattern. An input that cannot be parsed is returned unchanged.
     */
    fun formatPrettyDate(dateStr: String): String? {
        var date: Date? = null
        if (CDConfigs.isChineseLanguage) {
            try {
                // For Chinese, the string is parsed in the device time zone, and a failure returns
                // the input at once.
                date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr)
            } catch (ex: Exception) {
                return dateStr
            }
        } else {
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                // Other languages parse the string as UTC, and the format below uses the device
                // zone. On a UTC+8 device a stored 10:00 therefore shows as 18:00.
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                date = sdf.parse(dateStr)
            } catch (ex: Exception) {

            }
            if (date == null) {
                try {
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                    date = sdf.parse(dateStr)
                } catch (ex: Exception) {

                }
            }
        }

        if (date == null) {
            return dateStr
        }

        val dateFormat = if (CDConfigs.isChineseLanguage) {
            "yyyy-MM-dd HH:mm"
        } else {
            "MMM dd, yyyy HH:mm"
        }
        // This plain format is computed first so it can be returned when PrettyDateFormat throws
        // or gives a blank result.
        val result = SimpleDateFormat(dateFormat).format(date)
        try {
            val resultFinal = PrettyDateFormat("## HH:mm", dateFormat).format(date)
            if (!resultFinal.isNullOrBlank()) {
                return resultFinal
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 消费剪切板的深度连接内容，并清空剪切
     */
    fun consumeClipboardDeepLink(): String? {
        // Only the first clip item is read, and only text starting with "ndaction:" is consumed.
        // Other text leaves the clipboard alone and returns null, as does any exception. On
        // Android 10 and later, primaryClip is null unless the app has focus.
        try {
            val clipboard = CDApplication.CONTEXT.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
            val clipData = clipboard.primaryClip
            val str = if (clipData != null && clipData.itemCount > 0) {
                val item = clipData.getItemAt(0)
                if (item == null || item.text.isNullOrBlank()) {
                    ""
                } else {
                    item.text.toString()
                }
            } else {
                ""
            }
            if (!str.isNullOrBlank() && str.startsWith("ndaction:")) {
                val linkBean = NdActionUtil.parse(str)
                // A shareinvitation link is reported, cleared and answered with "", so callers do
                // not open it.
                if (linkBean != null && linkBean.action == "shareinvitation") {
                    // shareinvitation 仅上报，返回空串
                    ReportBizManager.reportDeepLink(str, "", 14, 0L, false, 0, -1)
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, ""))
                    return ""
                }

                // 清空剪切板并返回链接
                clipboard.setPrimaryClip(ClipData.newPlainText(null, ""))
                return str
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * 获取深度链接URL并清空
     */
    fun popDeepLinkUrl(context: Context): String? {
        // The finally block deletes the key even when the read fails, so a saved URL is handed out
        // at most once. A failed read returns "".
        val sharedPrefsHelper = SharedPrefsHelper(context.applicationContext, DEEPLINK_SHAREDPER_KEY)
        return try {
            sharedPrefsHelper.getString(DEEPLINK_URL)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        } finally {
            sharedPrefsHelper.remove(DEEPLINK_URL)
        }
    }

    /**
     * 获取自动续费协议地址
     */
    fun getAutoRenewalAgreementUrl2(): String? {
        val serverConfig = ServerConfigManager.getServerConfig()
        val autoRenewalAgreementUrl = serverConfig.autoRenewalAgreementUrl
        if (autoRenewalAgreementUrl.isNullOrBlank()) {
            return CDApplication.CONTEXT.getString(R.string.auto_renewal_agreement_url)
        }
        return autoRenewalAgreementUrl
    }

    /**
     * 读取文件，转换成base64字符串
     */
    fun readFileAsBase64(path: String): String {
        // A blank path, a missing file or a read error each return "". readBytes loads the whole
        // file into memory before it is encoded.
        if (path.isBlank()) {
            return ""
        }

        val file = File(path)
        if (!file.exists()) {
            return ""
        }

        var screenshotBase64 = ""
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(file)
            val buffer = inputStream.readBytes()
            screenshotBase64 = CipherUtil.base64EncodeToString(buffer)
        } catch (e: Exception) {

        } finally {
            try {
                inputStream?.close()
            } catch (e: Exception) {
            }
        }

        return screenshotBase64
    }

    /**
     * 复制字符串到剪切板
     */
    fun copyToClipboard(context : Context, text : String) : Boolean {
        // The toast shows the copied text through the copyed_to_clipboard format. Any exception,
        // such as a failed service cast, returns false.
        return try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Label", text)
            clipboard.setPrimaryClip(clip)
            ToastUtil.showToastShort(context, getFormattedString(context, R.string.copyed_to_clipboard, text))
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 打开拨打电话界面
     */
    fun dialPhone(context : Context, dialNumber : String) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call.
        // startActivity is not wrapped in try, so a failure reaches the caller.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$dialNumber")
        context.startActivity(intent)
    }

    /**
     * 给链接加上 configVer 参数，链接中没有 sendid 时再加上 sendid 参数
     */
    fun addWebParams(url: String?): String? {
        // configVer is always added. sendid is added only when the URL has no "sendid" substring
        // anywhere and CDConfigs.sendId is not empty. LinkedHashMap keeps configVer first. A null
        // url throws at the !! inside the try and comes back as null, and any other failure
        // returns the input unchanged.
        var urlStr = url
        try {
            val map = LinkedHashMap<String, Any?>()
            map["configVer"] = CDConfigs.payRechargeItemConfigVersion.toString()
            if (!urlStr!!.contains("sendid")
                && !CDConfigs.sendId.isNullOrEmpty()) {
                map["sendid"] = CDConfigs.sendId
            }
            urlStr = CDWebView.parseHtmlUrl(urlStr, map)
        } catch (ex: Exception) {
        }
        return urlStr
    }

    /**
     * 获取会员权益服务协议地址
     */
    fun getMembershipServiceAgreementUrl(): String? {
        // This URL has no server override, unlike the other URL getters.
        return CDApplication.CONTEXT.getString(R.string.membership_service_agreement_url)
    }

    // 检查并上报通知权限是否打开
    fun checkReportNotificationPermissionStatus() {
        // The report runs on the global IO scope and is not awaited. serial is 1 when
        // notifications are enabled and 2 otherwise.
        CoroutineUtil.getGlobalIOCoroutineScope().launch {
            val infoMap = HashMap<String, Any>()
            infoMap.put("position", 15250000L)
            infoMap.put("type", 1)
            infoMap.put("serial", if (NotificationUtil.isNotificationPermissionEnabled(CDApplication.CONTEXT)) 1 else 2)
            SensorsDataHelper.reportCDExposure(infoMap)
        }
    }
}
