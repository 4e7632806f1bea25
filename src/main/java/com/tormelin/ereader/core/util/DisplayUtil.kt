/*
 * Converts between dp, sp and px using the context's display metrics, and reads screen and
 * system-bar sizes from framework resources looked up by name. It also hides or shows the
 * navigation bar and reads or writes the system brightness settings. The per-window brightness
 * methods all work on the window attributes' screenBrightness, where -1 (BRIGHTNESS_OVERRIDE_NONE)
 * means the system level is followed. The setters fetch the attributes, change them and assign
 * them back, and that assignment is what makes the window apply the change.
 */
package com.tormelin.ereader.core.util

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.IntRange

object DisplayUtil {

    /**
     * dp转px
     * @param context 上下文
     * @param dpValue dp值
     * @return 返回 px 。返回类型为浮点型。
     */
    fun dp2px(context: Context, dpValue: Float): Float {
        // applyDimension multiplies by the display density; e.g. at density 2.75, 16 dp becomes
        // 44.0 px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dpValue,
            context.resources.displayMetrics
        )
    }

    /**
     * dp转px
     * @param context 上下文
     * @param dpValue dp值
     * @return 返回 px 。返回类型为整型。
     */
    fun dp2pxInt(context: Context, dpValue: Float): Int {
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel; e.g. 5 dp
        // at density 2.75 is 13.75, plus 0.5 gives 14.25, and truncating gives 14.
        return (0.5f + dpValue * context.resources.displayMetrics.density).toInt()
    }

    /**
     * dp转px
     * 适用于有确定完整适配设计稿的项目
     * @param context 上下文
     * @param designSize 设计稿大小，要求宽高相同
     * @param dpValue 设计稿上给定的dp值
     * @return 在该设计稿对应的界面中 px 的值
     */
    fun dp2pxIntInStrictDesignSize(
        context: Context,
        designSize: Int,
        dpValue: Float
    ): Int {
        // Only the screen width sets the scale; e.g. a 1080 px wide screen with a 360 design size
        // scales by 3.0, so 12 gives 36.
        val scaleRate = context.resources.displayMetrics.widthPixels.toFloat() / designSize
        return (0.5f + dpValue * scaleRate).toInt()
    }

    /**
     * sp转px
     * @param context 上下环境
     * @param spValue sp值
     * @return 返回 px 。返回类型为浮点型。
     */
    fun sp2px(context: Context, spValue: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, spValue,
            context.resources.displayMetrics
        )
    }

    /**
     * sp转px
     * @param context 上下环境
     * @param spValue sp值
     * @return 返回 px 。返回类型为整型。
     */
    fun sp2pxInt(context: Context, spValue: Float): Int {
        // scaledDensity includes the user's font scale, so the same sp value gives more pixels
        // when larger text is chosen.
        return (0.5f + spValue * context.resources.displayMetrics.scaledDensity).toInt()
    }

    /**
     * px转dp
     * @param context 上下环境
     * @param pxValue px
     * @return 返回 dp 。
     */
    fun px2dp(context: Context, pxValue: Int): Float {
        return pxValue / context.resources.displayMetrics.density
    }

    /**
     * px的整型值，转换成 dp 的整型值
     * @param context 上下环境
     * @param pxValue px
     * @return 返回 dp 。
     */
    fun px2dpInt(context: Context, pxValue: Int): Int {
        // Rounds the float result of px2dp to the nearest whole dp for non-negative values.
        return (0.5f + px2dp(context, pxValue)).toInt()
    }

    /**
     * px转sp
     * @param context 上下环境
     * @param pxValue px
     * @return 返回 sp 。
     */
    fun px2Sp(context: Context, pxValue: Int): Float {
        return pxValue / context.resources.displayMetrics.scaledDensity
    }

    /**
     * px转sp
     * @param context 上下环境
     * @param pxValue px
     * @return 返回 sp 。返回类型为整型。
     */
    fun px2spInt(context: Context, pxValue: Int): Int {
        return (0.5f + px2Sp(context, pxValue)).toInt()
    }

    /**
     * 转 rawSize值
     * @param context 上下环境
     * @param unit 单位
     * @param size 要转换的大小
     * @return 转换后的像素值
     */
    fun getRawSize(context: Context, unit: Int, size: Float): Float {
        // unit is one of the TypedValue COMPLEX_UNIT_* constants, the same kind dp2px and sp2px
        // pass.
        return TypedValue.applyDimension(
            unit,
            size, context.resources.displayMetrics
        )
    }

    /**
     * @return 屏幕宽度，单位 px
     */
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * @return 屏幕高度，单位 px
     */
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(context: Context): Int {
        // The status bar height comes from the framework dimen looked up by name; an id of 0 means
        // it was not found, and 0 is returned.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            val result = context.resources.getDimensionPixelSize(resourceId)
            result
        } else {
            0
        }
    }

    /**
     * 获取导航栏高度
     */
    fun getNavigationBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        //判断目标navigationBarHeight有无高度，以及有无虚拟导航键
        return if (resourceId > 0 && hasNavigationBar(context)) {
            val navHeight = context.resources.getDimensionPixelSize(resourceId)
            navHeight
        } else {
            0
        }
    }

    /**
     * 设置虚拟导航栏显示与隐藏
     * @param window 窗口
     * @param visible 是否显示
     */
    fun setNavigationBarVisibility(window: Window, visible: Boolean) {
        val root = (window.decorView) as ViewGroup
        // Scans only the decor view's direct children for the one whose resource entry name is
        // navigationBarBackground.
        for (i in 0..<root.childCount) {
            val child = root.getChildAt(i)
            val id = child.id
            //根据id特征隐藏虚拟导航栏
            if (id != View.NO_ID) {
                val resName = getResNameById(window.context, id)
                if ("navigationBarBackground" == resName) {
                    // INVISIBLE hides the background but keeps its place in the layout.
                    child.visibility = if (visible) View.VISIBLE else View.INVISIBLE
                }
            }
        }
        if (visible) {
            // Clears the hide-navigation, layout-hide-navigation and sticky-immersive flags
            // together while leaving every other flag bit as it was.
            root.systemUiVisibility =
                root.systemUiVisibility and (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY).inv()
        } else {
            root.systemUiVisibility =
                root.systemUiVisibility or (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    /**
     * 判断目标上下文是否有虚拟导航键
     */
    fun hasNavigationBar(context: Context): Boolean {
        var hasNavigationBar = false
        val resourceId =
            context.resources.getIdentifier("config_showNavigationBar", "bool", "android")
        if (resourceId > 0) {
            // The framework bool config_showNavigationBar gives the starting answer.
            hasNavigationBar = context.resources.getBoolean(resourceId)
        }
        try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val m = systemPropertiesClass.getMethod("get", String::class.java)
            run {
                // get is static, so the receiver passed to invoke is ignored. A property value of
                // "1" forces false and "0" forces true; any other value, or a reflection failure,
                // keeps the answer from the framework bool.
                val navBarOverride = m.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String?
                if ("1" == navBarOverride) {
                    hasNavigationBar = false
                } else if ("0" == navBarOverride) {
                    hasNavigationBar = true
                }
            }
        } catch (e: Exception) {
        }
        return hasNavigationBar
    }

    /**
     * 根据资源id获取资源名称
     * @param context 上下文
     * @param id 资源id
     * @return 资源名称
     */
    private fun getResNameById(context: Context, id: Int): String {
        var name = ""
        try {
            // Any lookup failure leaves the empty string, which never matches the name being
            // searched for.
            name = context.resources.getResourceEntryName(id)
        } catch (e: Exception) {
        }
        return name
    }

    /**
     * 获取系统亮度
     */
    fun getSystemBrightness(context: Context): Int {
        // If the setting is missing, 0 is returned.
        var systemBrightness = 0
        try {
            systemBrightness = Settings.System.getInt(
                context.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS
            )
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }
        return systemBrightness
    }

    /**
     * 设置系统屏幕亮度级别
     * @param context 上下文
     * @param brightness 亮度值[0,255]
     */
    fun setSystemBrightness(context: Context, @IntRange(from = 0, to = 255) brightness: Int) {
        // Automatic mode is switched off first so that the manual level written below is the one
        // in effect.
        if (isAutomaticSystemBrightness(context)) {
            setAutomaticSystemBrightness(context, false)
        }

        Settings.System.putInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness)
    }

    /**
     * 获取是否开启系统自动亮度
     */
    fun isAutomaticSystemBrightness(context: Context): Boolean {
        // If the mode setting is missing, automatic is assumed.
        var isAutoBrightness = true
        try {
            isAutoBrightness = Settings.System.getInt(
                context.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE
            ) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }
        return isAutoBrightness
    }

    /**
     * 设置系统自动亮度
     */
    fun setAutomaticSystemBrightness(context: Context, isAutomatic: Boolean) {
        val mode = if (isAutomatic)
            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
        else
            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL

        try {
            Settings.System.putInt(
                context.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                mode
            )
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * 设置page亮度级别
     * @param activity
     * @param brightness 亮度值[0,255]，小于0时按0处理
     */
    fun setWindowBrightness(activity: Activity, @IntRange(from = 0, to = 255) brightness: Int) {
        // Negative input is clamped to 0 before scaling.
        var brightness = brightness
        if (brightness < 0) {
            brightness = 0
        }
        // Maps 0..255 onto 0..1; e.g. 128 gives about 0.502.
        val brightnessFloat = (brightness / 255f).toFloat()
        val winLp = activity.window.attributes
        winLp.screenBrightness = brightnessFloat
        activity.window.attributes = winLp
    }

    /**
     * 设置page亮度级别为系统默认的亮度
     * @param activity page
     */
    fun setWindowBrightnessToSystemDefault(activity: Activity) {
        val winLp = activity.window.attributes
        //默认
        winLp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        activity.window.attributes = winLp
    }

    /**
     * 获取page亮度值
     * @param activity
     * @return screenBrightness 的值[0,1]，-1表示在使用系统亮度值
     */
    fun getWindowBrightness(activity: Activity): Float {
        val lp = activity.window.attributes
        val brightness = lp.screenBrightness
        return brightness
    }

    /**
     * 获取固定值的page亮度值，本方法取得值为0-255，不是float值
     * @param activity
     * @return [0,255] 当前是系统亮度时显示-1
     */
    fun getFixedWindowBrightness(activity: Activity): Int {
        val attr = activity.window.attributes
        val brightness = attr.screenBrightness
        var result = -1
        // Only -1 is reported as following the system. Other values are scaled back and truncated,
        // e.g. 0.5 gives 127.
        result = if ((brightness == -1f)) {
            -1
        } else {
            (brightness * 255).toInt()
        }
        return result
    }
}
