/*
 * Runs the launch screen: it routes push and deep-link intents, does startup reporting and setup,
 * and waits for a launch-ready point before moving on to MainActivity or ChooseGenderActivity. A
 * splash ad delivered by SplashViewModel's observable can replace the default image. The skip
 * countdown starts only when both an ad is shown and launch is ready, which the adShown and
 * delayFinished flags track. With no ad, a 1.5 s timeout after launch-ready moves on. Each forward
 * navigation goes through navigateNext, whose navigated flag lets only the first of the timeout,
 * skip, ad click or countdown start a screen.
 */
package com.tormelin.ereader.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import coil.load
import coil.request.CachePolicy
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.bizdiff.BizDiffManager
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.SplashAd
import com.tormelin.ereader.report.base.ReportBizManager
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.ui.fragment.PrivacyDialogFragment
import com.tormelin.ereader.util.AdMobAdsUtils
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.PushMessageHandlerUtil
import com.tormelin.ereader.util.ViewCountdownTimer
import com.tormelin.ereader.util.WatchAdTaskCoolingManager
import com.tormelin.ereader.viewmodel.SplashViewModel
import com.tormelin.ereader3.en.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseBusActivity() {
    /**
     * The starting Intent, handed to the next screen by navigateNext; it is the same object
     * handleDeepLink later edits.
     */
    private var launchIntent: Intent? = null
    private lateinit var skipView: TextView

    private lateinit var adIconView: ImageView
    private lateinit var defaultSplashIconView: ImageView
    private lateinit var bottomPlatformIconView: ImageView
    private lateinit var platformIconView: ImageView
    /**
     * Non-null once the countdown has started, which keeps startCountDown from starting a second
     * timer; onDestroy cancels it.
     */
    private var countDownTimer: ViewCountdownTimer<TextView>? = null
    /**
     * Set by showAd, but only after its first-install check, so on a first run it stays null and
     * no countdown can start.
     */
    private var splashAd: SplashAd? = null
    private var delayFinished = false
    /**
     * True once an ad image is on screen; from then on onSplashTimeout does nothing and the
     * countdown or a click decides when to leave.
     */
    private var adShown = false
    /**
     * Becomes true on the first navigateNext call, so later calls do nothing.
     */
    private var navigated = false

    private val viewModel by lazy {
        getViewModel(SplashViewModel::class.java)
    }

    /**
     * Created during field initialization on the main thread, so timeoutTask runs there; onDestroy
     * removes the pending task.
     */
    private val handler = Handler()
    private val timeoutTask = Runnable {
        onSplashTimeout()
    }

    /**
     * Fires 1.5 s after onLaunchReady and navigates only when no ad took over the screen.
     */
    private fun onSplashTimeout() {
        if (adShown) return
        navigateNext()
    }

    override fun beforeSuperOnCreate(savedInstanceState: Bundle?) {
        super.beforeSuperOnCreate(savedInstanceState)
        DisplayUtil.setNavigationBarVisibility(window, false)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_splash
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        window.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.white)))
        GlobalScope.launch(Dispatchers.IO) {
            doOnCreatedTask()
        }
        launchIntent = intent
        platformIconView = findViewById<ImageView>(R.id.platformIconView)
        bottomPlatformIconView = findViewById<ImageView>(R.id.bottomPlatformIconView)
        defaultSplashIconView = findViewById<ImageView>(R.id.defaultSplashIconView)
        adIconView = findViewById<ImageView>(R.id.adIconView)
        skipView = findViewById(R.id.skipView)
        // The ad image and skip label stay hidden until showAd and startCountDown reveal them.
        adIconView.visibility = View.GONE
        skipView.visibility = View.GONE

        // Before an ad arrives splashAd is null and a click does nothing; initApp also disables
        // this view until onLaunchReady.
        adIconView.throttleClick({
            splashAd?.let {
                navigateNext(it.ndActionStr)
            }
        })

        skipView.throttleClick({
            navigateNext()
        })

        var bundle: Bundle? = null
        if (intent != null) {
            if (intent.extras != null) {
                // A failure while reading the extras is only printed, and bundle stays null.
                try {
                    intent.extras?.let {
                        bundle = it
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The deep link is saved before push routing, so it is kept even when a push path
            // finishes this screen early.
            handleDeepLink()
            if (PushMessageHandlerUtil.isPushBundle(bundle)) {
                // When the activity was brought to the front, the push is handled at once and the
                // splash closes; otherwise the bundle's handleImmediate flag does the same, or the
                // push is handed over with false and the splash goes on.
                if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
                    bundle?.let {
                        PushMessageHandlerUtil.tryHandlePushMessage(this, it, true)
                    }
                    finish()
                    return
                } else {
                    bundle?.let {
                        if (it.getBoolean("handleImmediate", false)) {
                            PushMessageHandlerUtil.tryHandlePushMessage(this, it, true)
                            finish()
                            return
                        }
                        PushMessageHandlerUtil.tryHandlePushMessage(this, it, false)
                    }
                }
            }
        }
        // Registered after the early returns, so a screen closed for a push never shows an ad or
        // runs initApp.
        viewModel.splashAdObservable.observe(this@SplashActivity) { adDetail ->
            showAd(adDetail)
        }
        initApp()
    }

    override fun onDestroy() {
        // Stops the timeout and the countdown so neither calls navigateNext after destruction,
        // then drops the image drawables.
        handler.removeCallbacks(timeoutTask)
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
        defaultSplashIconView.setImageDrawable(null)
        adIconView.setImageDrawable(null)
    }

    /** Startup work off the main thread: the report of whether notifications are allowed. */
    private fun doOnCreatedTask() {
        AppBizUtils.checkReportNotificationPermissionStatus()
    }

    /**
     * Runs on the main dispatcher; delay(1500) suspends without blocking, so an ad can arrive and
     * show during the wait.
     */
    private fun initApp(): Job = launch(Dispatchers.Main) {
        SensorsDataHelper.reportInstallation()
        SensorsDataHelper.reportLaunch()
        ReportManager.reportEvent("Launch")

        BizDiffManager.fetchRemoteConfig()

        ServerConfigManager.init()
        // Read once for this run and then cleared in the prefs, so only the first launch after
        // install counts; showAd skips ads while it is true.
        CDConfigs.isFirstInstallRun = SettingsPreferencesHelper.isFirstInstall()
        if (CDConfigs.isFirstInstallRun) {
            SettingsPreferencesHelper.setFirstInstall(false)
        }
        val newAppVersion = AppUtil.getAppVersion(this@SplashActivity)
        val newAppVersionCode = AppUtil.getAppVersionCode(this@SplashActivity)
        val oldAppVersion = AppPreferencesHelper.sharedPrefs.getString("appVersionName")
        val oldAppVersionCode = AppPreferencesHelper.sharedPrefs.getString("appVersionCode")
        // Example: stored "1.2"/"12" and current "1.3"/"13" reports an upgrade and saves the new
        // pair. On a fresh install both stored values are blank, so nothing is reported but the
        // current pair is still saved.
        if (newAppVersion != oldAppVersion || newAppVersionCode != oldAppVersionCode) {
            if (!oldAppVersion.isNullOrBlank() || !oldAppVersionCode.isNullOrBlank()) {
                SensorsDataHelper.reportUpgrade(oldAppVersion, oldAppVersionCode, newAppVersion, newAppVersionCode)
            }
            AppPreferencesHelper.sharedPrefs.putString("appVersionName", newAppVersion)
            AppPreferencesHelper.sharedPrefs.putString("appVersionCode", newAppVersionCode)
        }

        GlobalScope.launch(Dispatchers.IO) {
            UserRepository.getInstance().autoLogin(true)
        }

        // Ad clicks stay off until onLaunchReady turns them back on.
        adIconView.isEnabled = false
        // The result comes back through splashAdObservable to showAd.
        viewModel.getSplashAd()
        viewModel.registerPushService()
        AdMobAdsUtils.initForActivity(this@SplashActivity)
        AdMobAdsUtils.initForApp(CDApplication.APP)
        WatchAdTaskCoolingManager.checkUnfinishedCooling()
        delay(1500)
        ReportBizManager.reportGpsAdid()
        ReportManager.reportThirdChannel()
        // Only for simplified Chinese without earlier consent: the dialog can't be dismissed,
        // agreeing initializes and calls onLaunchReady, and refusing kills the process.
        // return@launch keeps onLaunchReady from running twice.
        if (CDConfigs.isSimplifiedChinese() && !SettingsPreferencesHelper.isAgreedPrivacy()) {
            PrivacyDialogFragment.newInstance().also {
                it.isCancelable = false
                it.setPrivacyListener(object : PrivacyDialogFragment.PrivacyListener {

                    override fun onAgree() {
                        BizDiffManager.initContext(CDApplication.CONTEXT)
                        SensorsDataHelper.init(this@SplashActivity, false)
                        onLaunchReady()

                    }

                    override fun onDisagree() {
                        AppUtil.killProcess()
                    }
                })
            }.show(
                supportFragmentManager,
                "privacyFragmentTag"
            )
            return@launch
        }
        onLaunchReady()
    }

    private fun showAd(adDetail: SplashAd?) {
        // On a first-install run no ad is shown; with splashAd null the timeout does the
        // navigation.
        if(CDConfigs.isFirstInstallRun) return
        splashAd = adDetail
        if (adDetail == null) return
        if (isFinishing || isDestroyed) return
        // An ad that arrives after navigation has begun is ignored.
        if (navigated) return
        adShown = true
        defaultSplashIconView.visibility = View.GONE
        defaultSplashIconView.setImageDrawable(null)
        platformIconView.visibility = View.GONE
        //fullscreen 是否全屏幕显示  1 全屏 0 非全屏
        if (splashAd!!.isFullScreen == 1) {
            bottomPlatformIconView.visibility = View.GONE
            (adIconView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
        } else {
            bottomPlatformIconView.visibility = View.VISIBLE
        }
        adIconView.visibility = View.VISIBLE
        // The image is read from a file kept per ad id; with both caches off and RGB_565, at 2
        // bytes a pixel instead of 4, no bitmap is kept around after the splash.
        adIconView.load(File(ActivitiesManager.getAdFilePath(splashAd!!.id))){
            crossfade(true)
            bitmapConfig(Bitmap.Config.RGB_565)
            memoryCachePolicy(CachePolicy.DISABLED)
            diskCachePolicy(CachePolicy.DISABLED)
        }

        SensorsDataHelper.reportCDExposure(80000000, arrayListOf(splashAd!!.ndActionStr))
        // Does nothing until onLaunchReady has run; that call then starts the countdown.
        startCountDown()
    }

    private fun navigateNext(ndActionStr: String = "") {
        // Abroad builds or a chosen gender (non-zero) go to MainActivity, others to
        // ChooseGenderActivity; both get the action string, empty for skip or timeout, and the
        // starting intent.
        if (navigated) return
        navigated = true
        if (CDConfigs.isAbroad || SettingsPreferencesHelper.getChosenGender() != 0) {
            MainActivity.IntentLauncher.startWithNdAction(this@SplashActivity, ndActionStr, launchIntent)
        } else {
            ChooseGenderActivity.start(this@SplashActivity, ndActionStr, launchIntent)
        }
        intent = null
        finish()
    }

    private fun startCountDown() {
        // The countdown needs both the ad shown and the launch ready (the 1.5 s delay and any
        // privacy consent done); showAd and onLaunchReady each call this, so whichever finishes
        // last starts it.
        if (splashAd == null || !adShown || !delayFinished) return
        if (countDownTimer != null) return   // 计时器已开启

        // Example: a duration of 5 shows the skip text plus " 5" and runs a 5000 ms timer ticking
        // every 1000 ms.
        skipView.text = CDApplication.RESOURCE_CONTEXT.getString(R.string.skip) + " " + splashAd!!.duration
        skipView.visibility = View.VISIBLE
        countDownTimer = object : ViewCountdownTimer<TextView>(skipView, splashAd!!.duration * 1000L, 1000) {

            override fun onFinish(target: TextView) {
                navigateNext()
            }

            override fun onTick(target: TextView, millisUntilFinished: Long) {
                // Integer division, so 4300 ms shows 4; at 0 it navigates, and a later onFinish
                // call is then ignored by the navigated flag.
                val time = millisUntilFinished / 1000
                try {
                    if (time > 0) {
                        target.text = CDApplication.RESOURCE_CONTEXT.getString(R.string.skip) + " " + time
                    } else {
                        navigateNext()
                    }
                } catch (e: Exception) {

                }

            }
        }
        countDownTimer!!.start()
    }

    private fun handleDeepLink() {
        val uri = intent?.data ?: return
        val action = intent?.action ?: ""
        val scheme = uri.scheme
        val host = uri.host
        // Only VIEW intents whose scheme and host match the configured deep-link values are saved.
        if (scheme == resources.getString(R.string.fb_deep_link_scheme)
            && host == resources.getString(R.string.fb_deep_link_host)
            && Intent.ACTION_VIEW == action
        ) {
            AppBizUtils.saveDeepLinkUrl(this, uri.toString())
            // Clears the URI on the same Intent that launchIntent holds, so the next screen
            // receives it without the link.
            intent.data = null
        }
    }

    /**
     * Back presses are ignored while the splash is up.
     */
    override fun onBackPressed() {}

    private fun onLaunchReady() {
        // Reached once, either straight from initApp or from the privacy dialog's onAgree.
        adIconView.isEnabled = true
        // Set here, after the privacy consent, so an ad shown while the dialog waits starts no
        // countdown.
        delayFinished = true
        startCountDown()
        // If an ad is showing when this fires, onSplashTimeout returns without navigating.
        handler.postDelayed(timeoutTask, 1500L) // 1.5s
        PayBizManager.checkThirdPayReport()
        AppBizDataManager.init()
    }
}
