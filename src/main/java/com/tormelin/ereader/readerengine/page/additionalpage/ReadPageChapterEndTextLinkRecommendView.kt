/*
 * Shows an end-of-chapter recommendation line whose title and button text come from the chapter's
 * push page. setData stores the book id and the recommendation, then makes the whole root layout
 * clickable. A tap reports a click to SensorsDataHelper and posts the recommendation's ndAction on
 * a LiveEventBus channel, and then the line is restyled. reportExposure builds the same report map
 * for an exposure event. It does nothing until setData has stored a recommendation. The styling
 * follows the shared ReadBookControl night flag, which is read again on each initView call.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterEndRecommendInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus

class ReadPageChapterEndTextLinkRecommendView(context: Context) : AdditionalTxtLineView(context) {

    private lateinit var rootView: ViewGroup
    private lateinit var titleView: TextView
    private lateinit var button: TextView
    /**
     * Stays null until setData stores a value. While it is null, the click handler and
     * reportExposure both do nothing.
     */
    private var recommendInfo: ChapterEndRecommendInfo? = null
    private val mReadBookControl by lazy {
        ReadBookControl.getInstance()
    }
    /**
     * Taken from the book info, not the chapter info. Every report carries it under the "bookid"
     * key.
     */
    private var bookId: String = ""

    init {
        initView(context)
    }

    fun setData(bookInfo: ReadPageBookInfo, chapterInfo: ReadPageChapterInfo) {
        // Needs both a non-blank chapter book id and a push page. Otherwise the stored values,
        // texts and handler stay as they were and no restyle happens.
        if (chapterInfo.bookId.isNullOrBlank() || chapterInfo.chapterEndPushPage == null) {
            return
        }

        bookId = bookInfo.id
        // The recommendation may still be null. In that case the texts and click handler keep
        // their old state, but the view is still restyled below.
        recommendInfo = chapterInfo.chapterEndPushPage!!.chapterEndRecommendInfo
        recommendInfo?.let { rInfo ->
            rootView.throttleClick({
                // Reads the field again at tap time, so a later setData call with another
                // recommendation changes what gets reported and posted.
                recommendInfo?.let { rInfo ->
                    val actionLink = NdActionUtil.fromNdAction(rInfo.ndAction)
                    // The parse result may be null, in which case the whole chain gives null and
                    // no sendid is added.
                    val sendId = actionLink?.params?.get("sendid")
                    val reportMaps = hashMapOf<String, Any>(
                        "position" to 50700200L,
                        "bookid" to bookId,
                        "type" to rInfo.type
                    )
                    // Example: an ndAction whose params hold sendid "abc" produces four keys
                    // including "sendid" to "abc". A missing or blank value leaves only the three
                    // keys.
                    if (!sendId.isNullOrBlank()) {
                        reportMaps["sendid"] = sendId
                    }
                    // The click is reported first, then the ndAction is posted to the channel's
                    // listeners.
                    SensorsDataHelper.reportCDClick(reportMaps)
                    LiveEventBus.get<String>("readPageChapterEndTextLinkRecommendClick")
                        .post(rInfo.ndAction)
                }
            })
            titleView.text = rInfo.title
            button.text = rInfo.buttonText
        }
        initView()
    }

    fun initView(context: Context) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.read_page_chapter_end_text_link_recommend_view, this)
        // The root layout carries the background and is the single click target.
        rootView = view.findViewById<ViewGroup>(R.id.chapterEndTextLinkRecommendRootView)
        titleView = view.findViewById<TextView>(R.id.chapterEndTextLinkRecommendTitleView)
        button = view.findViewById<TextView>(R.id.chapterEndTextLinkRecommendBtn)

        initView()
    }

    // Applies the day or night colours, backgrounds and icons.
    override fun initView() {
        // Read on every call, so calling initView again after a night mode change restyles the
        // line.
        val isNight = mReadBookControl.isNight
        if (isNight) {
            rootView.setBackgroundResource(R.drawable.read_page_chapter_end_book_recommend_bg_night)
            titleView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.read_page_chapter_end_text_link_recommend_gift_icon_night,
                0,
                0,
                0
            )
            titleView.setTextColor(Color.parseColor("#deffffff"))
            button.setTextColor(Color.parseColor("#976c39"))
            button.setBackgroundResource(R.drawable.chapter_end_text_link_recommend_btn_bg_night)
        } else {
            rootView.setBackgroundResource(R.drawable.read_page_chapter_end_book_recommend_bg)
            titleView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.read_page_chapter_end_text_link_recommend_gift_icon,
                0,
                0,
                0
            )
            titleView.setTextColor(Color.parseColor("#333333"))
            button.setTextColor(Color.parseColor("#cb8d44"))
            button.setBackgroundResource(R.drawable.chapter_end_text_link_recommend_btn_bg)
        }
    }

    /**
     * Uses the same position, bookid, type and optional sendid keys as the click report, so both
     * events can be matched. This class never calls it, so the caller decides when an exposure is
     * counted.
     */
    fun reportExposure() {
        recommendInfo?.let { rInfo ->
            val actionLink = NdActionUtil.fromNdAction(rInfo.ndAction)
            val sendId = actionLink?.params?.get("sendid")

            val reportMaps = hashMapOf<String, Any>(
                "position" to 50700200L,
                "bookid" to bookId,
                "type" to rInfo.type
            )
            if (!sendId.isNullOrBlank()) {
                reportMaps["sendid"] = sendId
            }

            SensorsDataHelper.reportCDExposure(reportMaps)
        }
    }

    /**
     * The whole root layout is reported as clickable, matching the view that holds the click
     * handler.
     */
    override fun getClickableView(): ArrayList<View> {
        return arrayListOf(rootView)
    }

    override fun onPress() {
        // DO NOTHING
    }

    override fun onRelease() {
        // DO NOTHING
    }

    override fun refresh() {
        // DO NOTHING
    }
}
