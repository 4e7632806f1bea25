package com.tormelin.component.webviewcache

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.FutureTask

/**
 * The app's web view: scripts on, pages call the app through the JS bridge object "CDJsBridge"
 * (invoke(method, json) returns the answer as JSON), the app calls page functions with
 * [runJavaScript]; with the custom cache on, pages of hosts not in the black list load from the
 * cache first.
 */
@SuppressLint("SetJavaScriptEnabled")
class CDWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    companion object {
        const val JS_BRIDGE_NAME = "CDJsBridge"

        /** The address with the parameters added to its query (a null value is left out). */
        @JvmStatic
        fun parseHtmlUrl(url: String, params: Map<String, Any?>): String {
            val builder = Uri.parse(url).buildUpon()
            params.forEach { (key, value) -> if (value != null) builder.appendQueryParameter(key, value.toString()) }
            return builder.build().toString()
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var jsBridgeListener: CDWebViewJsBridgeListener? = null
    private var enableCustomCache = false
    private var cacheSize = 0L
    private var cacheBlackList: List<String> = emptyList()

    /** What the page's script calls: a bridge method with its parameters as a JSON object. */
    inner class JsBridge {
        /** Runs the method on the main thread and answers with its result as JSON. */
        @JavascriptInterface
        fun invoke(method: String?, json: String?): String {
            val listener = jsBridgeListener ?: return "{}"
            val params = try { JSONObject(json ?: "{}") } catch (e: Exception) { JSONObject() }
            val task = FutureTask { listener.dispatch(method ?: "", params) }
            if (Looper.myLooper() == Looper.getMainLooper()) task.run() else mainHandler.post(task)
            return JSONObject(task.get() ?: emptyMap<String, Any>()).toString()
        }
    }

    val jsBridge = JsBridge()

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        addJavascriptInterface(jsBridge, JS_BRIDGE_NAME)
    }

    fun setCdJsBridgeListener(listener: CDWebViewJsBridgeListener?) {
        jsBridgeListener = listener
    }

    fun setEnableCustomCache(enable: Boolean) {
        enableCustomCache = enable
    }

    /** The size the server gives the page cache (bytes); the web view keeps to its own limit. */
    fun setCacheSize(size: Long) {
        cacheSize = size
    }

    fun setCacheBlackList(blackList: List<String>?) {
        cacheBlackList = blackList ?: emptyList()
    }

    override fun loadUrl(url: String) {
        val host = Uri.parse(url).host ?: ""
        settings.cacheMode = if (enableCustomCache && cacheBlackList.none { host.endsWith(it) }) {
            WebSettings.LOAD_CACHE_ELSE_NETWORK
        } else {
            WebSettings.LOAD_DEFAULT
        }
        super.loadUrl(url)
    }

    /** Calls the page's function with the arguments (written as JSON values). */
    fun runJavaScript(functionName: String, vararg args: Any?) {
        val argList = args.joinToString(",") { JSONArray().put(it).toString().removePrefix("[").removeSuffix("]") }
        evaluateJavascript("javascript:$functionName($argList)", null)
    }

    /** Tells the page whether it is on screen. */
    fun notifyVisible(visible: Boolean) = runJavaScript("onPageVisible", if (visible) 1 else 0)

    /** Tells the page that a rewarded ad was watched, so it refreshes its ad offers. */
    fun notifyUpdatePageAd() = runJavaScript("onUpdatePageAd")
}
