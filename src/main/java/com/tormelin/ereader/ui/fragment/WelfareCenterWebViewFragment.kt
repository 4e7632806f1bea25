/*
 * Shows the welfare center web page in a CDWebView inside a pull-to-refresh layout and connects
 * the page to the app. doOnViewCreated builds the URL, wires the WebView clients and a
 * CDBizJsBridgeHandler whose host lets the page toggle refresh, status bar style and ads, then
 * registers bus events and starts the first load. The page stays hidden behind a loading container
 * until onPageFinished calls showLoadError, which reveals either the page or an error state
 * depending on loadError. Resume and pause flip the resumed flag, which gates status bar updates
 * and visibility notices to the page, and bus events push results back into the page as JavaScript
 * calls.
 */
package com.tormelin.ereader.ui.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.tormelin.app.ereader.R
import com.tormelin.component.webviewcache.CDWebView
import com.tormelin.component.widgets.swiperefresh.SwipeRefreshLayout
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.util.AdMobAdsUtils
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.web.CDBizJsBridgeHandler
import com.google.android.gms.ads.MobileAds
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop

/**
 * Implements BackPressHandler so back presses go to the page's history before the host handles
 * them.
 */
class WelfareCenterWebViewFragment : BaseBusFragment(), BackPressHandler {


    companion object {
        fun newInstance(): WelfareCenterWebViewFragment {
            return WelfareCenterWebViewFragment()
        }
    }


    /**
     * Set by onReceivedError and cleared before each deliberate reload; showLoadError reads it
     * after a load finishes to choose between the page and the error view.
     */
    private var loadError = false
    /**
     * True between onResume and onPause; checked before telling the page it is visible or
     * restyling the status bar from a bridge call.
     */
    private var resumed = false
    /**
     * While a certificate dialog is open, further SSL errors are cancelled at once instead of
     * stacking dialogs; the dismiss listener clears it.
     */
    private var sslDialogShowing = false
    /**
     * Together with sslAcceptedHost, lets a later SSL error proceed without a dialog; both must
     * match, and a null error host never matches.
     */
    private var sslErrorAccepted = false
    private var sslAcceptedHost: String? = null
    /**
     * Last ad type requested by the page through preloadAd; -1 until the first request.
     */
    private var adPosition = -1
    /**
     * Welfare center address with web params added, or an empty string if addWebParams returns
     * null; rebuilt on view creation and when the user changes.
     */
    private var url = ""

    /**
     * True means the page has no title bar, so the status bar is transparent; false gives a white
     * status bar. Kept across recreation through onSaveInstanceState.
     */
    private var transparentStatusBar = true

    private var jsBridgeHandler: CDBizJsBridgeHandler? = null

    class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
        }
    }

    private val chromeClient = ProgressChromeClient()

    private val webViewClient = object : WebViewClient() {
        // Every finished load, failed or not, ends here: refreshing stops, the page or error view
        // is revealed, and if the fragment is resumed the page is told it is visible.
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            showLoadError()
            if (resumed) {
                requireView().findViewById<CDWebView>(R.id.cdWebView).notifyVisible(true)
            }
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            // Only marks the failure; the UI switches when onPageFinished later runs
            // showLoadError. The report carries both the failing URL and the fragment's URL, which
            // differ when the error comes from another address.
            loadError = true
            val params = HashMap<String, Any>()
            params.put("bizUrl", this@WelfareCenterWebViewFragment.url)
            SensorsDataHelper.reportAppClientBiz(
                "WebViewError",
                "errorCode: " + errorCode + "\n" + "description: " + description + "\n" + "failingUrl: " + failingUrl + "\n" + "mUrl: " + this@WelfareCenterWebViewFragment.url,
                "",
                "",
                "",
                params
            )
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // The user is asked each time a certificate error occurs
            val errorHost = error?.url?.let { Uri.parse(it).host }
            // Order of checks: an accepted host with a matching error host proceeds silently;
            // otherwise an open dialog means this error is cancelled; otherwise a new dialog asks.
            // For example, two errors in a row with no accepted host give one dialog and one
            // immediate cancel.
            if (sslErrorAccepted && errorHost != null && errorHost == sslAcceptedHost) {
                handler?.proceed()
            } else if (sslDialogShowing) {
                handler?.cancel()
            } else {
                sslDialogShowing = true
                // The handler waits on the dialog callbacks: continue proceeds, while the cancel
                // button, back key or cancelling the dialog abort, and any dismissal clears
                // sslDialogShowing.
                val builder = AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
                builder.setMessage(R.string.web_view_ssl_error)
                builder.setPositiveButton(R.string.continue_text,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            handler?.proceed()

                            SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                        }
                    })
                builder.setNegativeButton(R.string.cancel,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            handler?.cancel()

                            SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                        }
                    })
                builder.setOnKeyListener(object : DialogInterface.OnKeyListener {
                    override fun onKey(
                        dialog: DialogInterface?,
                        keyCode: Int,
                        event: KeyEvent
                    ): Boolean {
                        // Acting only on ACTION_UP handles one back press once; returning true
                        // consumes the key so the dialog's own back handling does not also run.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            handler?.cancel()
                            dialog?.dismiss()
                            return true
                        }
                        return false
                    }
                })
                builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface?) {
                        handler?.cancel()
                    }
                })
                builder.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        sslDialogShowing = false
                    }
                })
                builder.create().show()
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }

        // Loads each navigation in this same view and returns true, since the load has already
        // been started here.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            JSHookAop.loadUrl(view, url)
            return true
        }
    }

    /**
     * Observers use the fragment as lifecycle owner, so delivery follows its lifecycle and they
     * are removed when it is destroyed.
     */
    private fun registerLiveEvents() {
        LiveEventBus.get<Unit>("watchRewardAdReportSuccess").observe(this) {
            requireView().findViewById<CDWebView>(R.id.cdWebView).notifyUpdatePageAd()
        }
        LiveEventBus.get<Boolean>("webViewSavedToAlbumResult").observe(this) {
            // The page receives 1 when the image was saved and 0 when it was not.
            if (it) {
                requireView().findViewById<CDWebView>(R.id.cdWebView).runJavaScript("savedphotosalbum", 1)
            } else {
                requireView().findViewById<CDWebView>(R.id.cdWebView).runJavaScript("savedphotosalbum", 0)
            }
        }
        LiveEventBus.get<Unit>("userChanged").observe(this) {
            // Clears the error state and rebuilds the URL through addWebParams before reloading.
            loadError = false
            url = AppBizUtils.addWebParams(AppBizUtils.getWelfareCenterUrl2()) ?: ""
            requireView().findViewById<CDWebView>(R.id.cdWebView).loadUrl(url)
            JSHookAop.loadUrl(requireView().findViewById<CDWebView>(R.id.cdWebView), url)
        }

        // Recharge outcomes map to two values for rechargeCallback: success sends 1, while failed
        // and cancelled both send 0. These use view?. so an event arriving without a view is
        // dropped.
        LiveEventBus.get<LocalRechargeResult>("rechargeSuccess").observe(this) {
            view?.findViewById<CDWebView>(R.id.cdWebView)?.runJavaScript("rechargeCallback", 1)
        }

        LiveEventBus.get<LocalRechargeResult>("rechargeFailed").observe(this) {
            view?.findViewById<CDWebView>(R.id.cdWebView)?.runJavaScript("rechargeCallback", 0)
        }

        LiveEventBus.get<LocalRechargeResult>("rechargeCancel").observe(this) {
            view?.findViewById<CDWebView>(R.id.cdWebView)?.runJavaScript("rechargeCallback", 0)
        }
    }


    /**
     * requireView throws when the fragment has no view; the catch swallows that, so such a resume
     * only sets the flag.
     */
    private fun onVisible() {
        resumed = true
        try {
            updateStatusBar()

            requireView().findViewById<CDWebView>(R.id.cdWebView).notifyVisible(true)
        } catch (e: Exception) {
        }
    }

    /**
     * With no view, pausing only clears the flag.
     */
    private fun onHidden() {
        resumed = false
        view?.findViewById<CDWebView>(R.id.cdWebView)?.notifyVisible(false)
    }

    /**
     * Status bar text is always dark; only the background follows transparentStatusBar.
     */
    private fun updateStatusBar() {
        mSystemBar.setStatusBarTextColorDark(true)
        if (transparentStatusBar) {
            mSystemBar.setStatusBarColor(Color.TRANSPARENT)
        } else {
            mSystemBar.setStatusBarColor(Color.WHITE)
        }
    }


    /**
     * Handles success too: when loadError is false it shows the WebView and hides the whole
     * loading container; when true it leaves the WebView as it was and swaps the spinner for the
     * error image and text. Exceptions, such as a missing view, are printed and ignored.
     */
    private fun showLoadError() {
        try {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
            if (loadError) {
                requireView().findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.loadingErrorView).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.loadingStatusTextView).apply {
                    setText(R.string.web_view_error_text)
                }
            } else {
                requireView().findViewById<CDWebView>(R.id.cdWebView).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.loadingContainer).visibility = View.GONE
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // The restored value defaults to false when the key is absent, unlike the field's initial
        // true.
        if (savedInstanceState != null) {
            transparentStatusBar = savedInstanceState.getBoolean("transparentStatusBar", false)
        }
        url = AppBizUtils.addWebParams(AppBizUtils.getWelfareCenterUrl2()) ?: ""


        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            setRefreshing(false)
            // Clears loadError and reloads the stored URL; the spinner stops when onPageFinished
            // calls showLoadError.
            setOnRefreshListener {
                loadError = false
                requireView().findViewById<CDWebView>(R.id.cdWebView).apply {
                    loadUrl(this@WelfareCenterWebViewFragment.url)
                    JSHookAop.loadUrl(this, this@WelfareCenterWebViewFragment.url)
                }
            }

        }

        val jsBridgeListener: CDBizJsBridgeHandler.JsBridgeHost = object : CDBizJsBridgeHandler.JsBridgeHost {
            override fun close() {

            }

            override fun setPullToRefreshEnabled(enabled: Boolean) {
                this@WelfareCenterWebViewFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.apply {
                    setEnabled(enabled)
                }
            }

            // The page reports whether it shows a title bar, and the status bar becomes
            // transparent when it does not. The change applies now only if resumed; otherwise
            // onResume applies it through onVisible.
            override fun setTitleBarVisible(visible: Boolean): Boolean {
                transparentStatusBar = !visible
                if (resumed) {
                    updateStatusBar()
                }
                return true
            }

            // Stores the type in adPosition, then skips the preload when the fragment has no
            // context.
            override fun preloadAd(adType: Int) {
                adPosition = adType
                context?.let { 
                    AdMobAdsUtils.preloadAd(it, adPosition)
                }
            }

            override fun unloadAd(adType: String?) {
                AdMobAdsUtils.unloadAd(adType)
            }
        }
        jsBridgeHandler = CDBizJsBridgeHandler(
            activity,
            requireView().findViewById(R.id.cdWebView),
            jsBridgeListener
        )
        requireView().findViewById<CDWebView>(R.id.cdWebView).apply {
            // Hidden until a load finishes and showLoadError reveals it.
            visibility = View.INVISIBLE
            setCdJsBridgeListener(jsBridgeHandler)
            setWebViewClient(this@WelfareCenterWebViewFragment.webViewClient)
            setWebChromeClient(chromeClient)
            MobileAds.registerWebView(this)

            // The custom cache and its size are set only when the server config has a webViewCache
            // entry with enable true; otherwise neither setter is called.
            ServerConfigManager.getServerConfig().webViewCache?.let {
                if (it.enable) {
                    setEnableCustomCache(true)
                    setCacheSize(it.cacheSize)
                }
            }
        }
        registerLiveEvents()

        requireView().findViewById<CDWebView>(R.id.cdWebView).apply {
            loadUrl(this@WelfareCenterWebViewFragment.url)
            JSHookAop.loadUrl(this, this@WelfareCenterWebViewFragment.url)
        }
    }

    /**
     * Returns true when the page's history absorbed the back press, and false, including when
     * there is no view, so the host handles it.
     */
    override fun onBackPressed(): Boolean {
        view?.findViewById<CDWebView>(R.id.cdWebView)?.apply {
            if (canGoBack()) {
                goBack()
                return true
            }
        }
        return false
    }

    /**
     * Destroys the WebView and then the bridge handler that was built around it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<CDWebView>(R.id.cdWebView)?.destroy()
        jsBridgeHandler?.destroy()
    }

    override fun getLayoutResId() = R.layout.fragment_welfare_center_webview


    /**
     * onPause and onResume drive onHidden and onVisible, so visibility notices to the page follow
     * the fragment lifecycle.
     */
    override fun onPause() {
        super.onPause()
        onHidden()
    }

    override fun onResume() {
        super.onResume()
        onVisible()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("transparentStatusBar", transparentStatusBar)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

}
