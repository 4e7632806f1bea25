/*
 * Drives the reader. The intent's ReadIntentionData names the book; ReadBookViewModel loads the
 * book and then its chapters, and observers turn each loaded chapter into pages plus trailing
 * views in ReadPageView. The reading position lives in chapterIndex, chapterId, pageIndex and
 * currentChapter. openChapter saves that position before asking for another chapter, and
 * showChapter sets it from what arrives. Pay, unlock, recharge and ad actions come as LiveEventBus
 * events from the page views, and most end in a buy call or in reloadChapter. Reading time is
 * summed per chapter across resume, chapter changes and pause, then reported. Open readers are
 * tracked weakly so that a new one can finish them.
 */
package com.tormelin.ereader.ui.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.base.BaseBusWithCustomAdaptActivity
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.model.ChapterPreviewAd
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.LocalReadPagePayHintNdAction
import com.tormelin.ereader.model.ReadFooterAd
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.model.ReadPagePayRequestItem
import com.tormelin.ereader.readerengine.page.ReadPageView
import com.tormelin.ereader.readerengine.page.additionalpage.AdditionalTxtLineView
import com.tormelin.ereader.readerengine.page.additionalpage.ChapterEndAdPage
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndAdView
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndBookRecommendView
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndFlagView
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndRechargeCoinItemView
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndRechargeCoinsBundleView
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndRechargeSVIPView
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndRemoveAdView
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPageChapterEndTextLinkRecommendView
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintBView
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintBaseView
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePayHintCView
import com.tormelin.ereader.readerengine.popupwindow.ReadAdjustMarginPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadLongPressPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadSettingsBackgroundListAdapter
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.ui.fragment.BulkBuyDialogFragment
import com.tormelin.ereader.ui.fragment.FixedPriceDialogFragment
import com.tormelin.ereader.ui.fragment.ReadPageRechargeDialogFragment
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.ReadBookViewModel
import com.tormelin.ereader3.en.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import state.ResourceState

/**
 * The reading screen: opens a book at the chapter and page of its ReadIntentionData, shows the
 * chapter's pages (ReadPageView), locked chapters with their pay page, the chapter ends and the
 * end of the book; the menu holds the chapter list, the day/night switch and the reading settings.
 */
class ReadBookActivity : BaseBusWithCustomAdaptActivity(), ReadPageView.PageListener,
    BulkBuyDialogFragment.BuyListener, FixedPriceDialogFragment.OnPurchaseListener {

    companion object {
        private const val EXTRA_READ_INTENTION = "readIntentionData"

        /** The readers open now; a reader opened to replace them finishes them. */
        private val instances = ArrayList<WeakReference<ReadBookActivity>>()

        fun createIntent(
            context: Context,
            data: ReadIntentionData,
            from: String = "",
            fromExtParam: String = "",
            sendId: String = "",
            taskId: String = "",
            bookstoreFlag: Boolean = false,
        ): Intent? {
            // A null or blank book id gives no intent, and start and startReadBook then open
            // nothing.
            if (data.bookId.isNullOrBlank()) return null
            return Intent(context, ReadBookActivity::class.java).apply {
                putExtra(EXTRA_READ_INTENTION, data)
                putExtra("from", from)
                putExtra("fromExtParam", fromExtParam)
                putExtra("taskId", taskId)
                putExtra(INTENT_KEY_SEND_ID, sendId)
                putExtra(INTENT_KEY_FROM_BOOKSTORE_FLAG, bookstoreFlag)
                // An open reader comes to the front with the new book instead of stacking another.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
        }

        fun start(
            context: Context?,
            data: ReadIntentionData?,
            from: String = "",
            fromExtParam: String = "",
            fromBookstore: Boolean = false,
            finishSelf: Boolean = false,
        ) {
            context ?: return
            data ?: return
            val intent = createIntent(context, data, from, fromExtParam, bookstoreFlag = fromBookstore) ?: return
            // The earlier readers finish before the new one starts. finishOpenReaders clears the
            // list so none is finished twice.
            if (finishSelf) finishOpenReaders()
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun startReadBook(
            activity: Activity,
            data: ReadIntentionData,
            from: String,
            fromExtParam: String,
            isChangeBook: Boolean,
            appLangIdChanged: Boolean,
            sendId: String,
            taskId: String,
            bookstoreFlag: Boolean,
        ) {
            val intent = createIntent(activity, data, from, fromExtParam, sendId, taskId, bookstoreFlag) ?: return
            intent.putExtra("appLangIdChanged", appLangIdChanged)
            if (isChangeBook) finishOpenReaders()
            activity.startActivity(intent)
        }

        private fun finishOpenReaders() {
            // Readers already collected drop out through mapNotNull.
            instances.mapNotNull { it.get() }.forEach { it.finish() }
            instances.clear()
        }
    }

    val viewModel by lazy { getViewModel(ReadBookViewModel::class.java) }

    private val taskHelper by lazy { ReadBookTaskHelper(this) }

    private val readBookControl = ReadBookControl.getInstance()

    var bookId = ""
    var chapterId = ""
    var readPageBookInfo = ReadPageBookInfo()
    /**
     * True from openBook until a chapter or an error arrives; while it is set, page-turn callbacks
     * refuse to change chapters.
     */
    var isLoadingBook = false

    private var intention = ReadIntentionData()
    private var chapterIndex = 0
    /**
     * Page within the current chapter, set on each page change and saved with the position.
     */
    private var pageIndex = 0
    /**
     * Null before the first chapter shows and again after a new intent. The position save, chapter
     * turns and the error retry all check it.
     */
    private var currentChapter: ReadBookViewModel.ChapterContent? = null
    /**
     * 0 means time is not running, as after a pause; countReadTime adds time only while it is set.
     */
    private var readStartTime = 0L
    /**
     * Milliseconds read per "bookId-chapterId" key since the last report, in the order first read.
     */
    private val chapterReadTimes = LinkedHashMap<String, Long>()

    private lateinit var pageView: ReadPageView
    private lateinit var progressView: View
    private lateinit var errorView: TextView
    private lateinit var topMenuView: View
    private lateinit var bottomMenuView: View
    private lateinit var settingsView: View
    private lateinit var marginPopView: ReadAdjustMarginPopView
    private lateinit var longPressPopView: ReadLongPressPopView
    private lateinit var footerAdContainer: FrameLayout
    private lateinit var chapterProgressView: SeekBar
    private lateinit var textSizeView: TextView
    private val backgroundAdapter = ReadSettingsBackgroundListAdapter()
    /**
     * The text of the page last long-pressed, copied by the long-press pop.
     */
    private var copyText = ""
    private var payHintView: ReadPagePayHintBaseView? = null
    /**
     * The end-of-chapter ad of the chapter on screen, recycled when the next chapter shows.
     */
    private var chapterEndAdPage: ChapterEndAdPage? = null

    override fun getLayoutResId(): Int = R.layout.activity_read_book

    override fun doOnCreated(savedInstanceState: Bundle?) {
        // Registered first, so a reader started later with finishSelf or isChangeBook can finish
        // this one.
        instances.add(WeakReference(this))
        pageView = findViewById(R.id.pageView)
        progressView = findViewById(R.id.progressView)
        errorView = findViewById(R.id.loadingErrorView)
        topMenuView = findViewById(R.id.toolbarView)
        bottomMenuView = findViewById(R.id.bottomToolbar)
        settingsView = findViewById(R.id.readSettingsPopView)
        marginPopView = findViewById(R.id.readAdjustMarginPopView)
        longPressPopView = findViewById(R.id.readLongPressPopView)
        footerAdContainer = findViewById(R.id.footerAdContainer)
        chapterProgressView = findViewById(R.id.chapterProgressView)
        textSizeView = findViewById(R.id.textSizeView)
        pageView.listener = this
        setupMenu()
        setupSettings()
        observeViewModel()
        observeEvents()
        taskHelper.observe()
        openBook(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // The old chapter's position is saved before currentChapter is dropped, since
        // saveReadPosition returns early without it.
        saveReadPosition()
        currentChapter = null
        openBook(intent)
    }

    @Suppress("DEPRECATION")
    private fun openBook(intent: Intent?) {
        // A missing extra, or one of another type, closes the reader.
        intention = intent?.getSerializableExtra(EXTRA_READ_INTENTION) as? ReadIntentionData ?: run {
            finish()
            return
        }
        bookId = intention.bookId ?: ""
        chapterId = intention.chapterId ?: ""
        // The previous book's info is released before the new load; the book observer later
        // replaces the object.
        readPageBookInfo.release()
        isLoadingBook = true
        showLoading()
        viewModel.loadBook(bookId, intention.bookName ?: "")
    }

    private fun observeViewModel() {
        viewModel.bookState.observe(this) { state ->
            when (state) {
                is ResourceState.Success -> {
                    // A success with no data keeps the old info and goes no further.
                    readPageBookInfo = state.data ?: return@observe
                    // The chapter is found by its id; else (an unknown id, e.g. a name) by its index.
                    val index = readPageBookInfo.getChapterByChapterId(chapterId)?.chapterIndex
                        ?: intention.chapterIndex.coerceIn(0, (readPageBookInfo.chapterCount - 1).coerceAtLeast(0))
                    // With 10 chapters and no id match, a requested index of 15 becomes 9 and -2
                    // becomes 0; an empty book gives 0.
                    readPageBookInfo.initChapterIndex = index
                    applyFooterAds(readPageBookInfo.currentFooterAdIndex, readPageBookInfo.footerAdList)
                    taskHelper.onBookLoaded(readPageBookInfo)
                    openChapter(index, intention.pageIndex)
                }
                is ResourceState.ErrorState -> showError(state.error)
                else -> {}
            }
        }
        // Every chapter load, from any caller, ends here, and showChapter is where the position is
        // taken from the loaded chapter.
        viewModel.chapterState.observe(this) { state ->
            when (state) {
                is ResourceState.Loading -> showLoading()
                is ResourceState.Success -> state.data?.let { showChapter(it) }
                is ResourceState.ErrorState -> showError(state.error)
            }
        }
        // Only an unlock of the chapter on screen reloads it; unlocks of other chapters are
        // ignored.
        viewModel.chapterUnlockedEvent.observe(this) { unlockedId ->
            if (unlockedId == chapterId) reloadChapter()
        }
        viewModel.needRechargeEvent.observe(this) { openRechargeSheet() }
        viewModel.messageEvent.observe(this) { ToastUtil.showToast(this, it) }
    }

    private fun observeEvents() {
        LiveEventBus.get<Any>("readPageRefreshUI").observe(this) { refreshReadState() }
        LiveEventBus.get<Any>("readPageInvalidate").observe(this) { pageView.invalidate() }
        LiveEventBus.get<Any>("readPageRefreshPreviewChapter").observe(this) { reloadChapter() }
        LiveEventBus.get<Any>("readPageReloadData").observe(this) { reloadChapter() }
        LiveEventBus.get<ReadPageChapterInfo?>("readPageUnlockCurrentChapter").observe(this) {
            // The pay page's "auto-buy the next chapters" box, ticked, turns auto-buy on.
            if (payHintView?.shouldShowHint() == true) viewModel.updateAutoBulkBuyStatus(bookId, true)
            // An event with no chapter info buys the chapter on screen.
            viewModel.buyChapter(bookId, it?.chapter?.id ?: chapterId)
        }
        LiveEventBus.get<ReadPageChapterInfo?>("readPageNewbieUnlockCurrentChapter").observe(this) {
            viewModel.buyChapter(bookId, it?.chapter?.id ?: chapterId)
        }
        LiveEventBus.get<ReadPageChapterInfo?>("readPageUnlockCurrentChapterByCoupon").observe(this) {
            viewModel.buyChapter(bookId, it?.chapter?.id ?: chapterId, useCoupon = true)
        }
        // The pay page posts the auto-buy status it shows; a tap turns it over.
        LiveEventBus.get<Any?>("readPageUpdateAutoBulkBuyStatus").observe(this) { status ->
            val info = currentChapter?.chapterInfo ?: return@observe
            info.previewPage?.switchAutoBulkBuyStatus()
            // A status of 1 becomes off; any other value, null included, becomes on.
            viewModel.updateAutoBulkBuyStatus(bookId, status != 1)
            // Rebinding makes the pay page show the switched status.
            payHintView?.bindBookAndChapter(readPageBookInfo, info)
        }
        LiveEventBus.get<Any>("readPagePayHintOpenRechargeCenter").observe(this) { openRechargeSheet() }
        LiveEventBus.get<LocalReadPagePayHintNdAction>("readPagePayHintHandleNdAction").observe(this) {
            NdActionUtil.runAction(this, it.ndAction)
        }
        LiveEventBus.get<String>("readPageChapterEndBookRecommendClick").observe(this) {
            NdActionUtil.runAction(this, it)
        }
        LiveEventBus.get<ReadPagePayRequestItem>("readPagePayHintDoPayItem").observe(this) {
            PayBizManager.payByType(
                this, 398765, it.paymentTypeInfo.code, it.payRequestItem, it.paymentTypeInfo,
                it.rechargeTarget, "readPage", bookId, chapterId
            )
        }
        // After a recharge the chapter loads again, so a locked page is fetched with its new
        // state.
        LiveEventBus.get<LocalRechargeResult>("rechargeSuccess").observe(this) { reloadChapter() }
        LiveEventBus.get<String>("readPageChapterEndRemoveAdHandleNdAction").observe(this) { NdActionUtil.runAction(this, it) }
        LiveEventBus.get<String>("readPageChapterEndTextLinkRecommendClick").observe(this) { NdActionUtil.runAction(this, it) }
        LiveEventBus.get<String?>("readPagePayHintQuestionShowDetailDesc").observe(this) {
            if (!it.isNullOrBlank()) ToastUtil.showToast(this, it)
        }
        LiveEventBus.get<Any>("readPagePayHintShowCoinShopView").observe(this) {
            PayBizManager.startRecharge(this, source = "readPage", bookId = bookId, chapterId = chapterId)
        }
        LiveEventBus.get<ChapterDiscountInfo>("readPagePayViewBulkBuy").observe(this) {
            BulkBuyDialogFragment.newInstance(bookId, chapterId, readBookControl.isNight, "readPage")
                .show(supportFragmentManager, "readPageBulkBuy")
        }
        LiveEventBus.get<Any>("readPagePayHintFixedPriceBuy").observe(this) {
            FixedPriceDialogFragment.newInstance(bookId).show(supportFragmentManager, "readPageFixedPrice")
        }
        // Watching the ad unlocks the chapter through the ad's action link.
        LiveEventBus.get<ChapterPreviewAd?>("readPagePayHintNormalWatchAdClick").observe(this) {
            NdActionUtil.runAction(this, it?.ndActionLink)
        }
        LiveEventBus.get<ChapterPreviewAd?>("readPagePayHintWatchAdTaskClick").observe(this) {
            NdActionUtil.runAction(this, it?.ndActionLink)
        }
        LiveEventBus.get<Unit>("watchRewardAdReportSuccess").observe(this) { reloadChapter() }
    }

    private fun setupMenu() {
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        // openChapter ignores index -1; one past the last chapter opens the end of the book.
        findViewById<View>(R.id.previousChapterBtn).setOnClickListener { openChapter(chapterIndex - 1, 0) }
        findViewById<View>(R.id.nextChapterBtn).setOnClickListener { openChapter(chapterIndex + 1, 0) }
        findViewById<View>(R.id.catalogBtn).setOnClickListener {
            hideMenu()
            ChapterListActivity.start(this, bookId, readPageBookInfo.name, "", "", chapterIndex, true, true)
        }
        findViewById<View>(R.id.dayNightThemeBtn).setOnClickListener {
            readBookControl.applyColorStyle()
            refreshReadState()
        }
        findViewById<View>(R.id.readSettingsBtn).setOnClickListener {
            bottomMenuView.visibility = View.GONE
            settingsView.visibility = View.VISIBLE
        }
        chapterProgressView.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The bar runs from 0 to chapterCount - 1 (set in showChapter), so its progress is
                // a chapter index.
                openChapter(seekBar.progress, 0)
            }
        })
        longPressPopView.setListener(object : ReadLongPressPopView.CopyListener {
            override fun onCopy() {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("text", copyText))
                longPressPopView.visibility = View.GONE
                ToastUtil.showToast(this@ReadBookActivity, R.string.read_page_copied)
            }
        })
    }

    private fun setupSettings() {
        findViewById<View>(R.id.reduceTextSizeBtn).setOnClickListener { changeTextSize(-1) }
        findViewById<View>(R.id.increaseTextSizeBtn).setOnClickListener { changeTextSize(1) }
        findViewById<View>(R.id.marginSettingsBtn).setOnClickListener {
            settingsView.visibility = View.GONE
            marginPopView.visibility = View.VISIBLE
        }
        marginPopView.setListener(object : ReadAdjustMarginPopView.OnMarginAdjustListener {
            // Margin and spacing changes lay out the same text again.
            override fun onMarginChanged() = pageView.relayout()
            override fun onSpacingChanged() = pageView.relayout()
        })
        findViewById<RecyclerView>(R.id.backgroundListView).apply {
            layoutManager = LinearLayoutManager(this@ReadBookActivity, RecyclerView.HORIZONTAL, false)
            adapter = backgroundAdapter
        }
        backgroundAdapter.setStyles(ReadBookDataManager.getReadBackgroundList2())
        backgroundAdapter.setItemClickListener(object : ReadSettingsBackgroundListAdapter.ItemClickListener {
            override fun onItemClick(adapter: ReadSettingsBackgroundListAdapter, itemView: View, position: Int) {
                val style = adapter.getStyle(position) ?: return
                readBookControl.setCurrentColorStyle(style)
                ReadBookDataManager.notifyReadBackgroundToServer(style)
                refreshReadState()
            }
        })
        textSizeView.text = readBookControl.textSize.toString()
    }

    private fun changeTextSize(step: Int) {
        // Clamped to 12..40: 40 plus 1 stays 40, and 12 minus 1 stays 12.
        readBookControl.textSize = (readBookControl.textSize + step).coerceIn(12, 40)
        textSizeView.text = readBookControl.textSize.toString()
        pageView.relayout()
    }

    /** Opens a chapter (pageIndex -1: at its last page); past the last chapter, the end of the book. */
    private fun openChapter(index: Int, pageIndex: Int) {
        // Nothing opens before the book has loaded or below the first chapter.
        if (readPageBookInfo.chapterCount == 0 || index < 0) return
        if (index >= readPageBookInfo.chapterCount) {
            openEndOfBook()
            return
        }
        hideMenu()
        // The old position is saved before the load; the new position is set only when the chapter
        // arrives in showChapter.
        saveReadPosition()
        viewModel.loadChapter(readPageBookInfo, index, pageIndex)
    }

    private fun openEndOfBook() {
        launch {
            val result = BookRepository().getEndBookRecommend(bookId)
            // A recommendation with a channel opens the end-of-book screen. Anything else, an
            // error included, shows the last-chapter toast.
            if (result is RequestResult.Success && result.value?.channel != null) {
                EndBookRecommendActivity.start(this@ReadBookActivity, bookId, result.value)
            } else {
                ToastUtil.showToast(this@ReadBookActivity, R.string.read_page_last_chapter)
            }
        }
    }

    private fun showChapter(content: ReadBookViewModel.ChapterContent) {
        // The previous chapter's end ad is recycled before new tail views are built.
        chapterEndAdPage?.recycle()
        chapterEndAdPage = null
        isLoadingBook = false
        progressView.visibility = View.GONE
        errorView.visibility = View.GONE
        currentChapter = content
        val info = content.chapterInfo
        // Time so far goes to the chapter that was shown, before chapterId switches to the new
        // one.
        countReadTime()
        chapterIndex = info.chapterIndex
        chapterId = info.chapter.id
        readPageBookInfo.currentChapterIndex = chapterIndex
        // 10 chapters give a maximum of 9, and an empty book gives 0 rather than -1.
        chapterProgressView.max = (readPageBookInfo.chapterCount - 1).coerceAtLeast(0)
        chapterProgressView.progress = chapterIndex
        val title = BookChapterManager.toTraditionalIfNeeded(info.chapter.chapterName)
        pageView.setChapter(title, content.content, tailViews(content), content.pageIndex)
    }

    /** The views after the chapter's last line: its pay page when locked, else its end mark. */
    private fun tailViews(content: ReadBookViewModel.ChapterContent): List<AdditionalTxtLineView> {
        val info = content.chapterInfo
        if (content.locked) {
            // uiType 1 picks the C layout; any other value, or no preview page, picks B.
            val payView = if (info.previewPage?.uiType == 1) ReadPagePayHintCView(this) else ReadPagePayHintBView(this)
            payView.bindBookAndChapter(readPageBookInfo, info)
            payView.refresh()
            (payView as? ReadPagePayHintCView)?.reportExposure()
            // Kept so the auto-buy events can read and rebind the pay page on screen.
            payHintView = payView
            return listOf(payView)
        }
        // A free chapter has no pay view, so events that check payHintView do nothing for it.
        payHintView = null
        // The end mark comes first. Then, each only when present: a recommendation, one recharge
        // offer, the remove-ad view and the ad, in that order.
        val views = arrayListOf<AdditionalTxtLineView>(ReadPageChapterEndFlagView(this).also { it.bindData(this, readPageBookInfo, info) })
        val push = info.chapterEndPushPage
        val recommend = push?.chapterEndRecommendInfo
        if (recommend != null && recommend.isEffective()) {
            views += if (recommend.isBookRecommend()) {
                ReadPageChapterEndBookRecommendView(this).also { it.bindData(readPageBookInfo, info); it.reportExposure() }
            } else {
                ReadPageChapterEndTextLinkRecommendView(this).also { it.setData(readPageBookInfo, info); it.reportExposure() }
            }
        }
        val charge = push?.chapterEndTagChargeInfo
        // Only the first offer present is shown, in the order SVIP, coin bundle, coin item.
        when {
            charge?.svipItem != null -> views += ReadPageChapterEndRechargeSVIPView(this).also { it.bindChapter(readPageBookInfo, info); it.onExposed() }
            charge?.cardInfo != null -> views += ReadPageChapterEndRechargeCoinsBundleView(this).also { it.bind(readPageBookInfo, info); it.onShow() }
            charge?.coinShopItem != null -> views += ReadPageChapterEndRechargeCoinItemView(this).also { it.bindData(readPageBookInfo, info); it.onShow() }
        }
        if (readPageBookInfo.chapterEndRemoveAdInfo.showRemoveAd) {
            views += ReadPageChapterEndRemoveAdView(this).also { it.setData(readPageBookInfo, info) }
        }
        // The chapter-end ad every so many free or paid chapters, as the book's settings say.
        val every = if (info.isFree) readPageBookInfo.showAdEveryFreeChapterNum else readPageBookInfo.showAdEveryPaidChapterNum
        val ads = if (info.isFree) readPageBookInfo.hasFreeChapterEndAd() else readPageBookInfo.hasPaidChapterEndAd()
        // With every = 3, chapter indices 2, 5 and 8 (chapters 3, 6 and 9) get the ad. The every >
        // 0 check also keeps the remainder from dividing by zero.
        if (ads && every > 0 && (info.chapterIndex + 1) % every == 0) {
            chapterEndAdPage = ChapterEndAdPage().also { page ->
                page.adView = ReadPageChapterEndAdView(this).also { it.loadAd(this, readPageBookInfo, info) }
                views += page.adView!!
            }
        }
        return views
    }

    override fun onTurnNextChapter(): Boolean {
        // While loading, or before any chapter has shown, the page view is told no chapter turn
        // took place.
        if (isLoadingBook || currentChapter == null) return false
        openChapter(chapterIndex + 1, 0)
        return true
    }

    override fun onTurnPreviousChapter(): Boolean {
        // Going back opens the previous chapter at its last page (-1); chapter 0 has nothing
        // before it.
        if (isLoadingBook || currentChapter == null || chapterIndex == 0) return false
        openChapter(chapterIndex - 1, -1)
        return true
    }

    override fun onPageChanged(pageIndex: Int, pageCount: Int) {
        this.pageIndex = pageIndex
        readPageBookInfo.currentChapterPageIndex = pageIndex
        // Every page change saves the position, so a crash or kill loses at most the current page
        // turn.
        saveReadPosition()
    }

    override fun onCenterClick() {
        longPressPopView.visibility = View.GONE
        // A tap closes any open menu or pop; the menus open only when none is showing.
        if (topMenuView.visibility == View.VISIBLE || settingsView.visibility == View.VISIBLE ||
            marginPopView.visibility == View.VISIBLE
        ) {
            hideMenu()
        } else {
            topMenuView.visibility = View.VISIBLE
            bottomMenuView.visibility = View.VISIBLE
        }
    }

    override fun onLongPress(pageText: String) {
        copyText = pageText
        longPressPopView.visibility = View.VISIBLE
    }

    private fun hideMenu() {
        topMenuView.visibility = View.GONE
        bottomMenuView.visibility = View.GONE
        settingsView.visibility = View.GONE
        marginPopView.visibility = View.GONE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (readBookControl.canVolumeKeyToTurnPage && topMenuView.visibility != View.VISIBLE) {
            when (keyCode) {
                // While the option is on and the menu is hidden, the volume keys always count as
                // handled, whether or not a page turned, so the volume does not change.
                KeyEvent.KEYCODE_VOLUME_DOWN -> return pageView.nextPage() || true
                KeyEvent.KEYCODE_VOLUME_UP -> return pageView.previousPage() || true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun saveReadPosition() {
        val content = currentChapter ?: return
        // Saves only while the shown chapter matches chapterIndex, so a page index is never
        // written against another chapter.
        if (content.chapterInfo.chapterIndex != chapterIndex) return
        viewModel.saveReadRecord(readPageBookInfo, content.chapterInfo, pageIndex)
    }

    private fun countReadTime() {
        val now = System.currentTimeMillis()
        if (readStartTime > 0 && chapterId.isNotBlank()) {
            // Keyed by "bookId-chapterId". For example, 5000 ms and then 3000 ms on the same
            // chapter add up to 8000.
            chapterReadTimes["$bookId-$chapterId"] = (chapterReadTimes["$bookId-$chapterId"] ?: 0L) + now - readStartTime
        }
        // Restarting the clock here counts each interval once.
        readStartTime = now
    }

    override fun onResume() {
        super.onResume()
        readStartTime = System.currentTimeMillis()
        taskHelper.onResume()
    }

    override fun onPause() {
        super.onPause()
        taskHelper.onPause()
        // Reports before the clock is zeroed, so the time since resume is included.
        reportReadingTime()
        readStartTime = 0L
        saveReadPosition()
    }

    /** Reports the time read since the last report (also every minute while reading). */
    fun reportReadingTime() {
        countReadTime()
        if (chapterReadTimes.isNotEmpty()) {
            // A copy of the map goes out, since the map is cleared right after.
            viewModel.reportReadingTime(bookId, chapterReadTimes.values.sum(), HashMap(chapterReadTimes))
            chapterReadTimes.clear()
        }
        // onLeaveBook is called only when the activity is finishing, not on a plain pause.
        if (isFinishing) viewModel.onLeaveBook(bookId)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The task helper may take the back press; it is told whether a locked chapter is on
        // screen.
        if (!taskHelper.onBackPressed(currentChapter?.locked == true, bookId)) super.onBackPressed()
    }

    override fun onDestroy() {
        taskHelper.onDestroy()
        // Removes this reader, and any already collected, from the open readers.
        instances.removeAll { it.get() == null || it.get() == this }
        // Banner AdViews are destroyed before they are removed from the container.
        for (i in 0 until footerAdContainer.childCount) (footerAdContainer.getChildAt(i) as? AdView)?.destroy()
        footerAdContainer.removeAllViews()
        readPageBookInfo.release()
        super.onDestroy()
    }

    private fun showLoading() {
        progressView.visibility = View.VISIBLE
        errorView.visibility = View.GONE
    }

    private fun showError(error: Throwable?) {
        isLoadingBook = false
        progressView.visibility = View.GONE
        errorView.visibility = View.VISIBLE
        errorView.text = error?.message?.takeIf { it.isNotBlank() } ?: getString(R.string.read_page_load_failed)
        // Retry reopens the whole book when no chapter has shown yet, and otherwise reloads the
        // current chapter.
        errorView.setOnClickListener { if (currentChapter == null) openBook(intent) else reloadChapter() }
    }

    private fun openRechargeSheet() {
        // At most one recharge sheet: a request while one is showing is ignored.
        if (supportFragmentManager.findFragmentByTag("readPageRecharge") != null) return
        ReadPageRechargeDialogFragment.newInstance(
            bookId, chapterId, "", 1, HashMap(), "", readBookControl.isNight, false
        ).show(supportFragmentManager, "readPageRecharge")
    }

    /** Shows the footer banner of the book's footer ads, from index on (none past the list's end). */
    fun applyFooterAds(index: Int, list: ArrayList<ReadFooterAd>) {
        for (i in 0 until footerAdContainer.childCount) (footerAdContainer.getChildAt(i) as? AdView)?.destroy()
        footerAdContainer.removeAllViews()
        // getOrNull gives null for a negative index or one past the end, and the container is then
        // hidden.
        val ad = list.getOrNull(index)
        if (ad == null) {
            footerAdContainer.visibility = View.GONE
            return
        }
        footerAdContainer.visibility = View.VISIBLE
        val adView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        adView.adUnitId = ad.unitID
        adView.setAdListener(FooterAdListener(adView, this))
        footerAdContainer.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    override fun onPurchaseResult(bookId: String, isSuccess: Boolean) {
        // A failed purchase leaves the chapter as it is.
        if (isSuccess) reloadChapter()
    }

    override fun onPurchaseResult(productId: String) {
        reloadChapter()
    }

    /** A purchase went through: the chapter previews kept for the book are out of date. */
    fun handlePurchaseComplete() {
        BookChapterManager.clearChapterPreviewCacheAsync(bookId)
    }

    /** Lays the page out again with the current settings and style. */
    fun refreshReadState() {
        textSizeView.text = readBookControl.textSize.toString()
        backgroundAdapter.notifyDataSetChanged()
        pageView.refreshTheme()
    }

    /** Loads the current chapter again from the server (its state may have changed). */
    fun reloadChapter() {
        if (readPageBookInfo.chapterCount == 0) return
        // The current pageIndex is asked for again, so the reader stays on its page.
        viewModel.loadChapter(readPageBookInfo, chapterIndex, pageIndex)
    }
}
