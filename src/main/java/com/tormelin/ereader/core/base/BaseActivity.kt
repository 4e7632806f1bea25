/*
 * Base activity that fixes the onCreate order for subclasses: beforeSuperOnCreate, super.onCreate,
 * system-bar creation, afterSuperOnCreate, setContentView, doOnCreated, then initSystemBar. The
 * language is applied by wrapping the base context in attachBaseContext and the Resources in
 * getResources. The activity is a MainScope coroutine scope that onDestroy cancels. It marks its
 * own intent on recreate and copies the bookstore flag onto intents it starts for result.
 */
package com.tormelin.ereader.core.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tormelin.component.languageresource.CDLanguageResourceManager
import com.tormelin.component.systembar.SystemBar
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    /**
     * Assigned in onCreate after super.onCreate, so touching it in beforeSuperOnCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSystemBar: SystemBar

    /**
     * Language-wrapped Resources, built on the first getResources call and dropped in onDestroy.
     */
    private var mResources: Resources? = null

    companion object {
        const val INTENT_KEY_SEND_ID = "sendId"
        const val INTENT_KEY_IS_RECREATE = "isRecreate"
        const val INTENT_KEY_FROM_BOOKSTORE_FLAG = "fromBookstore"
    }

    /**
     * 用于判断是否是通过 recreate 重建的
     * */
    var isRecreate = false

    /**
     * 返回activity的布局资源文件id
     * @return Id
     */
    abstract fun getLayoutResId(): Int

    /**
     * Runs before super.onCreate, and before mSystemBar and isRecreate are set.
     */
    protected open fun beforeSuperOnCreate(savedInstanceState: Bundle?) {}

    /**
     * Runs after mSystemBar exists and isRecreate is read, but before the layout is set.
     */
    protected open fun afterSuperOnCreate(savedInstanceState: Bundle?) {}

    /**
     * 在 onCreate 中 setContentView 之后调用，该函数内要执行关键的初始化操作
     * @param savedInstanceState 保存的Activity状态
     */
    protected abstract fun doOnCreated(savedInstanceState: Bundle?)

    /**
     * Runs last in onCreate, after doOnCreated. Override it to replace the default white bars with
     * dark text.
     */
    protected open fun initSystemBar() {
        setupCommonSystemBar()
    }

    protected fun setupCommonSystemBar(
        @ColorInt statusBarColor: Int = Color.WHITE,
        @ColorInt navigationBarColor: Int = Color.WHITE,
        statusBarTextColorDark: Boolean = true,
        navigationBarTextColorDark: Boolean = true
    ) {
        mSystemBar.run {
            setStatusBarColor(statusBarColor)
            setNavigationBarColor(navigationBarColor)
            setStatusBarTextColorDark(statusBarTextColorDark)
            setNavigationBarTextColorDark(navigationBarTextColorDark)
        }
    }

    /**
     * The app language is applied first, and the resulting context is then wrapped, so the wrapper
     * sees the chosen locale.
     */
    override fun attachBaseContext(base: Context) {
        val baseContext = CDLanguageBizManager.setAppLanguage(base)
        super.attachBaseContext(CDLanguageResourceManager.wrapActivityContext(baseContext))
    }

    /**
     * If the wrapper returns null, nothing is cached, so every call retries and falls back to the
     * superclass resources.
     */
    override fun getResources(): Resources {
        if (mResources == null) {
            mResources = CDLanguageResourceManager.wrapActivityResources(baseContext)
        }
        return mResources ?: super.getResources()
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // A null configuration is passed through unchanged.
        overrideConfiguration?.setLocale(CDLanguageBizManager.getBuiltInLocale())
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    fun <VM : ViewModel> getViewModel(
        c: Class<VM>,
        factory: ViewModelProvider.Factory? = null
    ): VM {
        // Without a factory the default one is used. Both branches scope the ViewModel to this
        // activity, so the same class returns the same instance.
        return if (factory == null) {
            ViewModelProvider(this).get(c)
        } else {
            ViewModelProvider(this, factory).get(c)
        }
    }

    /**
     * 创建，在此处调用所有的初始化操作
     * @param savedInstanceState 保存的Activity状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        beforeSuperOnCreate(savedInstanceState)

        super.onCreate(savedInstanceState)

        // True only when this instance came from recreate(), which writes the extra into the
        // intent.
        if (intent != null) {
            isRecreate = intent.getBooleanExtra(INTENT_KEY_IS_RECREATE, false)
        }

        mSystemBar = SystemBar.build(this)

        afterSuperOnCreate(savedInstanceState)

        setContentView(getLayoutResId())

        doOnCreated(savedInstanceState)

        initSystemBar()

    }

    /**
     * Cancels every coroutine launched in this activity's scope.
     */
    override fun onDestroy() {
        super.onDestroy()
        mResources = null
        cancel()
    }

    override fun recreate() {
        // The extra stays in the intent, so the recreated instance reads isRecreate as true.
        intent.putExtra(INTENT_KEY_IS_RECREATE, true)
        super.recreate()
    }

    /**
     * When the current intent carries the bookstore flag as true, it is added to the caller's
     * intent, which is modified in place. The platform's startActivity also routes through this
     * overload.
     */
    @Deprecated("Deprecated in Java")
    override fun startActivityForResult(
        intent: Intent,
        requestCode: Int,
        options: Bundle?
    ) {
        super.startActivityForResult(
            intent.apply {
                val originIntent = this@BaseActivity.intent
                if (originIntent != null && originIntent.getBooleanExtra(
                        INTENT_KEY_FROM_BOOKSTORE_FLAG,
                        false
                    )
                ) {
                    putExtra(INTENT_KEY_FROM_BOOKSTORE_FLAG, true)
                }
            },
            requestCode,
            options
        )
    }

}
