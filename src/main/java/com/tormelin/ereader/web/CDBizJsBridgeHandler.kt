/*
 * Turns requests from web page script, delivered through the CDWebView bridge, into native
 * actions: opening screens, starting payments, reporting events, loading ads and changing the
 * page's chrome. Requests named by a string arrive in onReceiveJsBridgeRequest and are routed by
 * dispatchRequest; the other actions arrive as overridden listener callbacks. Screen launches use
 * the held activity, while page-level changes go through the JsBridgeHost supplied by the owner.
 * readBook reads the database on the IO scope, then switches to Main to open the reader. destroy
 * clears all four shared references, so a handler called afterwards works with nulls.
 */
package com.tormelin.ereader.web

import androidx.fragment.app.FragmentActivity
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.webviewcache.CDWebView
import com.tormelin.component.webviewcache.CDWebViewJsBridgeListener
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.login.facebook.FacebookLoginManager
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.pay.CoinShopActivity
import com.tormelin.ereader.pay.CoinShopBActivity
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.VipTaskActivity
import com.tormelin.ereader.ui.activity.VipsMembershipActivity
import com.tormelin.ereader.ui.fragment.VipsBuyDialogFragment
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class CDBizJsBridgeHandler(activity: FragmentActivity?,
                           webView: CDWebView?,
                           host: JsBridgeHost?
) : CDWebViewJsBridgeListener() {
    /**
     * The constructor values are kept in vars so that destroy can drop them and the handler stops
     * holding the activity, web view and host.
     */
    private var activity : FragmentActivity? = activity
    private var webView: CDWebView? = webView
    private var host : JsBridgeHost? = host
    /**
     * IO-bound scope used only by readBook, and cancelled in destroy.
     */
    private var scope: CoroutineScope? = CoroutineUtil.ioCoroutineScope("CDBizJsBridgeHandlerCoroutineIO")

    /**
     * Cancelling before the fields are nulled stops a readBook lookup that is still running, so it
     * won't go on to start the reader; after this, launch on the null scope is skipped.
     */
    fun destroy() {
        scope?.cancel()
        scope = null
        activity = null
        webView = null
        host = null
    }

    override fun onReceiveJsBridgeRequest(method : String, json : JSONObject): java.util.HashMap<String, Any>? {
        return dispatchRequest(method, json)
    }

    /**
     * Method names not listed here are ignored, and every branch returns null, so the bridge never
     * gets a result map from these requests.
     */
    private fun dispatchRequest(method : String, json : JSONObject): HashMap<String, Any>? {
        when(method) {
            "facebookAuthorize" -> authorizeFacebook(json)
            "ad_unloadById" -> unloadAdById(json)
            "ad_preloadBySceneId" -> preloadAdBySceneId(json)
        }

        return null
    }

    private fun authorizeFacebook(json: JSONObject) : Unit? {
        // The listener captures this snapshot, so it still holds a non-null activity if destroy
        // clears the field before login finishes.
        val activityCopy = activity
        if (activityCopy != null) {
            FacebookLoginManager.authorize(activityCopy,object : FacebookLoginManager.OnFacebookLoginListener {
                override fun onSuccess(token: String?, userId: String) {
                    // No answer reaches the page when the token or user id is blank, the handler
                    // was destroyed (web view null), or the activity is finishing, destroyed or
                    // being recreated.
                    if (token.isNullOrBlank() || userId.isBlank() || webView == null || activityCopy.isFinishing || activityCopy.isDestroyed || activityCopy.isChangingConfigurations) {
                        return
                    }
                    // The page names its own callback in "jsfunctionname", and runJavaScript calls
                    // it with the token and user id as its arguments.
                    val callback = json?.optString("jsfunctionname")
                    if (!callback.isNullOrBlank()) {
                        webView?.runJavaScript(callback,token,userId)
                    }
                }
                override fun onFailed() {

                }
            })
        }
        return null
    }

    private fun unloadAdById(json : JSONObject) : Unit? {
        // optString returns an empty string when the key is absent, so the blank check covers both
        // a missing and an empty id.
        val adId = json?.optString("adId")
        if (adId.isNullOrBlank()) return null
        host?.unloadAd(adId)
        return null
    }

    private fun preloadAdBySceneId(json : JSONObject) : Unit? {
        try {
            // optInt yields 0 when the key is missing or not numeric, so 0 is read as "no scene"
            // and nothing is preloaded.
            val sceneId = json?.optInt("sceneId")
            if (sceneId == null || sceneId == 0) return null
            host?.preloadAd(sceneId)
        } catch (_ : Throwable) {
        }
        return null
    }

    /**
     * A blank event name is dropped. Each value is turned into a string with toString, and an
     * entry whose conversion throws is skipped, so one bad value doesn't lose the whole event.
     */
    override fun firebaseDataReport(eventName: String, params: Map<String, Any>) {
        if (eventName.isBlank()) {
            return
        }
        val mapNew: MutableMap<String, String> = java.util.HashMap()
        for ((key, `object`) in params) {
            try {
                mapNew[key] = `object`.toString()
            } catch (_: Exception) {

            }
        }
        ReportManager.reportEvent(eventName, mapNew, 2)
    }

    /**
     * Only the action string is used; the JSON is ignored, and fixed extra params mark the request
     * as coming from h5.
     */
    override fun ndAction(json: JSONObject, action: String) {
        activity?.let { act ->
            act?.let {
                NdActionUtil.handleAction(
                    it,
                    action,
                    LocalNdActionExtraParams(from = "h5", watchRewardAdFrom = "H5RewardAd"))
            }
        }
    }

    override fun pay(
        json: JSONObject,
        productId: String,
        productName: String,
        price: String,
        currency: String,
        payType: String
    ) {
        // A blank product id opens the recharge screen instead of buying a product.
        if (productId.isBlank()) {
            PayBizManager.startRecharge(activity)
        } else {
            PayBizManager.pay(
                activity,
                PayRequestItem(0, productId, productName, price, "", "0", currency, payType)
            )
        }
    }

    override fun paySubs(
        json: JSONObject,
        productId: String,
        productName: String,
        price: String,
        currency: String,
        subsPeriod: String,
        subsUnit: String,
        payType: String
    ) {
        // Same path as pay, but the request carries the subscription period and unit and has
        // subscription set to true.
        PayBizManager.pay(
            activity,
            PayRequestItem(0, productId, productName, price, currency, subsPeriod, subsUnit, payType, subscription = true)
        )
    }

    override fun closePage() {
        host?.close()
    }

    override fun showBookList(
        json: JSONObject,
        listId: String,
        title: String,
        subtitle: String,
        category: String,
        isRanking: Boolean
    ) {
        BookListActivity.start(activity, title, listId, category, "0", isRanking)
    }

    override fun showBookDetail(json: JSONObject, bookId: String) {
        BookDetailActivity.startWithBook(activity, bookId)
    }

    override fun openWebView(json: JSONObject, url: String) {
        CDWebViewActivity.start(activity, url)
    }

    /**
     * The position is chosen in this order: an explicit chapter index of 0 or more, then the saved
     * record, then the start. For example, chapterIndex -1 with a record at chapter 3, page 2
     * opens 3/2, while chapterIndex 0 opens chapter 0 at the given page and ignores the record.
     * The record is read from the database in every case.
     */
    override fun readBook(json: JSONObject, bookId: String, chapterIndex: Int, pageIndex: Int) {
        scope?.launch {
            var readData : ReadIntentionData?
            val record = ReadBookDataManager.getReadRecordFromDB(bookId)
            if (chapterIndex > -1) {
                readData = ReadIntentionData(bookId, "", chapterIndex, pageIndex)
            } else if (record != null) {
                readData = ReadIntentionData(bookId, record.chapterId, record.chapterIndex, record.chapterPageIndex)
            } else {
                readData = ReadIntentionData(bookId, "", 0, 0)
            }
            // The activity is started on the main thread; the string passed last is a description
            // built from the request values.
            withContext(Dispatchers.Main) {
                ReadBookActivity.start(activity,
                    readData,
                    "WebView",
                    "从WebView中请求打开书，bookId: $bookId , chapterIndex: $chapterIndex , pageIndex: $pageIndex")
            }
        }
    }

    /**
     * If the page is not hosted in MainActivity, the current activity is finished after the
     * bookshelf opens, so it doesn't stay in the back stack.
     */
    override fun showBookshelf() {
        val activityCopy = activity
        if (activityCopy != null) {
            MainActivity.startBookshelf(activityCopy)
            if (activityCopy !is MainActivity) {
                activityCopy.finish()
            }
        }
    }

    /**
     * Same as showBookshelf, but opens the bookstore tab.
     */
    override fun showBookstore() {
        val activityCopy = activity
        if (activityCopy != null) {
            MainActivity.startBookstore(activityCopy)
            if (activityCopy !is MainActivity) {
                activityCopy.finish()
            }
        }
    }

    override fun showVipMembership() {
        VipsMembershipActivity.start(activity)
    }

    override fun showVipTask() {
        VipTaskActivity.start(activity)
    }

    /**
     * The code passes 0 here for coins, 2 for the VIP card and 1 for the sign card.
     */
    override fun showRechargeCoin() {
        PayBizManager.startRecharge(activity, 0)
    }

    override fun showRechargeVipsCard() {
        PayBizManager.startRecharge(activity, 2)
    }

    override fun showRechargeSignCard() {
        PayBizManager.startRecharge(activity, 1)
    }

    /**
     * Nothing opens without a user. Coin-shop users get one of the two shop screens, and all other
     * users get the buy dialog for the requested type.
     */
    override fun showVipPayView(json: JSONObject, type: Int) {
        val user = UserManager.user
        if (user == null) {
            return
        } else if (user.isCoinShopUser()) {
            CoinShopActivity.start(activity)
            return
        } else if (user.isCoinShopBUser()) {
            CoinShopBActivity.start(activity)
            return
        }
        val activityCopy = activity
        if (activityCopy != null) {
            val fragment =
                VipsBuyDialogFragment.newInstance(type)
            fragment.show(activityCopy.supportFragmentManager, "vipsBuyDialogFragment")
        }
    }

    override fun showPointsCenter() {
        CDWebViewActivity.start(activity, AppBizUtils.getWelfareCenterUrl2())
    }

    override fun disableNativePullToRefresh() {
        host?.setPullToRefreshEnabled(false)
    }

    override fun enableNativePullToRefresh() {
        host?.setPullToRefreshEnabled(true)
    }

    /**
     * Returns false when the host is gone or no longer set.
     */
    override fun nativeTitleBarVisible(visible: Boolean): Boolean {
        return host?.setTitleBarVisible(visible)?:false
    }

    companion object

    /**
     * Implemented by the screen that hosts the web view, for changes the bridge can't make itself,
     * such as closing the page and showing the title bar.
     */
    interface JsBridgeHost {
        fun unloadAd(adId : String?)
        fun close()
        fun setTitleBarVisible(visible: Boolean): Boolean
        fun setPullToRefreshEnabled(enabled: Boolean)
        fun preloadAd(sceneId: Int)
    }

}
