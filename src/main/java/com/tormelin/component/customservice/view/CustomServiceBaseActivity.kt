/*
 * Gives the customer-service screens a shared base that forces the app's current locale into the
 * attached context, the theme layer and the resources, and that offers a coroutine scope on the
 * main thread. attachBaseContext runs first: it localizes the context, wraps it for language
 * resources, and adds a theme layer that reuses that configuration. applyOverrideConfiguration
 * keeps the incoming uiMode and takes everything else from the base context. SystemBar exists only
 * after onCreate, so setBarColors must be called after super.onCreate. onDestroy drops the cached
 * resources and cancels every coroutine launched in this scope.
 */
package com.tormelin.component.customservice.view

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.util.AppUtils
import com.tormelin.component.languageresource.CDLanguageResourceManager
import com.tormelin.component.systembar.SystemBar
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class CustomServiceBaseActivity : AppCompatActivity(), CoroutineScope {

    /**
     * Accessing this before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var systemBar: SystemBar

    /**
     * MainScope runs on the main dispatcher with a supervisor job, so one failing child does not
     * cancel the others.
     */
    private val scope: CoroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * 设置状态栏颜色
     * @param statusBarColor 状态栏背景颜色
     * @param navigationBarColor 导航栏背景颜色
     * @param statusBarTextDark 状态栏字体颜色是否深色
     * @param navigationBarTextDark 导航栏字体颜色是否深色
     */
    protected fun setBarColors(
        statusBarColor: Int = Color.WHITE,
        navigationBarColor: Int = Color.WHITE,
        statusBarTextDark: Boolean = true,
        navigationBarTextDark: Boolean = true
    ) {
        systemBar.setStatusBarColor(statusBarColor)
        systemBar.setNavigationBarColor(navigationBarColor)

        systemBar.setStatusBarTextColorDark(statusBarTextDark)
        systemBar.setNavigationBarTextColorDark(navigationBarTextDark)
    }

    /**
     * 保留uiMode,其余配置沿用baseContext的配置并设置语言
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // A null configuration is passed to super unchanged.
        if(null != overrideConfiguration) {
            // Saved first because setTo overwrites every field, so the night-mode part survives
            // while the rest follows the base context.
            val uiMode = overrideConfiguration.uiMode
            overrideConfiguration.setTo(baseContext.resources.configuration)
            overrideConfiguration.uiMode = uiMode
            // 使用当前的语言设置
            overrideConfiguration.setLocale(AppUtils.currentLocale())
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun attachBaseContext(baseContext: Context) {
        // The locale is applied first, and the language-resource wrapper is layered on the already
        // localized context.
        var newBase = AppUtils.setLocale(baseContext, AppUtils.currentLocale())
        // 对fragment以及页面加载进行语言设置。
        newBase = CDLanguageResourceManager.wrapActivityContext(newBase)
        // Captured once so the theme wrapper below copies exactly this localized configuration.
        val configuration = newBase.resources.configuration

        super.attachBaseContext(
            object : ContextThemeWrapper(newBase, R.style.Theme_AppCompat_Empty) {
                // 主题包装层沿用设置语言后的配置
                override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
                    // Unlike the activity-level override, setTo here replaces uiMode as well.
                    overrideConfiguration?.setTo(configuration)
                    super.applyOverrideConfiguration(overrideConfiguration)
                }
            }
        )
    }

    private var resourcesCache: Resources? = null
    override fun getResources(): Resources {
        // Wrapped once per activity, and later calls reuse the cached instance until onDestroy
        // clears it.
        if (resourcesCache == null) {
            // 对fragment以及页面加载进行语言设置。
            resourcesCache = CDLanguageResourceManager.wrapActivityResources(baseContext)
        }
        // Falls back to the platform resources if the wrapper gave null.
        return resourcesCache ?: super.getResources()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        systemBar = SystemBar.build(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        resourcesCache = null
        // This is the CoroutineScope extension, and it cancels the job of the scope above.
        cancel()
    }
}
