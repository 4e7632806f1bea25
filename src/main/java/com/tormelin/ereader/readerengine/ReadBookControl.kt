/*
 * Holds the reader's page-appearance and reading-behaviour settings in one process-wide object,
 * loading each value from the shared preferences store when the object is built. Some properties
 * write each new value straight back to the store in their setters. The others are read once in
 * the init block and have only private setters. Colour styles come from five built-in day styles
 * plus one night style, and the current and previous styles are saved as JSON so the night toggle
 * can return to the earlier style.
 */
package com.tormelin.ereader.readerengine

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.widget.WorkaroundBitmapDrawable
import com.tormelin.ereader.readerengine.model.ReadPageColorStyle
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.launch

/**
 * The private constructor sends callers through getInstance, so every caller shares one set of
 * settings and one bitmap cache. Kotlin runs property initializers and the init block in
 * declaration order, so the preference-backed properties that have initializers load before the
 * init block at the end fills in the rest.
 */
class ReadBookControl private constructor() {

    companion object {
        // 阅读颜色样式
        val KEY_CURRENT_COLOR_STYLE = "currentColorStyle"
        val KEY_PREVIOUS_COLOR_STYLE = "previousColorStyle"

        // 是否适配刘海模式
        const val KEY_FIT_NOTCH_MODE = "fitNotchMode"

        // 沉浸式状态栏
        const val KEY_IMMERSION_STATUS_BAR = "immersionStatusBar"

        // 隐藏状态栏
        const val KEY_HIDE_STATUS_BAR = "hideStatusBar"

        // 隐藏导航栏
        const val KEY_HIDE_NAVIGATION_BAR = "hideNavigationBar"

        // 状态栏背景色
        const val KEY_STATUS_BAR_COLOR_INT = "statusBarColorInt"

        // 虚拟导航栏背景色
        const val KEY_NAV_BAR_COLOR_INT = "navBarColorInt"

        // 显示标题
        const val KEY_SHOW_TITLE = "showTitle"

        // 显示时间电量
        const val KEY_SHOW_TIME_BATTERY = "showTimeBattery"

        // 显示提示分割线
        const val KEY_SHOW_TIP_LINE = "showTipLine"

        // 翻页模式
        const val KEY_PAGE_MODE = "pageMode"

        // 仿真翻页动画回翻
        const val KEY_SIMULATION_PAGE_ANIM_BACK_BLUR_MODE = "simulationPageAnimBackBlurMode"

        // 关闭滚屏翻页形式下的点击翻页
        const val KEY_DISABLE_SCROLL_PAGE_ANIM_CLICK_PAGE = "disableScrollPageAnimClickPage"

        // 屏幕超时
        const val KEY_SCREEN_TIMEOUT = "screenTimeOut"

        // 屏幕方向
        const val KEY_SCREEN_DIRECTION = "screenDirection"

        // 亮度值
        const val KEY_BRIGHTNESS = "brightness"

        // 是否使用系统亮度值
        const val KEY_USE_SYSTEM_BRIGHTNESS = "useSystemBrightness"

        // 缩进
        const val KEY_INDENT = "indent"

        // 文本字号
        const val KEY_TEXT_SIZE = "textSize"

        // 文字加粗
        const val KEY_TEXT_BOLD = "textBold"

        // 字体路径
        const val KEY_FONT_PATH = "fontPath"

        // 文本字间距
        const val KEY_TEXT_LETTER_SPACING = "textLetterSpacing"

        // 行间距
        const val KEY_LINE_SPACING_MULTIPLIER = "lineSpacingMultiplier"

        // 段落间距
        const val KEY_PARAGRAPH_SPACING_MULTIPLIER = "paragraphSpacingMultiplier"

        // BODY_MARGIN_LEFT
        const val KEY_BODY_MARGIN_LEFT = "bodyMarginLeft"

        // BODY_MARGIN_TOP
        const val KEY_BODY_MARGIN_TOP = "bodyMarginTop"

        // BODY_MARGIN_RIGHT
        const val KEY_BODY_MARGIN_RIGHT = "bodyMarginRight"

        // BODY_MARGIN_BOTTOM
        const val KEY_BODY_MARGIN_BOTTOM = "bodyMarginBottom"

        // TIP_MARGIN_LEFT
        const val KEY_TIP_MARGIN_LEFT = "tipMarginLeft"

        // 配置TIP_MARGIN_RIGHT
        const val KEY_TIP_MARGIN_RIGHT = "tipMarginRight"

        // 配置TOP_TIP_MARGIN_HEIGHT
        const val KEY_TOP_TIP_MARGIN_HEIGHT = "topTipMarginHeight"

        // 配置BOTTOM_TIP_MARGIN_HEIGHT
        const val KEY_BOTTOM_TIP_MARGIN_HEIGHT = "bottomTipMarginHeight"

        // 可否选择文字
        const val KEY_CAN_SELECT_TEXT = "canSelectText"

        // 普通翻页可否点击边缘或中间区
        const val KEY_CAN_CLICK_TO_TURN_PAGE = "canClickToTurnPage"

        // 仿真等翻页可否点击边缘或中间区总是去下一页
        const val KEY_CLICK_ALWAYS_TO_TURN_NEXT_PAGE = "clickAlwaysToTurnNextPage"

        // 音量键可否翻页
        const val KEY_CAN_VOLUME_KEY_TO_TURN_PAGE = "canVolumeKeyToTurnPage"

        // 繁简多音字转换
        const val KEY_TEXT_CONVERT = "textConvert"
        /**
         * Letter spacing used when no value has been stored.
         */
        const val DEFAULT_TEXT_LETTER_SPACING = 0f

        // 中文默认行间距
        val DEFAULT_LINE_SPACING_MULTIPLIER_ZH = 0.7f

        // 中文默认段落间距
        val DEFAULT_PARAGRAPH_SPACING_MULTIPLIER_ZH = 2.9f

        // 默认行间距、段落间距（按语言）
        val defaultLineSpacing: Float
            get() = if (CDConfigs.isChineseLanguage) DEFAULT_LINE_SPACING_MULTIPLIER_ZH else 1.0f
        /**
         * Matches the paragraphSpacingMultiplier default: 2.9 for Chinese and 3.0 otherwise.
         * Unlike that property, this getter rechecks the language on every access.
         */
        val defaultParagraphSpacing: Float
            get() = if (CDConfigs.isChineseLanguage) DEFAULT_PARAGRAPH_SPACING_MULTIPLIER_ZH else 3.0f

        /**
         * Volatile, so a thread that takes the unlocked fast path in getInstance sees a fully
         * published instance.
         */
        @Volatile
        private var instance: ReadBookControl? = null

        fun getInstance(): ReadBookControl {
            // Double-checked locking: once the object exists, callers return without locking. The
            // second null check inside the lock stops two threads that both saw null from each
            // creating an object.
            return instance ?: synchronized(this) {
                instance ?: ReadBookControl().also { instance = it }
            }
        }
    }

    /**
     * Cached background image for bitmap styles. It counts as valid only while it is not recycled
     * and bgBitmapId equals the current style's fullId.
     */
    var bgBitmap: Bitmap? = null
        private set
    /**
     * Preference store behind every KEY_ constant. It is declared before the initialized
     * properties below because their initializers read from it.
     */
    private val repository: SharedPrefsHelper =
        AppPreferencesHelper.sharedPrefs
    /**
     * Filled with five day styles by resetColorStyleList in init. Index 0 stands in for a missing
     * saved style and supplies the fallback background colour.
     */
    val readBackgroundList = ArrayList<ReadPageColorStyle>()
    /**
     * Placeholder so the property has a value before init; resetColorStyleList replaces it with
     * the night style coloured from resources.
     */
    private var nightColorStyle = ReadPageColorStyle(
        id = 0,
        isCustom = false,
        isNight = true,
        name = ""
    )

    // 当前背景图对应的样式 fullId
    private var bgBitmapId = ""
    /**
     * The style that was current before the last setCurrentColorStyle call; applyColorStyle goes
     * back to it when leaving night mode.
     */
    var previousColorStyle: ReadPageColorStyle
        private set
    var currentColorStyle: ReadPageColorStyle
        private set
    private var fitNotchMode: Boolean
    private var immersionStatusBar: Boolean
    /**
     * Properties with a private setter, like this one, get their value from the store in init, and
     * nothing in this class assigns them afterwards.
     */
    var hideStatusBar: Boolean
        private set
    var hideNavigationBar: Boolean
        private set
    private var statusBarColorInt: Int
    private var navBarColorInt: Int
    var showTitle: Boolean
        private set
    var showTimeBattery: Boolean
        private set
    var showTipLine: Boolean
        private set

    // 翻页模式
    var pageMode: Int = repository.getInt(KEY_PAGE_MODE, 1)
        set(value) {
            // Write-through setter: the field changes first and the same value is then stored
            // under its key, so the next construction reads it back. The default when nothing is
            // stored is 1.
            field = value
            repository.putInt(KEY_PAGE_MODE, value)
        }

    // 仿真翻页动画回翻
    var simulationPageAnimBackBlurMode: Boolean
        private set

    // 关闭滚屏翻页形式下，点击翻页的选项，true:关闭，false:打开(默认)
    var disableScrollPageAnimClickPage: Boolean
        private set
    var screenTimeOut: Int
        private set

    // 屏幕方向
    private var screenDirection: Int

    // 亮度值
    var brightness: Int = repository.getInt(KEY_BRIGHTNESS, 128)
        set(value) {
            // Defaults to 128 when nothing is stored and is persisted on every assignment.
            field = value
            repository.putInt(KEY_BRIGHTNESS, value)
        }

    /**
     * Defaults to true when no value is stored and is persisted on every assignment.
     */
    var useSystemBrightness: Boolean = repository.getBoolean(KEY_USE_SYSTEM_BRIGHTNESS, true)
        set(value) {
            field = value
            repository.putBoolean(KEY_USE_SYSTEM_BRIGHTNESS, value)
        }

    // 缩进
    var indent: Int
        private set

    // 文本字号
    var textSize: Int = if (CDConfigs.isChineseLanguage) {
        // The default depends on language: 19 for Chinese and 16 otherwise. A stored value wins in
        // both cases, and the language is checked only once, at construction.
        repository.getInt(
            KEY_TEXT_SIZE,
            19
        )
    } else {
        repository.getInt(
            KEY_TEXT_SIZE,
            16
        )
    }
        set(value) {
            field = value
            repository.putInt(KEY_TEXT_SIZE, value)
        }

    var textBold: Boolean
        private set

    /**
     * Chinese gets an empty default path, while other languages default to a bundled asset font. A
     * stored path overrides both.
     */
    var fontPath: String = if (CDConfigs.isChineseLanguage) {
        repository.getString(KEY_FONT_PATH, "")
    } else {
        repository.getString(
            KEY_FONT_PATH,
            "assets://fonts/CaeciliaLTStd.otf"
        )
    }
        set(value) {
            field = value
            repository.putString(KEY_FONT_PATH, value)
        }

    // 文本字间距
    var textLetterSpacing: Float = repository.getFloat(
        KEY_TEXT_LETTER_SPACING,
        DEFAULT_TEXT_LETTER_SPACING
    )
        set(value) {
            field = value
            repository.putFloat(
                KEY_TEXT_LETTER_SPACING,
                value
            )
        }
    /**
     * Uses the same split as defaultLineSpacing, 0.7 for Chinese and 1.0 otherwise, but the choice
     * is fixed at construction.
     */
    var lineSpacingMultiplier: Float = if (CDConfigs.isChineseLanguage) {
        repository.getFloat(
            KEY_LINE_SPACING_MULTIPLIER,
            DEFAULT_LINE_SPACING_MULTIPLIER_ZH
        )
    } else {
        repository.getFloat(
            KEY_LINE_SPACING_MULTIPLIER,
            1.0f
        )
    }
        set(value) {
            field = value
            repository.putFloat(
                KEY_LINE_SPACING_MULTIPLIER,
                value
            )
        }
    var paragraphSpacingMultiplier: Float = if (CDConfigs.isChineseLanguage) {
        repository.getFloat(
            KEY_PARAGRAPH_SPACING_MULTIPLIER,
            DEFAULT_PARAGRAPH_SPACING_MULTIPLIER_ZH
        )
    } else {
        repository.getFloat(
            KEY_PARAGRAPH_SPACING_MULTIPLIER,
            3.0f
        )
    }
        set(value) {
            field = value
            repository.putFloat(
                KEY_PARAGRAPH_SPACING_MULTIPLIER,
                value
            )
        }

    // 页面正文内容边距
    var bodyMarginLeft: Int = repository.getInt(KEY_BODY_MARGIN_LEFT, 16)
        set(value) {
            field = value
            repository.putInt(KEY_BODY_MARGIN_LEFT, value)
        }
    /**
     * Body margins default to 16 on the left and right and 18 at the top and bottom; each setter
     * stores only its own key.
     */
    var bodyMarginTop: Int = repository.getInt(KEY_BODY_MARGIN_TOP, 18)
        set(value) {
            field = value
            repository.putInt(KEY_BODY_MARGIN_TOP, value)
        }
    var bodyMarginRight: Int = repository.getInt(KEY_BODY_MARGIN_RIGHT, 16)
        set(value) {
            field = value
            repository.putInt(KEY_BODY_MARGIN_RIGHT, value)
        }
    var bodyMarginBottom: Int = repository.getInt(KEY_BODY_MARGIN_BOTTOM, 18)
        set(value) {
            field = value
            repository.putInt(KEY_BODY_MARGIN_BOTTOM, value)
        }

    // 页面提示信息文字边距
    var tipMarginLeft: Int
        private set
    var tipMarginRight: Int
        private set
    var topTipMarginHeight: Int
        private set
    var bottomTipMarginHeight: Int
        private set
    var canSelectText: Boolean
        private set
    var canClickToTurnPage: Boolean
        private set

    // 仿真翻页点击边缘或中间总是去下一页
    var clickAlwaysToTurnNextPage: Boolean
        private set
    var canVolumeKeyToTurnPage: Boolean
        private set
    /**
     * Defaults to 0 when no conversion choice is stored and is persisted on each change.
     */
    var textConvert: Int = repository.getInt(KEY_TEXT_CONVERT, 0)
        set(value) {
            field = value
            repository.putInt(KEY_TEXT_CONVERT, value)
        }
    private var maxTextSize: Int
    private var colorDrawable: Drawable
    /**
     * Rebuilds bgBitmap only for real-bitmap styles, and only when the cache is missing, recycled
     * or was built for another fullId, so repeated calls for one style reuse one image. Non-bitmap
     * styles leave the old bitmap in place. When notify is true, it posts Unit on the
     * readPageRefreshUI channel whether or not anything was rebuilt.
     */
    fun refreshBgBitmap(notify: Boolean) {
        if (currentColorStyle.isRealBitmapStyle()
        ) {
            if (bgBitmap == null ||
                bgBitmap!!.isRecycled ||
                bgBitmapId != currentColorStyle.fullId
            ) {
                bgBitmap = currentColorStyle.createBgBitmap()
                // The id is recorded with the bitmap so later checks can tell whether the cache
                // still belongs to the current style.
                bgBitmapId = currentColorStyle.fullId
            }
        }
        if (notify) {
            LiveEventBus.get<Any>("readPageRefreshUI").post(Unit)
        }
    }

    // 在夜间样式与之前的样式之间切换
    fun applyColorStyle() {
        // Worked toggle: with current A and previous X, the first call switches to night and
        // previous becomes A. The next call returns to A and previous becomes night, and a third
        // call goes back to night with previous A. This works because setCurrentColorStyle moves
        // the old current style into previous.
        if (isSameStyle) {
            setCurrentColorStyle(previousColorStyle)
        } else {
            setCurrentColorStyle(
                nightColorStyle
            )
        }
    }

    /**
     * Makes currentColor current and moves the old current style into previousColorStyle, then
     * saves both as JSON on the global IO scope without waiting. The bitmap cache is refreshed
     * with notify false, so no UI event is posted here. Passing listener=false, or a trial style,
     * skips the background download check.
     */
    fun setCurrentColorStyle(
        currentColor: ReadPageColorStyle,
        listener: Boolean = true
    ) {
        previousColorStyle = currentColorStyle
        currentColorStyle = currentColor
        // The JSON is built inside the coroutine from the properties as they are when it runs. If
        // another style change lands first, the newer pair is what gets written.
        CoroutineUtil.getGlobalIOCoroutineScope().launch {
            repository.putString(
                KEY_CURRENT_COLOR_STYLE,
                GsonUtil.toJsonStr(currentColorStyle)
            )
            repository.putString(
                KEY_PREVIOUS_COLOR_STYLE,
                GsonUtil.toJsonStr(previousColorStyle)
            )
        }

        // 刷新
        refreshBgBitmap(false)

        // 检查是否需要下载背景资源包
        if (!currentColor.isTrial && listener) {
            ReadBookDataManager.checkReadBackgroundDownload(currentColor)
        }
    }

    /**
     * Sets both current and previous to the first built-in style and saves them asynchronously, as
     * setCurrentColorStyle does. It does not refresh the bitmap cache or post an event, and it
     * runs the download check when that style is not trial.
     */
    fun resetColorStyle() {
        previousColorStyle = readBackgroundList[0]
        currentColorStyle = readBackgroundList[0]
        CoroutineUtil.getGlobalIOCoroutineScope().launch {
            repository.putString(
                KEY_CURRENT_COLOR_STYLE,
                GsonUtil.toJsonStr(currentColorStyle)
            )
            repository.putString(
                KEY_PREVIOUS_COLOR_STYLE,
                GsonUtil.toJsonStr(previousColorStyle)
            )
        }

        // 检查是否需要下载背景资源包
        if (!currentColorStyle.isTrial) {
            ReadBookDataManager.checkReadBackgroundDownload(currentColorStyle)
        }
    }

    /**
     * Appends five day styles (ids 0 to 4, bgType 0, empty file names) with title, text and
     * background colours from app resources, then rebuilds nightColorStyle the same way. It
     * appends without clearing, and init calls it before anything reads readBackgroundList.
     */
    private fun resetColorStyleList() {
        val res = CDApplication.CONTEXT.resources
        readBackgroundList.add(
            ReadPageColorStyle(
                id = 0,
                isCustom = false,
                isNight = false,
                name = "",
                titleColor = res.getColor(R.color.read_title_color_1),
                textColor = res.getColor(R.color.read_text_color_1),
                bgType = 0,
                bgColor = res.getColor(R.color.read_background_1),
                bgFileName = ""
            )
        )
        readBackgroundList.add(
            ReadPageColorStyle(
                id = 1,
                isCustom = false,
                isNight = false,
                name = "",
                titleColor = res.getColor(R.color.read_title_color_2),
                textColor = res.getColor(R.color.read_text_color_2),
                bgType = 0,
                bgColor = res.getColor(R.color.read_background_2),
                bgFileName = ""
            )
        )
        readBackgroundList.add(
            ReadPageColorStyle(
                id = 2,
                isCustom = false,
                isNight = false,
                name = "",
                titleColor = res.getColor(R.color.read_title_color_3),
                textColor = res.getColor(R.color.read_text_color_3),
                bgType = 0,
                bgColor = res.getColor(R.color.read_background_3),
                bgFileName = ""
            )
        )
        readBackgroundList.add(
            ReadPageColorStyle(
                id = 3,
                isCustom = false,
                isNight = false,
                name = "",
                titleColor = res.getColor(R.color.read_title_color_4),
                textColor = res.getColor(R.color.read_text_color_4),
                bgType = 0,
                bgColor = res.getColor(R.color.read_background_4),
                bgFileName = ""
            )
        )
        readBackgroundList.add(
            ReadPageColorStyle(
                id = 4,
                isCustom = false,
                isNight = false,
                name = "",
                titleColor = res.getColor(R.color.read_title_color_5),
                textColor = res.getColor(R.color.read_text_color_5),
                bgType = 0,
                bgColor = res.getColor(R.color.read_background_5),
                bgFileName = ""
            )
        )
        nightColorStyle = ReadPageColorStyle(
            id = 0,
            isCustom = false,
            isNight = true,
            name = "",
            titleColor = res.getColor(R.color.read_night_theme_title_color),
            textColor = res.getColor(R.color.read_night_theme_text_color),
            bgType = 0,
            bgColor = res.getColor(R.color.read_night_theme_background),
            bgFileName = ""
        )
    }

    /**
     * Chooses the page background in three steps. A colour style gives a ColorDrawable of its own
     * colour. A real-bitmap style gives a drawable over the cached bitmap only when that cache
     * passes the same test as refreshBgBitmap. Every other case falls back to the night colour for
     * night styles or the first day style's colour. It never builds a bitmap, so refreshBgBitmap
     * must already have run for the current style to get the image.
     */
    fun createBackgroundDrawable(): Drawable {
        return if (currentColorStyle.bgIsColor()) {
            ColorDrawable(currentColorStyle.bgColor)
        } else {
            if (currentColorStyle.isRealBitmapStyle()
            ) {
                if (bgBitmap == null || bgBitmap!!.isRecycled || bgBitmapId != currentColorStyle.fullId
                ) {
                    if (currentColorStyle.isNight) {
                        ColorDrawable(nightColorStyle.bgColor)
                    } else {
                        ColorDrawable(readBackgroundList[0].bgColor)
                    }
                } else {
                    val resources = CDApplication.RESOURCE_CONTEXT.resources
                    // These resources come from RESOURCE_CONTEXT, while the style list reads its
                    // colours through CONTEXT.
                    WorkaroundBitmapDrawable(resources, bgBitmap!!)
                }
            } else {
                if (currentColorStyle.isNight) {
                    ColorDrawable(nightColorStyle.bgColor)
                } else {
                    ColorDrawable(readBackgroundList[0].bgColor)
                }
            }
        }
    }

    /**
     * Always a plain colour: for non-colour styles it returns the same night or first-day fallback
     * that createBackgroundDrawable uses when no bitmap is ready.
     */
    val backgroundColor: Int
        get() = if (currentColorStyle.bgIsColor()) {
            currentColorStyle.bgColor
        } else {
            if (currentColorStyle.isNight) {
                nightColorStyle.bgColor
            } else {
                readBackgroundList[0].bgColor
            }
        }
    val isNight: Boolean
        get() = currentColorStyle.isNight

    /**
     * Applies the same cache test used by refreshBgBitmap and createBackgroundDrawable, so true
     * means the cached bitmap belongs to the current real-bitmap style.
     */
    fun hasRealBitmapBackground(): Boolean {
        return if (currentColorStyle.isRealBitmapStyle()
        ) {
            bgBitmap != null && !bgBitmap!!.isRecycled && bgBitmapId == currentColorStyle.fullId
        } else {
            false
        }
    }

    /**
     * True while the night style is current. The comparison is by fullId, so a night style
     * restored from JSON still matches the one rebuilt from resources.
     */
    val isSameStyle: Boolean
        get() = currentColorStyle.fullId == nightColorStyle.fullId

    /**
     * Titles are 1.4 times the body size, truncated: 16 gives 22.4, stored as 22, and 19 gives
     * 26.6, stored as 26.
     */
    val titleTextSize: Int
        get() = (textSize * 1.4).toInt()

    val titleColor: Int
        get() = currentColorStyle.titleColor

    val textColor: Int
        get() = currentColorStyle.textColor

    /**
     * Order matters here. The built-in list must exist before the saved styles are parsed, because
     * index 0 replaces any style that GsonUtil returns as null. currentColorStyle must also be set
     * before refreshBgBitmap reads it.
     */
    init {
        resetColorStyleList()
        var currentStyle = GsonUtil.fromJsonStr(
            repository.getString(
                KEY_CURRENT_COLOR_STYLE,
                ""
            ), ReadPageColorStyle::class.java
        )
        if (currentStyle == null) {
            currentStyle = readBackgroundList[0]
        }
        currentColorStyle = currentStyle

        // 刷新
        refreshBgBitmap(false)
        // Restored after the bitmap refresh; refreshBgBitmap reads only currentColorStyle, so it
        // does not need previousColorStyle to be set yet.
        var previousStyle = GsonUtil.fromJsonStr(
            repository.getString(
                KEY_PREVIOUS_COLOR_STYLE,
                ""
            ), ReadPageColorStyle::class.java
        )
        if (previousStyle == null) {
            previousStyle = readBackgroundList[0]
        }
        previousColorStyle = previousStyle
        // Defaults when nothing is stored: notch fitting, immersive status bar and hidden status
        // bar are on, the navigation bar stays visible, the title and time/battery are shown, and
        // the tip line is hidden.
        fitNotchMode = repository.getBoolean(KEY_FIT_NOTCH_MODE, true)
        immersionStatusBar = repository.getBoolean(KEY_IMMERSION_STATUS_BAR, true)
        hideStatusBar = repository.getBoolean(KEY_HIDE_STATUS_BAR, true)
        hideNavigationBar = repository.getBoolean(KEY_HIDE_NAVIGATION_BAR, false)
        statusBarColorInt = repository.getInt(KEY_STATUS_BAR_COLOR_INT, 0)
        navBarColorInt = repository.getInt(KEY_NAV_BAR_COLOR_INT, 0)
        showTitle = repository.getBoolean(KEY_SHOW_TITLE, true)
        showTimeBattery = repository.getBoolean(KEY_SHOW_TIME_BATTERY, true)
        showTipLine = repository.getBoolean(KEY_SHOW_TIP_LINE, false)
        simulationPageAnimBackBlurMode = repository.getBoolean(KEY_SIMULATION_PAGE_ANIM_BACK_BLUR_MODE, true)
        disableScrollPageAnimClickPage = repository.getBoolean(KEY_DISABLE_SCROLL_PAGE_ANIM_CLICK_PAGE, false)
        screenTimeOut = repository.getInt(KEY_SCREEN_TIMEOUT, 0)
        screenDirection = repository.getInt(KEY_SCREEN_DIRECTION, 0)
        indent = repository.getInt(KEY_INDENT, 2)
        textBold = repository.getBoolean(KEY_TEXT_BOLD, false)
        // Tip text margins default to 16 at the sides and 5 above and below.
        tipMarginLeft = repository.getInt(KEY_TIP_MARGIN_LEFT, 16)
        tipMarginRight = repository.getInt(KEY_TIP_MARGIN_RIGHT, 16)
        topTipMarginHeight = repository.getInt(KEY_TOP_TIP_MARGIN_HEIGHT, 5)
        bottomTipMarginHeight = repository.getInt(KEY_BOTTOM_TIP_MARGIN_HEIGHT, 5)
        canSelectText = repository.getBoolean(KEY_CAN_SELECT_TEXT, true)
        canClickToTurnPage = repository.getBoolean(KEY_CAN_CLICK_TO_TURN_PAGE, true)
        clickAlwaysToTurnNextPage = repository.getBoolean(KEY_CLICK_ALWAYS_TO_TURN_NEXT_PAGE, false)
        canVolumeKeyToTurnPage = repository.getBoolean(KEY_CAN_VOLUME_KEY_TO_TURN_PAGE, false)
        maxTextSize = 26
        // Built after resetColorStyleList, so readBackgroundList[0] already exists.
        colorDrawable = ColorDrawable(readBackgroundList[0].bgColor)
    }
}
