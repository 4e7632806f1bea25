/*
 * Turns each call from the page into a typed call on a subclass by reading the fields of that
 * method out of the JSON object and passing them to its abstract handler. A subclass has to
 * implement every handler, while onReceiveJsBridgeRequest is optional and answers nothing unless
 * overridden. Absent fields reach the handlers as defaults rather than failing, so a handler must
 * treat an empty string, zero or false as "not sent". Of the named methods, only
 * nativeTitleBarVisible produces an answer.
 */
package com.tormelin.component.webviewcache

import org.json.JSONObject

/**
 * Handles what a page asks of the app through the JS bridge: each method name with its JSON
 * parameters goes to its handler; any other name goes to [onReceiveJsBridgeRequest]. The answer
 * (a map, or null for none) goes back to the page.
 */
abstract class CDWebViewJsBridgeListener {

    /**
     * The when is used as a statement, so handlers returning Unit fall through to the shared null
     * at the end, and only two arms return a value.
     */
    fun dispatch(method: String, json: JSONObject): Map<String, Any>? {
        // The opt getters never throw on an absent key: a missing string gives "", a missing int
        // gives 0 and a missing boolean gives false, except where a default is passed, as with
        // chapterIndex -1 and visible true. A missing or non-object "params" reaches
        // firebaseDataReport as an empty map.
        when (method) {
            "firebaseDataReport" -> firebaseDataReport(json.optString("eventName"), json.optJSONObject("params").toMap())
            "ndAction" -> ndAction(json, json.optString("action"))
            "pay" -> pay(json, json.optString("productId"), json.optString("productName"), json.optString("price"),
                json.optString("currency"), json.optString("payType"))
            "paySubs" -> paySubs(json, json.optString("productId"), json.optString("productName"), json.optString("price"),
                json.optString("currency"), json.optString("subsPeriod"), json.optString("subsUnit"), json.optString("payType"))
            "closePage" -> closePage()
            "showBookList" -> showBookList(json, json.optString("listId"), json.optString("title"), json.optString("subtitle"),
                json.optString("category"), json.optBoolean("isRanking"))
            "showBookDetail" -> showBookDetail(json, json.optString("bookId"))
            "openWebView" -> openWebView(json, json.optString("url"))
            "readBook" -> readBook(json, json.optString("bookId"), json.optInt("chapterIndex", -1), json.optInt("pageIndex"))
            "showBookshelf" -> showBookshelf()
            "showBookstore" -> showBookstore()
            "showVipMembership" -> showVipMembership()
            "showVipTask" -> showVipTask()
            "showRechargeCoin" -> showRechargeCoin()
            "showRechargeVipsCard" -> showRechargeVipsCard()
            "showRechargeSignCard" -> showRechargeSignCard()
            "showVipPayView" -> showVipPayView(json, json.optInt("type"))
            "showPointsCenter" -> showPointsCenter()
            "disableNativePullToRefresh" -> disableNativePullToRefresh()
            "enableNativePullToRefresh" -> enableNativePullToRefresh()
            "nativeTitleBarVisible" -> return mapOf("result" to nativeTitleBarVisible(json.optBoolean("visible", true)))
            else -> return onReceiveJsBridgeRequest(method, json)
        }
        // Every handled method other than nativeTitleBarVisible ends here, so the page gets no
        // answer for it.
        return null
    }

    /**
     * Copies the top-level keys with their raw values, so nested objects and arrays stay
     * JSONObject and JSONArray values. A null receiver yields an empty map instead of throwing.
     */
    private fun JSONObject?.toMap(): Map<String, Any> =
        this?.keys()?.asSequence()?.associateWith { get(it) } ?: emptyMap()

    /** A method this class has no handler of; answers the page, or null. */
    open fun onReceiveJsBridgeRequest(method: String, json: JSONObject): java.util.HashMap<String, Any>? = null

    abstract fun firebaseDataReport(eventName: String, params: Map<String, Any>)
    abstract fun ndAction(json: JSONObject, action: String)
    abstract fun pay(json: JSONObject, productId: String, productName: String, price: String, currency: String, payType: String)
    abstract fun paySubs(json: JSONObject, productId: String, productName: String, price: String, currency: String, subsPeriod: String, subsUnit: String, payType: String)
    abstract fun closePage()
    abstract fun showBookList(json: JSONObject, listId: String, title: String, subtitle: String, category: String, isRanking: Boolean)
    abstract fun showBookDetail(json: JSONObject, bookId: String)
    abstract fun openWebView(json: JSONObject, url: String)
    /**
     * chapterIndex is -1 when the page sent none, so it differs from chapter 0, while a missing
     * pageIndex arrives as 0.
     */
    abstract fun readBook(json: JSONObject, bookId: String, chapterIndex: Int, pageIndex: Int)
    abstract fun showBookshelf()
    abstract fun showBookstore()
    abstract fun showVipMembership()
    abstract fun showVipTask()
    abstract fun showRechargeCoin()
    abstract fun showRechargeVipsCard()
    abstract fun showRechargeSignCard()
    abstract fun showVipPayView(json: JSONObject, type: Int)
    abstract fun showPointsCenter()
    abstract fun disableNativePullToRefresh()
    abstract fun enableNativePullToRefresh()
    /**
     * The returned value goes back to the page as {"result": value}.
     */
    abstract fun nativeTitleBarVisible(visible: Boolean): Boolean
}
