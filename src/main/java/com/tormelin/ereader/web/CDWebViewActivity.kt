/*
 * Hosts a web page in a CDWebView, wires it to a JS bridge handler, and forwards app events back
 * into the page as JavaScript calls. The companion start methods put the URL and result flags into
 * the intent. doOnCreated reads them, sets up caching, the clients and the bridge, then loads the
 * URL with the view kept invisible until a page finishes. A page's file-chooser request goes
 * through a storage permission check, then the system image picker, then onActivityResult, with
 * the pending callback held in filePathCallback. Lifecycle callbacks report visibility to the
 * view, and finish returns the recharge extras when the caller asked for a result.
 */
package com.tormelin.ereader.web

import permission.PermissionHelper
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.core.view.WindowInsetsCompat
import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.InitialMargin
import com.tormelin.component.systembar.InitialPadding
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.webviewcache.CDWebView
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.util.AdMobAdsUtils
import com.tormelin.ereader.util.AppBizUtils
import com.google.android.gms.ads.MobileAds
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import kotlinx.android.synthetic.main.activity_webview.*
import java.io.File

/**
 * 此页面封装了CDWebView及处理CDJsBridge的相关操作
 */
class CDWebViewActivity : BaseBusActivity(), View.OnClickListener {

    /**
     * Set only through the startFor… launchers; when true, finish() returns RESULT_OK with the
     * recharge extras.
     */
    private var needResult = false

    /**
     * Holds the intent's url extra, then the result of AppBizUtils.addWebParams when that is
     * non-null; it is also sent with error reports.
     */
    private var url = ""
    private var jsBridgeHandler: CDBizJsBridgeHandler? = null

    /**
     * Stays -1 when the intent has no rechargeTarget extra, as with start and startForResult;
     * finish() passes it back unchanged.
     */
    private var rechargeTarget = -1

    private var rechargeExtParam = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_webview
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        // Pads only the bottom of the root view by the system window inset, so content stays above
        // the bottom system bar; onDestroy removes this listener.
        rootView.doOnApplyWindowInsets { insets: WindowInsetsCompat, padding: InitialPadding, margin: InitialMargin ->
            rootView.setPadding(
                0, 0, 0, insets.systemWindowInsetBottom
            )
        }
        backBtn.setOnClickListener(this)
        closeBtn.setOnClickListener(this)
        window.setFormat(PixelFormat.TRANSLUCENT)
        url = this.intent?.getStringExtra("url").orEmpty()
        needResult = this.intent?.getBooleanExtra("needResult", false) ?: false
        rechargeTarget = this.intent?.getIntExtra("rechargeTarget", -1) ?: -1
        rechargeExtParam = this.intent?.getStringExtra("rechargeExtParam").orEmpty()
        // Custom caching is switched on only when the server config enables it; otherwise the view
        // keeps its default setup.
        val webViewCacheConfig = ServerConfigManager.getServerConfig().webViewCache
        if (webViewCacheConfig.enable) {
            cdWebView.setEnableCustomCache(true)
            cdWebView.setCacheSize(webViewCacheConfig.cacheSize)
            cdWebView.setCacheBlackList(webViewCacheConfig.blackList)
        }
        // Falls back to the unmodified URL when addWebParams returns null.
        url = AppBizUtils.addWebParams(url) ?: url
        // Callbacks the bridge handler calls on behalf of page script, letting the page change the
        // title bar, preload or unload ads, and close this screen.
        val jsBridgeHost = object : CDBizJsBridgeHandler.JsBridgeHost {
            override fun setTitleBarVisible(isVisible: Boolean): Boolean {
                // Showing restores the normal system bar and toolbar; hiding enters immersive mode
                // and removes the toolbar from layout with GONE.
                if (isVisible) {
                    mSystemBar.stopImmersiveMode()
                    setupCommonSystemBar()
                    commonToolbarRootView.visibility = View.VISIBLE
                } else {
                    enterImmersiveMode()
                    commonToolbarRootView.visibility = View.GONE
                }
                // Always reports success to the bridge, in both branches.
                return true
            }

            override fun preloadAd(position: Int) {
                preloadAdPosition = position
                AdMobAdsUtils.preloadAd(this@CDWebViewActivity, position)
            }

            override fun setPullToRefreshEnabled(isEnabled: Boolean) {

            }

            override fun unloadAd(position: String?) {
                AdMobAdsUtils.unloadAd(position)
            }

            // Closing goes through finish(), so a requested result is still delivered.
            override fun close() {
                finish()
            }
        }
        // The handler must exist before the view is set up, because it is installed as the view's
        // bridge listener on the next lines.
        jsBridgeHandler = CDBizJsBridgeHandler(activity = this, webView = cdWebView, host = jsBridgeHost)
        cdWebView.let {
            // Kept invisible until updateLoadingState reveals it after a page finishes, so a blank
            // or half-drawn page is not shown.
            it.visibility = View.INVISIBLE
            it.setCdJsBridgeListener(jsBridgeHandler)
            it.webViewClient = webViewClient
            it.webChromeClient = chromeClient
            MobileAds.registerWebView(it)
        }
        // Observers are registered before loading, so events that arrive while the first page
        // loads are still forwarded to it.
        observeEvents()
        cdWebView.let {
            val webUrl = url
            it.loadUrl(webUrl)
            // The same view and URL are also passed to JSHookAop; this pairing is repeated
            // wherever a URL is loaded.
            JSHookAop.loadUrl(it,webUrl)
        }
    }

    /**
     * The screen starts in normal, non-immersive mode with the common bar; the page can switch
     * this later through setTitleBarVisible.
     */
    override fun initSystemBar() {
        mSystemBar.stopImmersiveMode()
        setupCommonSystemBar()
    }

    /**
     * Example: a screen opened by startForResult has needResult true but no recharge extras, so
     * the result carries rechargeTarget -1 and an empty rechargeExtParam.
     */
    override fun finish() {
        if (this.needResult) {
            val intent = Intent()
            intent.putExtra("rechargeTarget", rechargeTarget)
            intent.putExtra("rechargeExtParam", rechargeExtParam)
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
    }

    /**
     * These client properties are initialized when the activity is constructed, so they already
     * exist when doOnCreated assigns them.
     */
    private val chromeClient = object : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // The callback is kept until onActivityResult or onRequestPermissionsResult answers
            // it.
            this@CDWebViewActivity.filePathCallback = filePathCallback
            checkStoragePermission()
            // Returning true tells WebView that this activity handles the request and will answer
            // the callback itself.
            return true
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            titleView.text = title.orEmpty()
        }
    }

    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Runs on every page finish, including in-page navigations, and either reveals the
            // view or shows the error layout.
            updateLoadingState()
            // A page that finishes while the activity is paused is not reported as visible;
            // onResume does that later.
            if (isResumed) {
                cdWebView.notifyVisible(true)
            }
        }

        override fun onReceivedError(
            view: WebView, errorCode: Int, description: String?, failingUrl: String?
        ) {
            // Read by updateLoadingState; only this callback sets the flag.
            loadFailed = true
            val params = HashMap<String, Any>()
            params["bizUrl"] = url
            // Reports the error code, description, failing URL and the activity's URL together,
            // with bizUrl in the params.
            SensorsDataHelper.reportAppClientBiz(
                "WebViewError",
                "errorCode: $errorCode\ndescription: $description\nfailingUrl: $failingUrl\nmUrl: $url",
                "",
                "",
                "",
                params
            )
        }

        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler?,
            error: SslError,
        ) {
            // The handler is left unanswered once the activity is going away, so no dialog is
            // shown on a dying window.
            if (isFinishing || isDestroyed) {
                return
            }
            // While a dialog is already up, sslProceedAccepted is still false, so further SSL
            // errors are cancelled instead of stacking dialogs.
            if (sslDialogShown) {
                if (sslProceedAccepted) {
                    handler?.proceed()
                } else {
                    handler?.cancel()
                }
                return
            }
            sslDialogShown = true
            sslProceedAccepted = false
            val builder = AlertDialog.Builder(this@CDWebViewActivity, R.style.AlertDialogTheme)
            builder.setMessage(R.string.web_view_ssl_error)
            // Proceeds only for the error that opened this dialog; dismissal then resets
            // sslDialogShown, so the next error asks again.
            builder.setPositiveButton(R.string.continue_text) { dialogInterface, which ->
                sslProceedAccepted = true
                handler?.proceed()
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which)
            }
            builder.setNegativeButton(R.string.cancel) { dialogInterface, which ->
                handler?.cancel()
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which)
            }
            // Back on key-up cancels the load and dismisses the dialog; returning true stops the
            // dialog's default back handling.
            builder.setOnKeyListener { dialogInterface, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    handler?.cancel()
                    dialogInterface.dismiss()
                    return@setOnKeyListener true
                }
                false
            }
            // Covers other ways of cancelling the dialog, such as touching outside it, so the
            // handler is still answered.
            builder.setOnCancelListener {
                handler?.cancel()
            }
            // Runs after any button, the back key or a cancel, which re-arms the dialog for the
            // next SSL error.
            builder.setOnDismissListener {
                sslDialogShown = false
            }
            val dialog = builder.create()
            dialog.show()
        }

        @SuppressLint("NewApi")
        override fun shouldOverrideUrlLoading(
            view: WebView?, request: WebResourceRequest?
        ): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }

        // Every navigation is loaded in this same view; returning true tells WebView the app has
        // already handled it.
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            view.loadUrl(url)
            JSHookAop.loadUrl(view,url)
            return true
        }
    }

    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    @SuppressLint("CheckResult", "Recycle")
    private fun observeEvents() {
        // Each observer is tied to this activity's lifecycle and turns an app event into a call on
        // the page.
        LiveEventBus.get<Unit>("watchRewardAdReportSuccess")
            .observe(this) {
                cdWebView?.notifyUpdatePageAd()
        }

        // Maps the save result to 1 for success and 0 for failure in the savedphotosalbum call.
        LiveEventBus.get<Boolean>("webViewSavedToAlbumResult").observe(this) {
            val result = it as Boolean
            if (result) {
                cdWebView?.runJavaScript("savedphotosalbum", 1)
            } else {
                cdWebView?.runJavaScript("savedphotosalbum", 0)
            }
        }

        LiveEventBus.get<LocalRechargeResult>("rechargeSuccess").observe(this) {
            cdWebView?.runJavaScript("rechargeCallback", 1)
        }
        // Failure and cancel both report 0, so the page cannot tell them apart.
        LiveEventBus.get<LocalRechargeResult>("rechargeFailed").observe(this) {
            cdWebView?.runJavaScript("rechargeCallback", 0)
        }
        LiveEventBus.get<LocalRechargeResult>("rechargeCancel")
            .observe(this) {
                cdWebView?.runJavaScript("rechargeCallback", 0)
            }
    }

    /**
     * Used when the page hides the title bar; status bar text is made dark so it stays readable.
     */
    private fun enterImmersiveMode() {
        mSystemBar.startImmersiveMode(0, -0x1)
        mSystemBar.setStatusBarTextColorDark(true)
    }

    @SuppressLint("CheckResult")
    private fun openImagePicker() {
        try {
            // Limits the picker to images in the external media store.
            val intent = Intent(Intent.ACTION_PICK).apply {
                setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            }
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_PICTURE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both read and write storage must already be granted to open the picker directly; otherwise
     * the request is answered in onRequestPermissionsResult.
     */
    private fun checkStoragePermission() {
        val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (PermissionHelper.hasPermissions(this, *permissions)) {
            openImagePicker()
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PHOTO_ALBUM)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Swallows the menu key for both press and release, so it never reaches the activity or
        // the page.
        if (event.keyCode == KeyEvent.KEYCODE_MENU) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker answers the page with null and clears the callback, so the page is
        // not left waiting.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_PICTURE) {
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
            }
            return
        }
        if (requestCode == REQUEST_CODE_CHOOSE_PICTURE && data != null && data.data != null) {
            try {
                val sdkVersion = Build.VERSION.SDK_INT
                // From Android Q on, the picked content URI is passed through as is.
                if (sdkVersion >= Build.VERSION_CODES.Q) {
                    filePathCallback?.onReceiveValue(arrayOf(data.data!!))
                } else {
                    // Before Q the URI is turned into a file path; from N a FileProvider URI is
                    // built for that file, and below N a file URI.
                    val path = ImageUtil.convertImageUriToPath(this, data.data!!)
                    if (path != null) {
                        val uri =
                            if (sdkVersion >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                                this, "${packageName}.fileProvider", File(path)
                            ) else Uri.fromFile(File(path))
                        filePathCallback?.onReceiveValue(arrayOf(uri))
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only requests from checkStoragePermission are handled; a denial answers the page with
        // null, clears the callback and shows a toast.
        if (requestCode == REQUEST_CODE_PHOTO_ALBUM) {
            if (PermissionHelper.isAllGranted(*grantResults)) {
                openImagePicker()
            } else {
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
                ToastUtil.showToast(this, R.string.request_permission_failed)
            }
        }
    }

    override fun onBackPressed() {
        // If the page has history, goBack runs and the bare return leaves onBackPressed at once.
        // Otherwise the let yields false, and a null view gives null, which is not true, so super
        // closes the screen.
        val shouldConsume = cdWebView?.let {
            if (it.canGoBack()) {
                it.goBack()
                return
            } else return@let false
        } == true
        if (!shouldConsume) {
            super.onBackPressed()
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            // The back button reuses onBackPressed, so it steps through page history first; the
            // close button finishes at once and still delivers any result.
            backBtn.id -> onBackPressed()
            closeBtn.id -> finish()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private var preloadAdPosition = -1

    /**
     * Removes the insets listener, then tears down the bridge handler before the view it drives,
     * then asks for a scheduled GC.
     */
    override fun onDestroy() {
        super.onDestroy()
        rootView?.let {
            it.removeOnApplyWindowInsetsListener()
        }
        jsBridgeHandler?.destroy()
        cdWebView?.destroy()
        AppBizDataManager.scheduleGc()
    }

    companion object {
        /**
         * These codes tell the picker result apart from the permission result in the callbacks
         * above.
         */
        private const val REQUEST_CODE_CHOOSE_PICTURE = 12
        private const val REQUEST_CODE_PHOTO_ALBUM = 2
        /**
         * Returns silently on a null context or an empty URL; no needResult flag is set, so finish
         * returns no result.
         */
        fun start(context: Context?, url: String?, sendId: String = "") {
            if (context == null || url.isNullOrEmpty()) {
                return
            }
            val intent = Intent(context, CDWebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("sendId", sendId)
            context.startActivity(intent)
        }

        fun startForResult(
            activity: Activity?,
            url: String?,
            requestCode: Int,
            sendId: String = ""
        ) {
            // Same guards as start, but sets needResult so finish replies with RESULT_OK and
            // default recharge extras.
            if (activity == null || url.isNullOrEmpty()) {
                return
            }
            val intent = Intent(activity, CDWebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("needResult", true)
            intent.putExtra("sendId", sendId)
            activity.startActivityForResult(intent, requestCode)
        }

        fun startForRechargeResult(
            activity: Activity?,
            url: String?,
            requestCode: Int,
            rechargeTarget: Int,
            rechargeExtParam: String?,
            sendId: String = ""
        ) {
            // Carries the recharge values that finish hands back unchanged through the result
            // intent.
            if (activity == null || url.isNullOrEmpty()) {
                return
            }
            val intent = Intent(activity, CDWebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("needResult", true)
            intent.putExtra("rechargeTarget", rechargeTarget)
            intent.putExtra("rechargeExtParam", rechargeExtParam)
            intent.putExtra("sendId", sendId)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * True from the moment an SSL dialog is created until it is dismissed.
     */
    private var sslDialogShown = false

    /**
     * Set only by the dialog's continue button and reset whenever a new dialog opens.
     */
    private var sslProceedAccepted = false

    override fun onPause() {
        super.onPause()
        isResumed = false
        // Tells the view it is hidden; onResume sends the opposite.
        cdWebView?.notifyVisible(false)
    }

    /**
     * Lets onPageFinished report visibility only while the activity is resumed.
     */
    private var isResumed = false
    override fun onResume() {
        super.onResume()
        isResumed = true
        cdWebView?.notifyVisible(true)
    }


    private var loadFailed = false

    @SuppressLint("ClickableViewAccessibility")
    private fun updateLoadingState() {
        try {
            if (loadFailed) {
                loadingProgressBar.visibility = View.GONE
                loadingErrorView.visibility = View.VISIBLE
                loadingStatusTextView.setText(R.string.web_view_error_text)
            } else {
                cdWebView.visibility = View.VISIBLE
                loadingContainer.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
