package com.tormelin.ereader.util

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.biz.AppBizHandlerManager
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.DailyCoinsBundleBActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.VipTaskActivity
import com.tormelin.ereader.ui.activity.VipsMembershipActivity
import com.tormelin.ereader.web.CDWebViewActivity

/**
 * Action links, as the server sends them: `ndaction:<action>(<address>,<key>=<value>&...)`, whose
 * parameter values are URI-encoded (the address's own query parameters count too), or a plain web
 * address. The parameter TrackPosition is the report position of the link.
 *
 * Actions run here: tobookdetail (bookid), readonline (bookid, chapterindex, pageindex, sendid),
 * tobooklist (id, title, type, channel, isranking, sendid, schemeid, channelid), openurl (the
 * address) or a web address, tobookshelf, tobookstore, recharge (bookid), talktoxiaoan / readmsg
 * (the help chat), tovip, toviptask, todailycoinsbundle (bookid, sendid), watchrewardad (position; its
 * parameters go with the reward report, see ActivitiesManager.watchRewardAd).
 */
object NdActionUtil {
    private const val SCHEME = "ndaction:"

    /** The link's parts, or null when it is blank or neither an action link nor a web address. */
    fun parseActionLink(link: String?): ActionLink? {
        val text = link?.trim() ?: return null
        if (text.startsWith("http://", true) || text.startsWith("https://", true)) {
            return ActionLink(text, "", text, queryParams(text))
        }
        if (!text.startsWith(SCHEME, true)) return null
        val open = text.indexOf('(')
        val close = text.lastIndexOf(')')
        if (open >= 0 && close < open) return null
        val name = text.substring(SCHEME.length, if (open < 0) text.length else open).trim()
        if (name.isEmpty()) return null
        val args = if (open < 0) "" else text.substring(open + 1, close)
        val comma = args.indexOf(',')
        val url = (if (comma < 0) args else args.substring(0, comma)).trim()
        val params = queryParams(url)
        if (comma >= 0) putPairs(params, args.substring(comma + 1))
        return ActionLink(text, name, url, params)
    }

    private fun queryParams(url: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        val query = url.substringAfter('?', "").substringBefore('#')
        putPairs(params, query)
        return params
    }

    private fun putPairs(params: HashMap<String, String>, pairs: String) {
        for (pair in pairs.split('&')) {
            val key = pair.substringBefore('=').trim()
            if (key.isNotEmpty()) params[key] = Uri.decode(pair.substringAfter('=', "").trim())
        }
    }

    /** Whether the link opens a book (its detail page or the reader). */
    fun isBookDeepLink(link: String?): Boolean =
        parseActionLink(link)?.action?.lowercase() in setOf("tobookdetail", "readonline")

    /**
     * Runs the link's action from the activity and reports the click of its report position.
     * Returns the parsed link when an action ran, else null (unparsable link or unknown action).
     */
    fun openLink(
        activity: Activity?,
        link: String?,
        extraParams: LocalNdActionExtraParams = LocalNdActionExtraParams()
    ): ActionLink? {
        activity ?: return null
        val actionLink = parseActionLink(link) ?: return null
        val p = actionLink.params
        val fromBookstore = extraParams.bookstoreFlag
        when (actionLink.action.lowercase()) {
            "", "openurl" -> if (extraParams.activityRequestCode != -1) {
                CDWebViewActivity.startForResult(activity, actionLink.url, extraParams.activityRequestCode, p["sendid"] ?: "")
            } else {
                CDWebViewActivity.start(activity, actionLink.url, p["sendid"] ?: "")
            }
            "tobookdetail" -> BookDetailActivity.startWithBook(activity, p["bookid"] ?: "", fromBookstore = fromBookstore)
            "readonline" -> AppBizHandlerManager.openBook(
                activity as? FragmentActivity ?: return null,
                p["bookid"] ?: return null,
                extraParams.from == "deepLink",
                chapterIndex = p["chapterindex"]?.toIntOrNull() ?: -1,
                pageIndex = p["pageindex"]?.toIntOrNull() ?: 0,
                from = extraParams.from,
                fromExtParam = extraParams.fromExtParam,
                isChangeBook = extraParams.isChangeBook ?: false,
                sendId = p["sendid"] ?: "",
                bookstoreFlag = fromBookstore
            )
            "tobooklist" -> BookListActivity.start(
                activity, p["title"] ?: "", p["id"] ?: "", p["type"] ?: "", p["channel"] ?: "0",
                p["isranking"] == "1", p["sendid"] ?: "", p["schemeid"]?.toIntOrNull() ?: 0,
                p["channelid"]?.toIntOrNull() ?: 0, fromBookstore
            )
            "tobookshelf" -> MainActivity.startBookshelf(activity)
            "tobookstore" -> MainActivity.startBookstore(activity)
            "recharge" -> PayBizManager.startRecharge(
                activity, source = extraParams.from, bookId = p["bookid"] ?: extraParams.bookId,
                extra = extraParams.rechargeExtParam, rechargeType = extraParams.rechargeTarget
            )
            "talktoxiaoan", "readmsg" -> CDCustomService.showConversationView(activity)
            "tovip" -> VipsMembershipActivity.start(activity)
            "toviptask" -> VipTaskActivity.start(activity)
            "watchrewardad" -> ActivitiesManager.watchRewardAd(activity, p, extraParams)
            "todailycoinsbundle" -> DailyCoinsBundleBActivity.start(
                activity, extraParams.from, p["bookid"] ?: extraParams.bookId, p["sendid"] ?: "", extraParams.rechargeTarget
            )
            else -> return null
        }
        SensorsDataHelper.reportCDClick(actionLink.reportId)
        return actionLink
    }

    /** openLink, then the click report of the caller's own parameters (a JSON object). */
    fun performAction(
        activity: FragmentActivity?,
        link: String?,
        extraParams: LocalNdActionExtraParams,
        customParams: String
    ): ActionLink? = openLink(activity, link, extraParams)?.also { SensorsDataHelper.reportCDClick(customParams) }

    // The names callers use for the same two operations.
    fun parse(link: String?) = parseActionLink(link)
    fun parseAction(link: String?) = parseActionLink(link)
    fun parseLink(link: String?) = parseActionLink(link)
    fun fromNdAction(link: String?) = parseActionLink(link)
    fun getActionLink(link: String?) = parseActionLink(link)
    fun openAction(activity: Activity?, link: String?, extraParams: LocalNdActionExtraParams = LocalNdActionExtraParams()) = openLink(activity, link, extraParams)
    fun runAction(activity: Activity?, link: String?, extraParams: LocalNdActionExtraParams = LocalNdActionExtraParams()) = openLink(activity, link, extraParams)
    fun executeAction(activity: Activity?, link: String?, extraParams: LocalNdActionExtraParams = LocalNdActionExtraParams()) = openLink(activity, link, extraParams)
    fun execute(activity: Activity?, link: String?, extraParams: LocalNdActionExtraParams = LocalNdActionExtraParams()) = openLink(activity, link, extraParams)
    fun handleAction(activity: Activity?, link: String?, extraParams: LocalNdActionExtraParams = LocalNdActionExtraParams()) = openLink(activity, link, extraParams)
    fun handleNdAction(activity: Activity?, link: String?, extraParams: LocalNdActionExtraParams = LocalNdActionExtraParams()) = openLink(activity, link, extraParams)
    fun doAction(activity: Activity?, link: String?, extraParams: LocalNdActionExtraParams = LocalNdActionExtraParams()) = openLink(activity, link, extraParams)
    fun ActionUrl(activity: Activity?, link: String?, extraParams: LocalNdActionExtraParams = LocalNdActionExtraParams()) = openLink(activity, link, extraParams)
    fun executeNdAction(activity: Activity?, link: String?, extraParams: LocalNdActionExtraParams = LocalNdActionExtraParams()) = openLink(activity, link, extraParams)
    fun performNdAction(activity: Activity?, link: String?, extraParams: LocalNdActionExtraParams = LocalNdActionExtraParams()) = openLink(activity, link, extraParams)
    fun start(activity: Activity?, link: String?, extraParams: LocalNdActionExtraParams = LocalNdActionExtraParams()) = openLink(activity, link, extraParams)
}
