/*
 * Reports how long selected API requests took to load, once for each armed flag. Code outside this
 * object must set a pending flag, or add a channel id to pendingChannelIds, before a report can
 * fire; this object only clears them. reportPageLoad matches the request URL against trackedPaths,
 * consumes the matching flag or id, and picks an event id. Only when an event id is chosen is the
 * elapsed time sent through SensorsDataHelper. All state lives in this singleton's mutable fields,
 * which every caller shares.
 */
package app.tracking.pageload

import android.net.Uri
import com.tormelin.ereader.core.business.SensorsDataHelper

object PageLoadReporter {

    // ── 待上报标记 ─────────────────────────────────────────────
    var langListPending: Boolean = false
    var bookshelfPending: Boolean = false
    var bookDetailPending: Boolean = false
    var commentListPending: Boolean = false
    var chapterListPending: Boolean = false
    var bulkBuyPending: Boolean = false
    var categoryPending: Boolean = false

    /**
     * Rank responses report under the same event id as category and channel detail responses, and
     * differ only in the channelid they send.
     */
    var rankPending: Boolean = false

    var bookListPending: Boolean = false
    var loginPending: Boolean = false
    var coinListPending: Boolean = false
    var chargeBonusPending: Boolean = false
    var chapterPurchasePending: Boolean = false
    var hotListPending: Boolean = false
    var doSearchPending: Boolean = false

    // 动态渠道集合（getChannelDetails 可有多个）
    val pendingChannelIds: MutableSet<String> = mutableSetOf()

    /**
     * Order matters because firstOrNull takes the first entry the URL contains; contains is
     * case-sensitive, so the bookStore and bookstore paths never match each other.
     */
    private val trackedPaths = listOf(
        "c3/v1/bookshelf/index",
        "c3/v1/config/getLangList",
        "c3/v1/bookStore/bookDetail",
        "c3/v1/comment/bookCommentList",
        "c3/v1/book/chapterList",
        "c3/v1/book/getNewBulkBuyInfo",
        "c3/v1/bookstore/category",
        "c3/v1/bookstore/rank",
        "c3/v1/book/list",
        "c3/v1/user/loginOrRegister",
        "c3/v1/pay/getNewCoinList",
        "c3/v1/pay/getChargeBonus",
        "c3/v1/user/getChapterPurchaseHistory",
        "c3/v1/search/getHotList",
        "c3/v1/search/doSearch",
        "c3/v1/bookStore/getChannelDetails",
    )

    fun reportPageLoad(url: String, startMs: Long) {
        // A URL that contains no tracked path returns here, before any flag is touched.
        val matchedPath = trackedPaths.firstOrNull { url.contains(it) } ?: return
        // Zero means nothing to report; each branch sets a non-zero id only after it has consumed
        // its flag or channel id.
        var eventId = 0L
        val ext = hashMapOf<String, Any>()

        when (matchedPath) {
            "c3/v1/config/getLangList"              -> if (langListPending)    { langListPending    = false; eventId = 20000011 }
            "c3/v1/bookshelf/index"       -> if (bookshelfPending)   { bookshelfPending   = false; eventId = 20000010 }
            "c3/v1/bookStore/bookDetail"            -> if (bookDetailPending)  { bookDetailPending  = false; eventId = 60000000 }
            "c3/v1/comment/bookCommentList"         -> if (commentListPending) { commentListPending = false; eventId = 60000010 }
            "c3/v1/book/chapterList"                -> if (chapterListPending) { chapterListPending = false; eventId = 60000013 }
            "c3/v1/book/getNewBulkBuyInfo"          -> if (bulkBuyPending)     { bulkBuyPending     = false; eventId = 60000015 }
            "c3/v1/bookstore/category" -> {
                // A missing or unparsable tmpChannelId yields an empty string, so no event fires
                // and categoryPending stays set for a later call.
                val cid = try { Uri.parse(url).getQueryParameter("tmpChannelId") ?: "" } catch (e: Exception) { "" }
                if (cid.isNotBlank() && categoryPending) { categoryPending = false; ext["channelid"] = cid; eventId = 30030002 }
            }
            /**
             * 排行榜
             */
            "c3/v1/bookstore/rank"        -> {
                val cid = try { Uri.parse(url).getQueryParameter("tmpChannelId") ?: "" } catch (e: Exception) { "" }
                // Example: for ".../c3/v1/bookstore/rank?tmpChannelId=7" with rankPending true,
                // the flag is cleared, ext gets channelid 7 and eventId becomes 30030002.
                if (cid.isNotBlank() && rankPending) { rankPending = false; ext["channelid"] = cid; eventId = 30030002 }
            }
            "c3/v1/book/list"                       -> if (bookListPending)        { bookListPending        = false; eventId = 30000014 }
            "c3/v1/user/loginOrRegister"            -> if (loginPending)           { loginPending           = false; eventId = 40000010 }
            "c3/v1/pay/getNewCoinList"              -> if (coinListPending)        { coinListPending        = false; eventId = 40000011 }
            "c3/v1/pay/getChargeBonus"              -> if (chargeBonusPending)     { chargeBonusPending     = false; eventId = 40000012 }
            "c3/v1/user/getChapterPurchaseHistory"  -> if (chapterPurchasePending) { chapterPurchasePending = false; eventId = 40000013 }
            "c3/v1/search/getHotList"               -> if (hotListPending)         { hotListPending         = false; eventId = 30000021 }
            "c3/v1/search/doSearch"                 -> if (doSearchPending)        { doSearchPending        = false; eventId = 30000022 }
            "c3/v1/bookStore/getChannelDetails"     -> {
                val cid = try { Uri.parse(url).getQueryParameter("tmpChannelId") ?: "" } catch (e: Exception) { "" }
                // Each channel id fires once: removing it means a later response for the same id
                // is ignored until the id is added again.
                if (cid.isNotBlank() && cid in pendingChannelIds) { pendingChannelIds.remove(cid); ext["channelid"] = cid; eventId = 30030002 }
            }
        }

        // If the matched path's flag was already false, eventId is still zero and nothing is sent.
        if (eventId > 0L) {
            // Duration is the wall-clock milliseconds since the caller-supplied startMs; ext stays
            // empty except in the three channel branches.
            val duration = System.currentTimeMillis() - startMs
            SensorsDataHelper.reportPageDataLoadTiming(eventId, duration, ext)
        }
    }
}
