/*
 * Shows a book's chapters one page at a time and lets the reader open, buy, reorder and page
 * through them. start packs the launch extras. doOnCreated reads them, builds a ChapterViewModel,
 * wires the views and asks the model to load; the LiveData observers in observeViewModel then
 * drive the screen, filling the adapter, the pager controls and the ChapterListPage used for
 * full-book checks. A chapter tap becomes an absolute chapter index from pageIndex and pageSize,
 * then either opens a BuyDialog or asks the model to select the chapter, whose readIntention opens
 * the reader. Night styling needs both the launch flag and ReadBookControl, and is reapplied on
 * every resume.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.http.CDHttpException
import com.tormelin.component.widgets.swiperefresh.SwipeRefreshLayout
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.ChapterListPage
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.Pagination
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.ChapterListAdapter
import com.tormelin.ereader.ui.dialog.BuyDialog
import com.tormelin.ereader.viewmodel.ChapterViewModel
import com.tormelin.ereader.viewmodel.ChapterViewModelFactory
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus
import app.tracking.pageload.PageLoadReporter
import picker.PagePickerDialog
import state.ResourceState

class ChapterListActivity : BaseBusActivity(), View.OnClickListener {

    /**
     * Set by onStop and read once by onResume: after the screen has been stopped, the next resume
     * calls viewModel.reload instead of refresh.
     */
    private var reloadOnResume = false
    /**
     * When true, opening the reader also finishes this screen, so the chapter list does not stay
     * behind it.
     */
    private var fromReadBook = false

    /**
     * Lazy, so it reads enableNightTheme at first access; doOnCreated touches it only after the
     * extras are read, and moving that first access earlier would build it with the default false.
     */
    private val chapterListAdapter: ChapterListAdapter by lazy {
        ChapterListAdapter(enableNightTheme)
    }

    /**
     * Makes the load-timing report in onResume happen once per activity instance, not on every
     * resume.
     */
    private var pageViewReported = false
    /**
     * Set at the start of doOnCreated; onResume reports the elapsed milliseconds from here.
     */
    private var startTime = 0L

    private val readBookControl: ReadBookControl by lazy {
        ReadBookControl.getInstance()
    }

    /**
     * Both dividers are built once in doOnCreated and swapped by applyTheme, which relies on the
     * list holding just one decoration at index 0.
     */
    private lateinit var nightDivider: DividerItemDecoration
    private lateinit var dayDivider: DividerItemDecoration

    // 购买弹窗 - 单例，避免重复创建
    private var buyDialog: BuyDialog? = null

    // 页码选择相关
    private var pageIndex: Int = 0
    /**
     * Page count from the latest Pagination; with pageIndex (1-based) it guards showPagePicker and
     * sets the picker's range.
     */
    private var pageNum: Int = 0
    /**
     * Rows per page as used here to convert between an absolute chapter index and a row; for
     * example chapter index 123 falls on row 123 % 50 = 23.
     */
    private var pageSize: Int = 50
    /**
     * Page labels "1".."pageNum", filled only the first time showPagination sees an empty list; a
     * picker position p maps back to page p + 1.
     */
    private var pageNumbers = ArrayList<String>()

    // 首次加载时需要定位到当前章节
    private var firstLoad = true

    // 章节列表页信息，用于判断整本购买
    private var chapterListPage: ChapterListPage? = null

    /**
     * Created in doOnCreated before any observer or click handler can run, since all of them read
     * it.
     */
    private lateinit var viewModel: ChapterViewModel
    /**
     * Launch flag only; isNightMode also requires ReadBookControl to report night.
     */
    private var enableNightTheme: Boolean = false
    private var coverUrl: String = ""
    private var bookAuthor: String = ""
    private var bookName: String = ""
    private var startChapterIndex: Int = 0
    private var bookId: String = ""

    companion object {
        /**
         * Does nothing when context is null or bookId is blank; otherwise every argument travels
         * as an extra under the key doOnCreated reads back.
         */
        fun start(
            context: Context?,
            bookId: String,
            bookName: String?,
            bookAuthor: String?,
            coverUrl: String?,
            startChapterIndex: Int = 0,
            enableNightTheme: Boolean = false,
            fromReadBook: Boolean = false
        ) {
            if (context != null && bookId.isNotBlank()) {
                Intent(context, ChapterListActivity::class.java).apply {
                    putExtra("bookId", bookId)
                    putExtra("startChapterIndex", startChapterIndex)
                    putExtra("bookName", bookName)
                    putExtra("bookAuthor", bookAuthor)
                    putExtra("coverUrl", coverUrl)
                    putExtra("enableNightTheme", enableNightTheme)
                    putExtra("fromReadBook", fromReadBook)
                }.also {
                    context.startActivity(it)
                }
            }
        }
    }


    override fun getLayoutResId(): Int = R.layout.activity_chapter_list

    /**
     * Order matters here: extras first, then the view model, adapter and views, then the
     * observers, and only then the load calls, so no LiveData update arrives before the UI can
     * handle it.
     */
    override fun doOnCreated(savedInstanceState: Bundle?) {
        startTime = System.currentTimeMillis()

        // With no intent or an empty book id there is nothing to list, so the screen closes at
        // once.
        intent ?: run {
            finish()
            return
        }

        bookId = intent.getStringExtra("bookId") ?: ""
        if (bookId.isEmpty()) {
            finish()
            return
        }

        startChapterIndex = intent.getIntExtra("startChapterIndex", 0)

        bookName = intent.getStringExtra("bookName") ?: ""
        bookAuthor = intent.getStringExtra("bookAuthor") ?: ""
        coverUrl = intent.getStringExtra("coverUrl") ?: ""
        enableNightTheme = intent.getBooleanExtra("enableNightTheme", false)
        fromReadBook = intent.getBooleanExtra("fromReadBook", false)


        // getDrawable without a theme is the older Resources call; both dividers are kept as
        // fields so applyTheme can swap them rather than stack new ones.
        dayDivider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            setDrawable(resources.getDrawable(R.drawable.chapter_list_item_divider))
        }
        nightDivider =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
                setDrawable(resources.getDrawable(R.drawable.chapter_list_item_divider_night))
            }

        // The factory carries the book identity into the model; the starting chapter is then set
        // so the adapter can read the read position and tail offset just below.
        viewModel = getViewModel<ChapterViewModel>(
            ChapterViewModel::class.java,
            ChapterViewModelFactory(bookId, bookName, bookAuthor, coverUrl)
        ).apply {
            this.setReadChapterPosition(startChapterIndex)
        }

        findViewById<FrameLayout>(R.id.backBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.orderBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.previousPageBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.nextPageBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.pageIndicatorView).setOnClickListener(this)

        chapterListAdapter.apply {
            readChapterPosition = viewModel.getReadChapterPosition()
            tailOffset = viewModel.getTailOffset()

            // 章节点击事件 - 传递当前章节索引
            setOnItemClickListener { _, _, position ->
                onChapterClick(position)
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            if (isNightMode()) {
                addItemDecoration(nightDivider)
            } else {
                addItemDecoration(dayDivider)
            }
            adapter = chapterListAdapter
        }

        // Every control stays disabled until data arrives: showChapters enables orderBtn and
        // showPagination enables the pager controls. Pull-to-refresh stays off, but the spinner is
        // shown until loadState turns it off.
        findViewById<TextView>(R.id.orderBtn).isEnabled = false
        findViewById<TextView>(R.id.previousPageBtn).isEnabled = false
        findViewById<TextView>(R.id.nextPageBtn).isEnabled = false
        findViewById<TextView>(R.id.pageIndicatorView).isEnabled = false
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(true)
        // applyTheme also runs on every resume, so the view state it sets must be safe to apply
        // more than once.
        applyTheme()
        observeViewModel()

        PageLoadReporter.chapterListPending = true

        // Both loads go through the model; results come back only through the LiveData observed
        // above.
        viewModel.loadChapters()
        viewModel.loadPage()
    }

    /**
     * In night mode both bars take the night background color; otherwise the base class defaults
     * are used.
     */
    override fun initSystemBar() {
        if (isNightMode()) {
            setupCommonSystemBar(
                resources.getColor(R.color.night_theme_bg_color),
                resources.getColor(R.color.night_theme_bg_color),
                false,
                false
            )
        } else {
            setupCommonSystemBar()
        }
    }

    /**
     * Restyles the whole screen for the current mode. It is called from doOnCreated and from every
     * onResume, so it can follow a night setting changed in the reader.
     */
    private fun applyTheme() {
        initSystemBar()
        if (isNightMode()) {
            findViewById<LinearLayout>(R.id.chapterListRootView).setBackgroundResource(R.color.night_theme_bg_color)
            // 顶部栏夜间样式
            findViewById<ImageView>(R.id.backImageView).setImageResource(R.drawable.toolbar_light_back_btn)
            findViewById<TextView>(R.id.titleView).apply {
                setTextColor(context.resources.getColor(R.color.main_text_night_color))
            }
            updateOrderButton()
            findViewById<View>(R.id.divider1View)
                .setBackgroundColor(resources.getColor(R.color.divider_night_color))
            // 章节列表夜间样式
            findViewById<RecyclerView>(R.id.recyclerView).apply {
                // Removes the divider added earlier before adding the current one; without this,
                // each resume would stack another divider.
                if (itemDecorationCount > 0) {
                    removeItemDecorationAt(0)
                }
                addItemDecoration(nightDivider)
                invalidateItemDecorations()
            }


            // Rebinds every row so the adapter can redraw items in the current theme.
            chapterListAdapter.notifyDataSetChanged()

            // 底部栏夜间样式
            findViewById<View>(R.id.divider2View)
                .setBackgroundColor(resources.getColor(R.color.divider_night_color))
            findViewById<TextView>(R.id.previousPageBtn).apply {
                setTextColor(context.resources.getColor(R.color.main_text_night_color))
                setBackgroundResource(R.drawable.paging_btn_night_bg)
            }
            findViewById<TextView>(R.id.pageIndicatorView).apply {
                setTextColor(context.resources.getColor(R.color.main_text_night_color))
                setBackgroundResource(R.drawable.paging_btn_night_bg)
            }
            findViewById<TextView>(R.id.nextPageBtn).apply {
                setTextColor(context.resources.getColor(R.color.main_text_night_color))
                setBackgroundResource(R.drawable.paging_btn_night_bg)
            }

        } else {
            findViewById<LinearLayout>(R.id.chapterListRootView).setBackgroundResource(R.color.white)
            findViewById<ImageView>(R.id.backImageView).setImageResource(R.drawable.toolbar_back_btn)
            findViewById<TextView>(R.id.titleView).apply {
                setTextColor(context.resources.getColor(R.color.main_text_color))
            }
            updateOrderButton()
            findViewById<View>(R.id.divider1View)
                .setBackgroundColor(resources.getColor(R.color.divider_color))
            // 章节列表日间样式
            findViewById<RecyclerView>(R.id.recyclerView).apply {
                if (itemDecorationCount > 0) {
                    removeItemDecorationAt(0)
                }
                addItemDecoration(dayDivider)
                invalidateItemDecorations()
            }
            chapterListAdapter.notifyDataSetChanged()
            // 底部栏日间样式
            findViewById<View>(R.id.divider2View)
                .setBackgroundColor(Color.parseColor("#dfdfdf"))
            findViewById<TextView>(R.id.previousPageBtn).apply {
                setTextColor(resources.getColor(R.color.paging_btn_text_color))
                setBackgroundResource(R.drawable.paging_btn_bg)
            }
            findViewById<TextView>(R.id.pageIndicatorView).apply {
                setTextColor(resources.getColor(R.color.main_primary_color))
                setBackgroundResource(R.drawable.paging_btn_bg)
            }
            findViewById<TextView>(R.id.nextPageBtn).apply {
                setTextColor(resources.getColor(R.color.paging_btn_text_color))
                setBackgroundResource(R.drawable.paging_btn_bg)
            }
        }
    }

    /**
     * Each observer is tied to this activity's lifecycle, so updates stop when the screen is
     * destroyed.
     */
    private fun observeViewModel() {
        // 加载状态
        viewModel.loadState.observe(this) { state ->
            when (state) {
                is ResourceState.Loading -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                }

                is ResourceState.Success -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    // Kept for onChapterClick, which checks it to choose between the buy dialog
                    // and direct selection; until a Success arrives it is null and taps go
                    // straight to onChapterSelected.
                    chapterListPage = state.data as ChapterListPage

                }

                else -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                }
            }
        }
        // 分页信息
        viewModel.pagination.observe(this) { pagination ->
            showPagination(pagination)
        }
        // 章节列表
        viewModel.chapters.observe(this) { chapters ->
            showChapters(chapters)
        }
        // 已购章节列表
        viewModel.purchasedChapters.observe(this) { chapters ->
            if (!chapters.isNullOrEmpty()) {
                chapterListAdapter.setPurchasedChapters(chapters)
            }
        }
        // 已购章节详细信息
        viewModel.purchasedChapterInfos.observe(this) { data ->
            if (!data.isNullOrEmpty()) {
                chapterListAdapter.setPurchasedChapters(data)
            } else {
                chapterListAdapter.notifyDataSetChanged()
            }
        }
        // Each emitted intention opens the reader through openReadBook; a null value is ignored
        // there.
        viewModel.readIntention.observe(this) { data ->
            openReadBook(data)
        }
        viewModel.buyResult.observe(this) { result ->
            handleBuyResult(result)
        }
        viewModel.nightMode.observe(this) {
            chapterListAdapter.notifyDataSetChanged()
        }
        // A recharge finished elsewhere reaches the open buy dialog, if one exists; the result
        // value itself is not read.
        LiveEventBus.get("rechargeSuccess", LocalRechargeResult::class.java).observe(this) { result ->
            // 充值成功，通知购买弹窗
            buyDialog?.onRechargeSuccess()
        }

    }

    /**
     * Null pagination is ignored. pageIndex is 1-based: on page 1 of 4 previous is disabled and
     * next enabled, the indicator reads "1/4", and on page 4 next is disabled.
     */
    private fun showPagination(pagination: Pagination?) {
        pagination ?: return
        pageIndex = pagination.pageIndex
        pageNum = pagination.pageNum
        // 生成页码列表
        if (pageNumbers.isEmpty()) {
            for (i in 1..pageNum) {
                pageNumbers.add(i.toString())
            }
        }
        // the read chapter is marked on its own page (tailOffset), at its row there
        chapterListAdapter.readChapterPosition = pageIndex
        // Same row mapping as the first scroll in showChapters, e.g. read position 123 with
        // pageSize 50 gives row 23.
        chapterListAdapter.currentPosition = viewModel.getReadChapterPosition() % pageSize
        findViewById<TextView>(R.id.previousPageBtn).isEnabled = !(pagination.pageIndex == 1)
        findViewById<TextView>(R.id.nextPageBtn).isEnabled =
            pagination.pageIndex != pagination.pageNum
        findViewById<TextView>(R.id.pageIndicatorView).text =
            "${pagination.pageIndex}/${pagination.pageNum}"
        findViewById<TextView>(R.id.pageIndicatorView).isEnabled = true
    }

    /**
     * Label and arrow show the adapter's current order, in day or night colors; it runs after
     * every reverse and every theme pass.
     */
    private fun updateOrderButton() {
        if (chapterListAdapter.isAscending()) {
            findViewById<TextView>(R.id.orderBtn).text = getString(R.string.asc_order)
            if (isNightMode()) {
                findViewById<TextView>(R.id.orderBtn).setTextColor(resources.getColor(R.color.main_text_night_color))
                findViewById<TextView>(R.id.orderBtn)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.asc_order_night, 0)
            } else {
                findViewById<TextView>(R.id.orderBtn).setTextColor(resources.getColor(R.color.main_text_color))
                findViewById<TextView>(R.id.orderBtn)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.asc_order, 0)
            }
        } else {
            findViewById<TextView>(R.id.orderBtn).text = getString(R.string.desc_order)
            if (isNightMode()) {
                findViewById<TextView>(R.id.orderBtn).setTextColor(resources.getColor(R.color.main_text_night_color))
                findViewById<TextView>(R.id.orderBtn)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.desc_order_night, 0)
            } else {
                findViewById<TextView>(R.id.orderBtn).setTextColor(resources.getColor(R.color.main_text_color))
                findViewById<TextView>(R.id.orderBtn)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.desc_order, 0)
            }
        }
    }

    /**
     * A null list is shown as empty. Only the first delivery scrolls to the read chapter's row;
     * later pages, reached by paging or picking, start at the top.
     */
    private fun showChapters(chapters: ArrayList<Chapter>?) {
        findViewById<TextView>(R.id.orderBtn).isEnabled = true
        chapterListAdapter.setChapters(chapters ?: ArrayList())
        //  首次加载滚动到当前章节所在的位置，其他页面滚动到第一章
        if (firstLoad) {
            firstLoad = false
            findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager?.scrollToPosition(viewModel.getReadChapterPosition() % pageSize)
        } else {
            findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager?.scrollToPosition(0)
        }
    }

    /**
     * Returns silently until showPagination has supplied a positive page index, a page count and
     * the labels.
     */
    private fun showPagePicker() {
        if (pageNumbers.isEmpty() || pageIndex <= 0 || pageNum <= 0) {
            return
        }
        // The chosen label is parsed back to its page number, which the model loads; the next
        // pagination update then refreshes the controls.
        val pagePickerDialog = PagePickerDialog(this) { position, _, _, _ ->
            val pageIndex = Integer.parseInt(pageNumbers[position])
            viewModel.onPageSelected(pageIndex)
        }.apply {
            setTitle(getString(R.string.page_picker_title))
            setItemTextSize(15)
            setItemSize(23)
            setItemPadding(13)
            setConfirmText(getString(R.string.confirm))
            setConfirmColor(
                if (isNightMode()) resources.getColor(R.color.main_primary_night_color)
                else resources.getColor(R.color.main_primary_color)
            )
            setCancelText(getString(R.string.cancel))
            setCancelColor(
                if (isNightMode()) resources.getColor(R.color.main_text_night_color)
                else resources.getColor(R.color.second_text_color)
            )
            setBackgroundColor(
                if (isNightMode()) resources.getColor(R.color.night_theme_bg_color)
                else resources.getColor(R.color.white)
            )
            setPanelColor(
                if (isNightMode()) resources.getColor(R.color.night_theme_bg_color)
                else resources.getColor(R.color.white)
            )
            setTextColor(
                if (isNightMode()) resources.getColor(R.color.main_text_night_color)
                else resources.getColor(R.color.main_text_color)
            )
            setDividerColor(
                if (isNightMode()) Color.parseColor("#3d3d3d")
                else resources.getColor(R.color.divider_color)
            )
            setSelectedColor(
                if (isNightMode()) resources.getColor(R.color.main_primary_night_color)
                else resources.getColor(R.color.main_text_color)
            )
            setUnselectedColor(
                if (isNightMode()) resources.getColor(R.color.main_text_night_color)
                else resources.getColor(R.color.second_text_color)
            )
            // The picker is attached to the activity's content view.
            setParent(window.decorView.findViewById<ViewGroup>(android.R.id.content))

        }.create()
        pagePickerDialog.setNumbers(pageNumbers)
        // Picker positions are zero-based, so page 3 is preselected at position 2.
        pagePickerDialog.setSelected(pageIndex - 1)
        pagePickerDialog.show()
    }

    /**
     * 打开阅读界面
     */
    private fun openReadBook(readIntentionData: ReadIntentionData?) {
        // A null intention does nothing; otherwise the reader is started, and this screen also
        // closes if it was opened from the reader.
        readIntentionData ?: return
        ReadBookActivity.start(this, readIntentionData)
        if (fromReadBook) {
            // 从阅读器进入时关闭当前页面
            finish()
        }
    }


    /**
     * 章节点击事件
     * @param position 当前章节在recyclerview中的索引
     */
    private fun onChapterClick(position: Int) {
        // Rows the adapter cannot return are ignored.
        val chapter = chapterListAdapter.getItem(position)
        chapter ?: return
        // 计算章节索引
        val startIndex = (pageIndex - 1) * pageSize
        val chapterIndex = if (chapterListAdapter.isAscending()) {
            startIndex + position
        } else {
            startIndex + (chapterListAdapter.getItemCount() - position - 1)
        }
        // The model keeps the read position; the adapter copies it back so the tapped chapter is
        // marked before the next page load.
        viewModel.setReadChapterPosition(chapterIndex)
        chapterListAdapter.readChapterPosition = viewModel.getReadChapterPosition()
        chapterListAdapter.tailOffset = viewModel.getTailOffset()
        // 判断书籍类型
        if (chapterListPage != null && chapterListPage?.isFullBook() == true) {
            val fullBook = FullBook(
                bookId,
                bookName,
                bookAuthor,
                coverUrl,
                chapterListPage!!.fullPrice,
                chapter,
                chapterIndex,
            )
            // One dialog is reused for the life of the screen; each tap gives it new data and a
            // new listener, so onBuy always buys the chapter last tapped.
            if (buyDialog == null) {
                buyDialog = BuyDialog(this, true)
            }
            buyDialog?.apply {
                show()
                setData(fullBook)
                setListener(object : BuyDialog.Listener {
                    override fun onRecharge() {
                        // Recharge opens outside this screen; its success comes back through the
                        // rechargeSuccess event observed in observeViewModel.
                        PayBizManager.startRecharge(
                            this@ChapterListActivity,
                        )
                    }

                    override fun onBuy() {
                        viewModel.buyChapter(fullBook)
                    }

                })
            }
        } else {
            viewModel.onChapterSelected(chapterIndex)
        }
    }

    /**
     * 处理购买结果
     */
    private fun handleBuyResult(result: ResourceState<FullBook>?) {
        when (result) {
            is ResourceState.Success -> {
                buyDialog?.dismiss()
                result.data ?: return
                if (result.message.isNullOrEmpty()) {
                    ToastUtil.showToast(
                        this@ChapterListActivity,
                        R.string.buy_success
                    )
                } else {
                    ToastUtil.showToast(
                        this@ChapterListActivity,
                        result.message
                    )
                }
                chapterListPage?.setFullBookOwned()
                viewModel.onChapterSelected(result.data!!.chapterIndex)
            }

            is ResourceState.ErrorState -> {
                // A failure without an error object is ignored. Any non-blank message is shown,
                // and error code 10011 from an HTTP failure also opens recharge.
                val error = result.error ?: return
                val errorMsg = error.message
                if (!errorMsg.isNullOrBlank()) {
                    ToastUtil.showToast(this, errorMsg)
                }
                if (error is CDHttpException && error.errorCode == 10011) {
                    PayBizManager.startRecharge(this@ChapterListActivity)
                }
            }

            else -> {
                // do nothing
            }

        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                finish()
            }

            // The click position reported reflects the order before the reverse; the label is
            // updated after it.
            R.id.orderBtn -> {
                if (chapterListAdapter.isAscending()) {
                    SensorsDataHelper.reportCDClickPosition(60020100)
                } else {
                    SensorsDataHelper.reportCDClickPosition(60020200)
                }
                chapterListAdapter.reverseChapters()
                updateOrderButton()
            }

            R.id.pageIndicatorView -> {
                showPagePicker()
            }

            R.id.previousPageBtn -> {
                SensorsDataHelper.reportCDClickPosition(60020300)
                // Paging is done by the model; the buttons change only when the new pagination
                // arrives.
                viewModel.previousPage()
            }

            R.id.nextPageBtn -> {
                SensorsDataHelper.reportCDClickPosition(60020400)
                viewModel.nextPage()
            }
        }
    }

    /**
     * Runs after doOnCreated as well, so the first resume also calls refresh on top of the loads
     * already started there.
     */
    override fun onResume() {
        super.onResume()
        applyTheme()
        if (reloadOnResume) {
            reloadOnResume = false
            viewModel.reload()
        } else {
            viewModel.refresh()
        }


        // Reported only once per instance: the time from doOnCreated to the first resume, in
        // milliseconds.
        if (!pageViewReported) {
            pageViewReported = true
            SensorsDataHelper.reportPageViewLoadTiming(
                60000013, (System.currentTimeMillis() - startTime)
            )
        }

    }

    /**
     * Any stop, such as opening the reader or leaving the app, makes the next resume reload
     * instead of refresh.
     */
    override fun onStop() {
        reloadOnResume = true
        super.onStop()
    }

    /**
     * Night styling needs both the launch flag and the reader's night setting; with the flag off
     * the screen stays in day colors whatever the reader uses.
     */
    private fun isNightMode(): Boolean {
        return enableNightTheme && readBookControl.isNight
    }


}
