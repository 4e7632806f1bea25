/*
 * Shows a pop-up on the reading page that lets the reader pick a recharge item and buy right away.
 * The constructor inflates the layout and wires the list adapter and scroll listener.
 * bindBookAndChapter then fills the texts and list from the chapter's preview data and sets the
 * click handlers. Exposure is reported in two ways: reportExposure reports the pop and its visible
 * items, and the scroll listener reports visible items again each time scrolling stops.
 * bindBookAndChapter must run first, because reportExposure reports nothing while
 * rechargeBuyNowInfo is still null.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.ChapterPreviewRechargeBuyNowInfo
import com.tormelin.ereader.model.ChapterPreviewRechargeBuyNowItem
import com.tormelin.ereader.model.LocalChapterPreviewRechargeBuyNowExposure
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.ui.adapter.ChapterPreviewRechargeBuyNowListAdapter
import com.tormelin.ereader.util.ExposureUtil
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 阅读页：充值立即购买 pop
 */
class ReadPagePayHintRechargeBuyNowView(context: Context) : ReadPagePayHintBaseView(context) {
    // 是否已上报过首次点击
    private var popShown: Boolean = false
    private lateinit var hintView: TextView
    private lateinit var rechargeBtn: TextView
    private lateinit var rechargeItemListView: RecyclerView
    private lateinit var questionView: ImageView
    private lateinit var startChapterView: TextView
    private lateinit var titleView: TextView
    private lateinit var closeBtn: ImageView
    private lateinit var lockView: ImageView
    private lateinit var rootView: View

    /**
     * Copy of the adapter's default item, set only by updateRechargeButton. While it is null, a
     * tap on the recharge button opens nothing.
     */
    private var selectedItem: ChapterPreviewRechargeBuyNowItem? = null

    private lateinit var adapter: ChapterPreviewRechargeBuyNowListAdapter

    /**
     * These four fields are set together, and only when bindBookAndChapter passes its checks. The
     * click lambdas, reportExposure and showRulePopup read them later, so they always see the
     * latest bind.
     */
    private var rechargeBuyNowInfo: ChapterPreviewRechargeBuyNowInfo? = null
    private var previewPage: ChapterPreviewPage? = null
    private var chapterInfo: ReadPageChapterInfo? = null
    private var bookInfo: ReadPageBookInfo? = null

    /**
     * Reports again on every idle state, so the same items can be reported more than once.
     * onRecycle removes this listener.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                reportItemExposure()
            }
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so scrollListener
     * already exists when initView registers it.
     */
    init {
        initView(context)
    }

    /**
     * Returns with nothing stored when the preview has no rechargeBuyNowInfo or the bookId is
     * blank; the views then keep whatever they showed before. Each bind sets the click handlers
     * again.
     */
    override fun bindBookAndChapter(bookInfo: ReadPageBookInfo, chapterInfo: ReadPageChapterInfo) {
        val bookId = chapterInfo.bookId
        val previewPage = chapterInfo.previewPage
        val rechargeBuyNowInfo = previewPage?.previewInfo?.rechargeBuyNowInfo ?: return
        if (!bookId.isNullOrBlank() && previewPage != null) {
            this.bookInfo = bookInfo
            this.chapterInfo = chapterInfo
            this.previewPage = previewPage
            this.rechargeBuyNowInfo = rechargeBuyNowInfo

            titleView.text = rechargeBuyNowInfo.popWord.batchBuyFavourable
            startChapterView.text = rechargeBuyNowInfo.popWord.batchBuyStart
            hintView.text = rechargeBuyNowInfo.popWord.popBuyNowNoDeduction
            // The data must be replaced before updateRechargeButton, which reads the adapter's
            // default item from the new list.
            adapter.setNewData(rechargeBuyNowInfo.rechargeItemList)
            updateRechargeButton()
            // Reports the close click with its own position value, then posts on the bus; this
            // view does not hide itself here.
            closeBtn.throttleClick({
                SensorsDataHelper.reportCDClick(
                    hashMapOf<String, Any>(
                        "position" to 50800400L,
                        "bookid" to (this.bookInfo?.id ?: ""),
                        "chapterid" to (this.chapterInfo?.chapter?.id ?: "")
                    )
                )
                LiveEventBus.get<Unit>("readPageRechargeBuyNowClose").post(Unit)

                // popShown is shared by all four handlers and is never reset, even on a later
                // bind. The pop-level cdTrackPosition click is therefore reported once per view
                // instance, on whichever interaction comes first.
                if (!popShown) {
                    popShown = true
                    this.rechargeBuyNowInfo?.let { SensorsDataHelper.reportCDClick(it.cdTrackPosition) }
                }
            })

            questionView.throttleClick({
                SensorsDataHelper.reportCDClick(
                    hashMapOf<String, Any>(
                        "position" to 50800300L,
                        "bookid" to (this.bookInfo?.id ?: ""),
                        "chapterid" to (this.chapterInfo?.chapter?.id ?: "")
                    )
                )
                showRulePopup()

                if (!popShown) {
                    popShown = true
                    this.rechargeBuyNowInfo?.let { SensorsDataHelper.reportCDClick(it.cdTrackPosition) }
                }
            })

            // Opens the selected item's href through the base class's handleNdAction; an item with
            // a null or empty href is skipped.
            rechargeBtn.throttleClick({
                selectedItem?.let {
                    if (!it.href.isNullOrEmpty()) {
                        handleNdAction(it.href, 104, "chargeBuyNow")
                    }
                }

                if (!popShown) {
                    popShown = true
                    this.rechargeBuyNowInfo?.let { SensorsDataHelper.reportCDClick(it.cdTrackPosition) }
                }
            })

            // Applies the day or night theme again after the texts are set.
            refresh()
        }
    }

    override fun setTextSizeScale(scale: Float) {

    }

    override fun setHintTexts(texts: ArrayList<String>) {
    }

    override fun shouldShowHint(): Boolean = false

    override fun onPress() {

    }

    override fun onRelease() {

    }

    override fun getClickableView(): ArrayList<View> = ArrayList()

    /**
     * Only re-themes; the view setup itself happens in initView(context), called from init.
     */
    override fun initView() {
        refresh()
    }

    /**
     * Picks day or night drawables and text colors from mReadBookControl.isNight. It only restyles
     * and never changes text or data.
     */
    override fun refresh() {
        if (mReadBookControl.isNight) {
            rootView.setBackgroundResource(R.drawable.read_page_recharge_buy_now_dialog_night_bg)
            lockView.setImageResource(R.drawable.read_page_recharge_buy_now_dialog_lock_night)
            closeBtn.setImageResource(R.drawable.read_page_recharge_buy_now_close_icon_night)
            titleView.setTextColor(Color.WHITE)
            startChapterView.setTextColor(Color.parseColor("#61ffffff"))
            questionView.setImageResource(R.drawable.read_page_recharge_buy_now_question_icon_night)
            rechargeBtn.setBackgroundResource(R.drawable.read_page_recharge_buy_now_buy_btn_night_bg)
            rechargeBtn.setTextColor(Color.parseColor("#deffffff"))
            hintView.setTextColor(Color.parseColor("#61fff8f8"))
        } else {
            rootView.setBackgroundResource(R.drawable.read_page_recharge_buy_now_dialog_bg)
            lockView.setImageResource(R.drawable.read_page_recharge_buy_now_dialog_lock)
            closeBtn.setImageResource(R.drawable.read_page_recharge_buy_now_close_icon)
            titleView.setTextColor(Color.parseColor("#cc000000"))
            startChapterView.setTextColor(Color.parseColor("#80000000"))
            questionView.setImageResource(R.drawable.read_page_recharge_buy_now_question_icon)
            rechargeBtn.setBackgroundResource(R.drawable.read_page_recharge_buy_now_buy_btn_bg)
            rechargeBtn.setTextColor(Color.WHITE)
            hintView.setTextColor(resources.getColor(R.color.second_text_color))
        }
    }

    /**
     * The bus event is posted only when both bookInfo and the chapter are present. The pop
     * exposure below depends only on rechargeBuyNowInfo, so it can be reported without the event.
     */
    fun reportExposure() {
        if (bookInfo != null && chapterInfo?.chapter != null) {
            LiveEventBus.get<LocalChapterPreviewRechargeBuyNowExposure>("reportReadPageRechargeBuyNowExposure")
                .post(
                    LocalChapterPreviewRechargeBuyNowExposure(
                        bookInfo!!.id,
                        chapterInfo!!.chapter.id,
                        false
                    )
                )
        }

        val rechargeBuyNowInfo = this.rechargeBuyNowInfo ?: return
        rechargeBuyNowInfo.cdTrackPosition.apply { SensorsDataHelper.reportCDExposure(this) }
        // post defers the item report until after pending layout, so the visible positions come
        // from a laid-out list; any exception there is dropped.
        post {
            try {
                if (!rechargeBuyNowInfo.rechargeItemList.isNullOrEmpty()) {
                    reportItemExposure()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Since only initView adds the listener, scrolling no longer reports item exposure after this
     * call, even if the instance is used again.
     */
    override fun onRecycle() {
        rechargeItemListView.removeOnScrollListener(scrollListener)
    }

    /**
     * The order matters: the new default position must be set and read back into selectedItem
     * before its cdTrackPosition is reported.
     */
    private fun onItemClick(position: Int) {
        adapter.setDefaultPosition(position)
        updateRechargeButton()
        selectedItem?.let { SensorsDataHelper.reportCDClick(it.cdTrackPosition) }

        if (!popShown) {
            popShown = true
            rechargeBuyNowInfo?.let { SensorsDataHelper.reportCDClick(it.cdTrackPosition) }
        }
    }

    /**
     * When the adapter has no default item, selectedItem becomes null and the button keeps its
     * earlier text.
     */
    private fun updateRechargeButton() {
        selectedItem = adapter.getDefaultItem()
        selectedItem?.apply {
            rechargeBtn.text = btnName
        }
    }

    /**
     * Returns without showing anything when no info is bound or the rule text is null or empty.
     * Each tap builds a new focusable popup anchored below the question icon.
     */
    private fun showRulePopup() {
        val rechargeBuyNowInfo = rechargeBuyNowInfo ?: return
        if (rechargeBuyNowInfo.popWord.popRule.isNullOrEmpty()) {
            return
        }

        val location = IntArray(2)
        questionView.getLocationInWindow(location)

        val layout = LayoutInflater.from(questionView.context).inflate(R.layout.pop_window_read_page_recharge_buy_now, null, false)
        val ruleView = layout.findViewById<TextView>(R.id.ruleView)
        ruleView.text = rechargeBuyNowInfo.popWord.popRule

        val popupWindow = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.showAsDropDown(questionView)
    }

    private fun initView(context: Context) {
        // Inflating with this as root attaches the layout to this view. The rootView field is the
        // inner view with id rootView, not the returned root.
        val rootView = LayoutInflater.from(context).inflate(R.layout.read_page_recharge_buy_now_view, this)
        this.rootView = rootView.findViewById(R.id.rootView)
        this.lockView = rootView.findViewById(R.id.lockView)
        this.closeBtn = rootView.findViewById(R.id.closeBtn)
        this.titleView = rootView.findViewById(R.id.titleView)
        this.startChapterView = rootView.findViewById(R.id.startChapterView)
        this.questionView = rootView.findViewById(R.id.questionView)
        this.rechargeItemListView = rootView.findViewById(R.id.rechargeItemListView)
        this.rechargeBtn = rootView.findViewById(R.id.rechargeBtn)
        this.hintView = rootView.findViewById(R.id.hintView)

        rechargeItemListView.addOnScrollListener(scrollListener)

        adapter = ChapterPreviewRechargeBuyNowListAdapter()
        // Only the position is used; the adapter and view arguments are ignored.
        adapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(position)
        }
        rechargeItemListView.adapter = adapter

        refresh()
    }

    /**
     * Collects the cdTrackPosition of each visible item, skipping null or blank ones, and sends
     * them as one batch. For example, if positions 0 to 2 are visible and item 1 has a blank
     * value, two strings are reported; when none qualify, nothing is sent.
     */
    private fun reportItemExposure() {
        val visibleItemPositions = ExposureUtil.getVisiblePositions(rechargeItemListView)
        val exposureItems = ArrayList<String>()
        visibleItemPositions.forEach { position ->
            (adapter.getItem(position) as? ChapterPreviewRechargeBuyNowItem)?.let {
                if (it.cdTrackPosition?.isNotBlank() == true) {
                    exposureItems.add(it.cdTrackPosition!!)
                }
            }
        }
        if (exposureItems.isNotEmpty()) {
            SensorsDataHelper.reportCDExposure(50800100L, exposureItems)
        }
    }
}
