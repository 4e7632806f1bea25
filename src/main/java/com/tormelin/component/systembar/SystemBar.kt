/*
 * Wraps one Window to read system bar insets and to change status and navigation bar colors, icon
 * appearance, visibility and edge-to-edge layout. Instances come from the companion build
 * overloads, which resolve a Window from an Activity, Fragment or Dialog. They create a
 * WindowInsetsControllerCompat, record the window's starting colors and appearance flags, and set
 * enabled only when the window is non-null. Most instance methods return early or give a fixed
 * default while disabled, and release() puts an instance back into that state. Inset getters share
 * a lazily cached WindowInsetsCompat filled by updateInsets, while the companion statics report
 * heights and visibility through callbacks that fire at once or on the first attach.
 */
package com.tormelin.component.systembar

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment

class SystemBar {

    /**
     * Stays null when build received no window or after release; most methods skip their work in
     * that case.
     */
    private var window: Window? = null
    private var insetsController: WindowInsetsControllerCompat? = null

    /**
     * These four defaults are read from the window in build, before this class changes anything.
     */
    private var mDefaultStatusBarColor: Int = 0
    private var mDefaultNavigationBarColor: Int = 0
    private var mDefaultStatusBarTextColorDark: Boolean = false
    private var mDefaultNavigationBarTextColorDark: Boolean = false
    /**
     * Snapshot of the decor view's root insets. It stays null until a read succeeds, and height
     * getters report 0 while it is null.
     */
    private var windowInsets: WindowInsetsCompat? = null

    /**
     * Set true only by build with a non-null window and cleared by release; the `!!` dereferences
     * below depend on this guard.
     */
    private var enabled: Boolean = false

    /**
     * 更新inset信息，必须确保绑定的view已经attach后才可以调用，如果view没有attach会通过post
     */
    fun updateInsets(force: Boolean) {
        // Once cached, the snapshot is reused unless force is true, so later bar changes are not
        // seen without a forced refresh.
        if (windowInsets != null && !force)
            return
        val window = window ?: return
        // Root insets exist only while attached. Otherwise the refresh is posted, so this call
        // returns with the cache still null and the getters give 0 until the posted runnable has
        // run.
        if (window.decorView.isAttachedToWindow) {
            windowInsets= ViewCompat.getRootWindowInsets(window.decorView)
        } else {
            window.decorView.post{
                // refreshInsets overwrites the cache without the force check.
                refreshInsets(this)
            }
        }
    }

    /**
     * While disabled this reports white rather than reading a window.
     */
    fun getCurrentNavigationBarColor(): Int {
        return if (enabled) {
            window!!.navigationBarColor
        } else {
            Color.WHITE
        }
    }

    fun getCurrentStatusBarColor(): Int {
        return if (enabled) {
            window!!.statusBarColor
        } else {
            Color.WHITE
        }
    }

    /**
     * Bottom edge of the navigation bar inset, which is 0 while that bar is hidden; the
     * IgnoringVisibility variant below reports the height it would have when shown.
     */
    fun getNavigationBarHeight(): Int {
        updateInsets(false)
        return windowInsets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0
    }

    fun getNavigationBarHeightIgnoringVisibility(): Int {
        updateInsets(false)
        return windowInsets?.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0
    }

    fun getStatusBarHeight(): Int {
        updateInsets(false)
        return windowInsets?.getInsets(WindowInsetsCompat.Type.statusBars())?.top ?: 0
    }

    fun getStatusBarHeightIgnoringVisibility(): Int {
        updateInsets(false)
        return windowInsets?.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())?.top ?: 0
    }

    /**
     * isAppearanceLight true means dark icons on a light bar, which is why it maps to "text color
     * dark"; the disabled default is true.
     */
    fun isCurrentNavigationBarTextColorDark(): Boolean {
        return if (enabled) {
            insetsController!!.isAppearanceLightNavigationBars
        } else {
            true
        }
    }

    fun isCurrentStatusBarTextColorDark(): Boolean {
        return if (enabled) {
            insetsController!!.isAppearanceLightStatusBars
        } else {
            true
        }
    }

    fun isNavigationBarVisible(): Boolean {
        return if (enabled) {
            // Needs both the visible flag and a positive height from the cached snapshot, so a bar
            // hidden after caching still reads as visible until a forced update.
            windowInsets?.isVisible(WindowInsetsCompat.Type.navigationBars()) == true && getNavigationBarHeight() > 0
        } else {
            false
        }
    }

    /**
     * 是否刘海屏
     */
    fun isNotchScreen(): Boolean {
        if (!enabled) {
            return false
        }
        var notch = false
        // Cutout data exists only from P; older devices and a detached decor (null
        // rootWindowInsets) give false. This reads the framework insets directly, not the cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val displayCutout = window!!.decorView.rootWindowInsets?.displayCutout
            if (displayCutout != null) {
                if (displayCutout.boundingRects.size > 0) {
                    notch = true
                }
            }
        }
        return notch
    }

    fun isStatusBarVisible(): Boolean {
        return if (enabled) {
            windowInsets?.isVisible(WindowInsetsCompat.Type.statusBars()) == true && getStatusBarHeight() > 0
        } else {
            false
        }
    }

    /**
     * 当前界面使用全屏模式，不会显示状态栏，同时底部导航栏也会出现覆盖内容的情况，需要在布局文件适当的view设置对应的padding
     */
    fun setFullscreenMode(fullscreen: Boolean) {
        if (!enabled) {
            return
        }
        // Fullscreen both stops the decor fitting system windows and hides the bars, so content
        // runs under the bar areas and layouts must add their own padding.
        if (fullscreen) {
            WindowCompat.setDecorFitsSystemWindows(window!!, false)
            setSystemBarVisible(false)
        } else {
            WindowCompat.setDecorFitsSystemWindows(window!!, true)
            setSystemBarVisible(true)
        }
    }

    /**
     * 设置导航栏颜色
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    fun setNavigationBarColor(@ColorInt color: Int) {
        if (!enabled) {
            return
        }
        // Inside apply the receiver is the window. The translucent flag must be cleared and the
        // draw-background flag added for navigationBarColor to be shown.
        window!!.apply {
            window!!.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            navigationBarColor = color
        }
    }

    /**
     * Android 9.0以上可以设置分割线颜色，还有个方式可以实现，就是使用透明色来隐藏分割线
     */
    @RequiresApi(Build.VERSION_CODES.P)
    fun setNavigationBarDividerColor(@ColorInt color: Int) {
        if (!enabled) {
            return
        }
        // The runtime check keeps calls below P a no-op even though the annotation already demands
        // P.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window!!.navigationBarDividerColor = color
        }
    }

    /**
     * 自动切换导航栏文本颜色(白色/黑色)
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun setNavigationBarTextColorAutoLightOrDark(@ColorInt color: Int) {
        if (!enabled) {
            return
        }
        // A transparent bar is treated as light, so dark icons are chosen.
        if (color == Color.TRANSPARENT) {
            insetsController!!.isAppearanceLightNavigationBars = true
        } else {
            // Luminance of at least 0.5 picks dark icons. For example white (1.0) gives true,
            // black (0.0) gives false, and gray 0x808080 (about 0.22) gives false, which picks
            // light icons.
            val isDark = ColorUtils.calculateLuminance(color) >= .5
            insetsController!!.isAppearanceLightNavigationBars = isDark
        }
    }

    /**
     * 手动设置文本颜色
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun setNavigationBarTextColorDark(dark: Boolean) {
        if (!enabled) {
            return
        }
        insetsController!!.isAppearanceLightNavigationBars = dark
    }

    /**
     * 导航栏显示或隐藏
     */
    fun setNavigationBarVisible(visible: Boolean) {
        if (!enabled) {
            return
        }
        if (visible) {
            insetsController!!.show(WindowInsetsCompat.Type.navigationBars())
        } else {
            insetsController!!.hide(WindowInsetsCompat.Type.navigationBars())
            // After hiding, a swipe brings the bars back temporarily. This behavior is set on the
            // controller for all bars, not only this one.
            insetsController!!.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /**
     * 设置状态栏颜色
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    fun setStatusBarColor(@ColorInt color: Int) {
        if (!enabled) {
            return
        }
        window!!.apply {
            // Same flag pair as the navigation bar setter; without it statusBarColor would not be
            // drawn.
            window!!.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
        }
    }

    /**
     * 自动切换状态栏文本颜色(白色/黑色)
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun setStatusBarTextColorAutoLightOrDark(@ColorInt color: Int) {
        if (!enabled) {
            return
        }
        // Same rule as the navigation bar: transparent picks dark icons, otherwise the luminance
        // threshold of 0.5 decides.
        if (color == Color.TRANSPARENT) {
            insetsController!!.isAppearanceLightStatusBars = true
            return
        }
        val isDark = ColorUtils.calculateLuminance(color) >= .5
        insetsController!!.isAppearanceLightStatusBars = isDark
    }

    /**
     * 手动设置文本颜色
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun setStatusBarTextColorDark(dark: Boolean) {
        if (!enabled) {
            return
        }
        insetsController!!.isAppearanceLightStatusBars = dark
    }

    /**
     * 状态栏显示或隐藏
     */
    fun setStatusBarVisible(visible: Boolean) {
        if (!enabled) {
            return
        }
        if (visible) {
            insetsController!!.show(WindowInsetsCompat.Type.statusBars())
        } else {
            insetsController!!.hide(WindowInsetsCompat.Type.statusBars())
            insetsController!!.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /**
     * 状态栏和底部导航栏显示或隐藏
     */
    fun setSystemBarVisible(visible: Boolean) {
        if (!enabled) {
            return
        }
        if (visible) {
            insetsController!!.show(WindowInsetsCompat.Type.systemBars())
        } else {
            insetsController!!.hide(WindowInsetsCompat.Type.systemBars())
            // Hiding both bars uses the same swipe-to-reveal behavior as the single-bar methods.
            insetsController!!.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /****************************** common function  */
    /**
     * 牺牲状态栏的空间，换取视觉效果
     */
    fun startImmersiveMode(
            @ColorInt statusBarColor: Int = Color.TRANSPARENT,
            @ColorInt navigationBarColor: Int = Color.TRANSPARENT
    ) {
        if (!enabled) {
            return
        }
        // Content draws behind both bars, and the colors default to transparent. Unlike the color
        // setters, no window flags are changed here.
        WindowCompat.setDecorFitsSystemWindows(window!!, false)
        window!!.statusBarColor = statusBarColor
        window!!.navigationBarColor = navigationBarColor
    }

    /**
     * 在退出页面时恢复系统原先对于WindowInsets的处理操作
     */
    fun stopImmersiveMode() {
        if (!enabled) {
            return
        }
        // Only fitting is restored; the colors set by startImmersiveMode stay until changed again.
        WindowCompat.setDecorFitsSystemWindows(window!!, true)
    }


    /**
     * 释放资源
     */
    fun release() {
        // Afterwards setters do nothing and getters return defaults. A refresh posted earlier
        // finds the window null and leaves the cache null.
        enabled = false
        window = null
        insetsController = null
        windowInsets = null
    }

    /**
     * Receives pixel sizes of the combined system bar insets from getSystemBarHeight.
     */
    interface OnSystemBarHeightListener {
        /**
         * systemBar space
         * @param top the top size of the space
         * @param bottom the bottom size of the space
         */
        fun onSystemBarHeight(top: Int, bottom: Int)
    }


    /**
     * Receives the result of hasStatusBar or hasNavigationBar, at once or after the decor view
     * attaches.
     */
    interface BooleanValueCallback {
        /**
         * boolean value
         * @param value the boolean value when listener register per time
         */
        fun onBoolean(value: Boolean)
    }

    companion object {

        @JvmOverloads
        @JvmStatic
        fun build(activity: Activity, view: View? = null): SystemBar {
            return build(activity.window, view)
        }

        @JvmOverloads
        @JvmStatic
        fun build(fragment: Fragment, view: View? = null): SystemBar {
            // A fragment not attached to an activity yields a null window and therefore a disabled
            // bar.
            return build(fragment.activity?.window, view)
        }

        @JvmOverloads
        @JvmStatic
        fun build(dialog: Dialog, view: View? = null): SystemBar {
            return build(dialog.window, view)
        }


        /**
         * All other build overloads end here; a null window returns a bar that stays disabled.
         */
        @JvmOverloads
        @JvmStatic
        fun build(window: Window?, view: View? = null): SystemBar {
            val bar = SystemBar()
            bar.window = window
            if (window != null) {
                // The controller is created before the appearance flags are read from it.
                bar.insetsController = newWindowInsetsController(window, view)
                // Fills the cache at once if the decor is attached, otherwise schedules a refresh.
                bar.updateInsets(false)
                bar.mDefaultStatusBarColor = window.statusBarColor
                bar.mDefaultNavigationBarColor = window.navigationBarColor
                bar.mDefaultStatusBarTextColorDark = bar.insetsController!!.isAppearanceLightStatusBars
                bar.mDefaultNavigationBarTextColorDark = bar.insetsController!!.isAppearanceLightNavigationBars
                // Enabled is set last, after the controller exists, so the guarded `!!` calls
                // cannot meet a null controller.
                bar.enabled = true;
            }
            return bar
        }


        @JvmStatic
        fun getSystemBarHeight(
                window: Window,
                listener: OnSystemBarHeightListener,
                ignoringVisibility: Boolean
        ) {
            // Attached windows get the callback synchronously; otherwise it fires once on the
            // first attach. systemBars combines status and navigation bars into one top and bottom
            // pair.
            if (window.decorView.isAttachedToWindow) {
                val inset = ViewCompat.getRootWindowInsets(window.decorView)
                val insets = if (ignoringVisibility)
                    inset?.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars())
                else inset?.getInsets(WindowInsetsCompat.Type.systemBars())
                listener.onSystemBarHeight(insets?.top ?: 0, insets?.bottom ?: 0)
            } else {
                window.decorView.addOnAttachStateChangeListener(
                        object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {
                                // Removing the listener first makes the callback one-shot even if
                                // the decor view attaches again later.
                                window.decorView.removeOnAttachStateChangeListener(this)
                                val inset = ViewCompat.getRootWindowInsets(window.decorView)
                                val insets = if (ignoringVisibility)
                                    inset?.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars())
                                else inset?.getInsets(WindowInsetsCompat.Type.systemBars())
                                listener.onSystemBarHeight(insets?.top ?: 0, insets?.bottom ?: 0)
                            }

                            override fun onViewDetachedFromWindow(v: View) {}
                        },
                )
            }
        }

        @JvmStatic
        fun hasStatusBar(window: Window, callback: BooleanValueCallback) {
            // If root insets are null the callback is never invoked, so callers cannot rely on
            // getting an answer.
            if (window.decorView.isAttachedToWindow) {
                val inset = ViewCompat.getRootWindowInsets(window.decorView)
                if (inset != null) {
                    callback.onBoolean(inset.isVisible(WindowInsetsCompat.Type.statusBars()) && inset.getInsets(WindowInsetsCompat.Type.statusBars()).top > 0)
                }
            } else {
                window.decorView.addOnAttachStateChangeListener(
                        object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {
                                window.decorView.removeOnAttachStateChangeListener(this)
                                val inset = ViewCompat.getRootWindowInsets(window.decorView)
                                if (inset != null) {
                                    // Same test as the attached path: visible and a positive top
                                    // inset.
                                    val boolean = inset.isVisible(WindowInsetsCompat.Type.statusBars()) && inset.getInsets(WindowInsetsCompat.Type.statusBars()).top > 0
                                    callback.onBoolean(boolean)
                                }
                            }

                            override fun onViewDetachedFromWindow(v: View) {}
                        },
                )
            }
        }

        @JvmStatic
        fun hasNavigationBar(window: Window, callback: BooleanValueCallback) {
            if (window.decorView.isAttachedToWindow) {
                val inset = ViewCompat.getRootWindowInsets(window.decorView)
                if (inset != null) {
                    callback.onBoolean(inset.isVisible(WindowInsetsCompat.Type.navigationBars()) && inset.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom > 0)
                }
            } else {
                window.decorView.addOnAttachStateChangeListener(
                        object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {
                                window.decorView.removeOnAttachStateChangeListener(this)
                                val inset = ViewCompat.getRootWindowInsets(window.decorView)
                                if (inset != null) {
                                    // Navigation presence is judged only by the bottom inset, so a
                                    // navigation bar placed on a side edge reports false.
                                    val boolean = inset.isVisible(WindowInsetsCompat.Type.navigationBars()) && inset.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom > 0
                                    callback.onBoolean(boolean)
                                }
                            }

                            override fun onViewDetachedFromWindow(v: View) {}
                        },
                )
            }
        }

        /**
         * 透明导航栏
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        fun transparentNavigationBar(window: Window) {
            // From Q the system may draw a contrast scrim behind the navigation bar; turning it
            // off lets the transparent color show.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.isNavigationBarContrastEnforced = false
            }
            window.navigationBarColor = Color.TRANSPARENT
            val decorView = window.decorView
            var systemUiVisibility = decorView.systemUiVisibility
            // These layout flags are ORed into the existing ones, so content extends under the
            // navigation bar while other bits stay as they were.
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = systemUiVisibility
        }

        /**
         * 透明状态栏
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        fun transparentStatusBar(window: Window) {
            // The flags are changed before the color so the transparent status bar color takes
            // effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            var systemUiVisibility = window.decorView.systemUiVisibility
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.decorView.systemUiVisibility = systemUiVisibility
            window.statusBarColor = Color.TRANSPARENT
        }

        /**
         * Called from the posted runnable; it assigns whatever the decor reports, including null.
         */
        private fun refreshInsets(bar: SystemBar) {
            bar.windowInsets = bar.window?.let { ViewCompat.getRootWindowInsets(it.decorView) }
        }

        @JvmStatic
        fun newWindowInsetsController(
                window: Window,
                view: View? = null
        ): WindowInsetsControllerCompat {
            // A supplied view takes the place of the decor view, and `!!` turns a null controller
            // into an exception.
            return WindowCompat.getInsetsController(window, view ?: window.decorView)!!
        }

    }

}
