/*
 * Sets up the reader app's process: the language context is prepared in attachBaseContext, and
 * onCreate runs the rest only in the main process. In the main process, onCreate configures
 * settings and the user, then hands component and HTTP setup to a worker thread through
 * initComponentsAsync. It then blocks on a two-count latch until that worker, plus the abroad-only
 * report setup, has finished. Other processes only register activity callbacks, create the
 * notification channel and possibly start the push router.
 */
package com.tormelin.ereader

import android.content.ComponentCallbacks2
import android.content.Context
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.core.CDRouter
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.languageresource.CDLanguageResourceManager
import com.tormelin.component.nativeguard.CDNativeGuard
import com.tormelin.component.nativeguard.OnNativeGuardListener
import com.tormelin.ereader.bizdiff.BizDiffManager
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.CoilImageLoader
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.NotificationUtil
import com.tormelin.ereader.core.util.ThreadUtil
import com.tormelin.ereader.push.base.PushMessage
import com.tormelin.ereader.report.base.AnalyticsReportInstance
import com.tormelin.ereader.report.base.ReportBizManager
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.util.ActivityStackHelper
import com.tormelin.ereader.util.ActivityStackObserver
import com.tormelin.ereader.util.CommonHeaderInterceptor
import com.tormelin.ereader.util.LifecycleCallbacks
import com.tormelin.ereader.util.PushMessageHandlerUtil
import com.tormelin.ereader.util.SignatureInterceptor
import com.jeremyliao.liveeventbus.LiveEventBus
import com.knightboot.spwaitkiller.SpWaitKiller
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSizeConfig
import netevent.HttpEventListener
import java.util.concurrent.CountDownLatch

class ReaderApplication : CDApplication() {

    /**
     * Set in attachBaseContext, which runs before onCreate, so every later check sees the real
     * process type.
     */
    private var isMainProcess = true

    // Released once the components are initialized and once the essential routers are set up
    private val componentsCountDownLatch: CountDownLatch by lazy {
        CountDownLatch(2)
    }

    override fun attachBaseContext(base: Context) {
        // CONTEXT keeps the unwrapped base; onCreate later wraps it to build RESOURCE_CONTEXT.
        CONTEXT = base

        isMainProcess = AppUtil.isMainProcess(base)

        var context = base
        if (isMainProcess) {
            // The built-in language must be registered before setAppLanguage and the resource
            // manager read the supported and built-in locales.
            CDLanguageBizManager.initBuiltInLang(base)

            context = CDLanguageBizManager.setAppLanguage(base)

            CDLanguageResourceManager.init(
                context,
                CDLanguageBizManager.getSupportedLocales(),
                CDLanguageBizManager.getBuiltInLocale(),
                true
            )
            // The Application's base context becomes the one returned by setAppLanguage, not the
            // raw base.
            super.attachBaseContext(context)
        } else
            super.attachBaseContext(base)

        // Signals watched by the native guard
        CDNativeGuard.init(
            intArrayOf(6, 5, 7, 11, 4),
            this, NativeCrashListener()
        )
    }

    override fun onCreate() {
        super.onCreate()

        if (isMainProcess) {
            try {
                // If wrapping throws, the trace is printed and RESOURCE_CONTEXT keeps whatever
                // value it had.
                RESOURCE_CONTEXT = CDLanguageResourceManager.wrapRestringContext(CONTEXT)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        CommonUtil.handleWebViewDir(this)

        NotificationUtil.ensureNotificationChannel(RESOURCE_CONTEXT)

        ActivityStack.registerObserver(ActivityStackObserver())
        registerActivityLifecycleCallbacks(LifecycleCallbacks())

        if (isMainProcess) {
            ActivityStackHelper.init()

            SpWaitKiller.builder(this).build().work()

            CDConfigs.apply {
                init(this@ReaderApplication)
            }
            UserManager.init()
            CDLanguageBizManager.initCachedCurrentLangId()

            // Read only after CDConfigs.init and UserManager.init have run.
            CDConfigs.isFirstInstallRun = SettingsPreferencesHelper.isFirstInstall()

            // Returns at once; the worker thread counts the latch down while onCreate keeps going.
            initComponentsAsync()

            // observeForever has no lifecycle owner, so this observer stays registered for the
            // whole process.
            LiveEventBus.get("pushMessageReceived", PushMessage::class.java)
                .observeForever { pushMessage ->
                    handlePushMessage(this, pushMessage)
                }

            BizDiffManager.apply {
                initContext(this@ReaderApplication)
                fetchRemoteConfig()
            }

            ThreadUtil.threadExec("CDAppInit") {
                CoilImageLoader.initCoilLibrary(this)
            }

            ReportBizManager.checkInstallReferrerPlayStoreApi(this)

            try {
                // Blocks the main thread until both countDown calls in initComponentsAsync have
                // happened; an interrupt is swallowed and startup continues.
                componentsCountDownLatch.await()
            } catch (ignore: Throwable) {
            }

            AutoSizeConfig.getInstance().isExcludeFontScale = true
        } else {
            // In a non-main process, the router call is made only when not abroad; nothing else is
            // set up here.
            if (!CDConfigs.isAbroad) CDRouter.navigation("/cd_push_umeng/init")
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        // Trim levels grow with pressure, so UI_HIDDEN (20) and the background levels (40 to 80)
        // also pass this check against RUNNING_CRITICAL (15); lower running levels do not.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            CoroutineUtil.getGlobalIOCoroutineScope().launch {
                CoilImageLoader.clearAllCache(true, false)
            }
        }
    }

    private fun initComponentsAsync() {
        ThreadUtil.threadExec("CDAppInit") {
            // user may be null, and every user field then falls back to an empty string.
            val user = UserManager.user
            val coreComponentConfig = CDComponentConfigs()
                .setAppId(CDConfigs.uniqueAppId)
                .setAppKey(CDConfigs.APP_KEY)
                .setProductX(CDConfigs.productX)
                .setCoreVersion("3")
                .setLangId(CDLanguageBizManager.getCurrentLangId())
                .setChannel(CDConfigs.channel)
                .setGuid(UserManager.guid)
                .setXguid(UserManager.xguid)
                .setSid(UserManager.userSession)
                .setUserId("${user?.userId ?: ""}")
                .setUserAccountName(user?.account ?: "")
                .setUserNickname(user?.nickname ?: "")
                .setUserHeadUrl(user?.headImgUrl ?: "")
                .setUserHeadFrameUrl(user?.headFrameUrl ?: "")
                .setHttpBaseUrl(CDConfigs.serverBaseUrl)
                .setServerProtocolVersion(CDConfigs.protocolVersion)

            // Components are initialized before CDHttpRequest is configured, and both happen
            // before the first countDown.
            CDComponent.init(this, coreComponentConfig, false)

            CDHttpRequest.apply {
                isDebug = false
                addInterceptor(CommonHeaderInterceptor())
                addInterceptor(SignatureInterceptor())
                setEventListenerFactory(HttpEventListener.FACTORY)
                // The proxy stays off unless the "enableHP" preference is true; missing means
                // false.
                isEnableProxy = AppPreferencesHelper.sharedPrefs.getBoolean("enableHP", false)
            }

            // First of the two counts.
            getComponentsLatch().countDown()

            if (CDConfigs.isAbroad) {
                // When abroad, the second count waits for a further thread that runs the three
                // report routers and registers the analytics instance.
                ThreadUtil.threadExec("CDAppInit") {
                    CDRouter.navigation("/cd_report_firebase/init")
                    CDRouter.navigation("/cd_report_facebook/init")
                    CDRouter.navigation("/cd_report_kochava/init")
                    ReportManager.registerReportInstance(AnalyticsReportInstance)

                    getComponentsLatch().countDown()
                }
            } else {
                getComponentsLatch().countDown()
            }

            // && binds tighter than ||, so abroad alone is enough; otherwise simplified Chinese
            // and an agreed privacy policy are both required. This runs after both counts and may
            // finish after onCreate returns.
            if (CDConfigs.isAbroad || CDConfigs.isSimplifiedChinese() && SettingsPreferencesHelper.isAgreedPrivacy()) {
                SensorsDataHelper.init(this, false)
            }
        }
    }

    private fun getComponentsLatch(): CountDownLatch {
        return componentsCountDownLatch
    }

    companion object {

        /**
         * Static, so the forever-observer calls it with the app instance passed in.
         */
        private fun handlePushMessage(app: ReaderApplication, pushMessage: PushMessage) {
            PushMessageHandlerUtil.dispatchAction(app, pushMessage)
        }
    }

    private class NativeCrashListener : OnNativeGuardListener {

        /**
         * A failure in the crash report is swallowed, so the process still sleeps 500 ms and then
         * exits with status 0 whatever the signal.
         */
        override fun onReceiveNativeCrash(context: Context, signal: Int) {
            try {
                SensorsDataHelper.reportAppClientBiz("CDNativeCrash", "$signal")
            } catch (ignore: Throwable) {
            }

            Thread.sleep(500L)

            Runtime.getRuntime().exit(0)
        }
    }

}
