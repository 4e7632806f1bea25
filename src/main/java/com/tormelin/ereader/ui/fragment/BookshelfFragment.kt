/*
 * Runs the bookshelf tab: BookshelfViewModel supplies shelf books, ad config, top area, watch-ad
 * task and bottom recommendations through observables, and this fragment renders them and sends
 * taps back. bindBooks merges books and loaded native ads into one adapter list, and it runs again
 * whenever books change or an ad finishes loading, so ads appear as they arrive. LiveEventBus
 * events from the toolbar popup and other screens open history or the help chat, enter edit mode
 * or fetch data again. Showing the tab refreshes the shelf and top area, and hiding it leaves edit
 * mode.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tracking.pageload.PageLoadReporter
import bookshelf.popup.BookshelfToolbarPopup
import coil.load
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.BookshelfAdConfig
import com.tormelin.ereader.model.BookshelfAdapterItem
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.model.BookshelfWatchAdTaskPage
import com.tormelin.ereader.model.LocalBookshelfTopArea
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookshelfRecommendActivity
import com.tormelin.ereader.ui.activity.ChangeLanguageActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.ReadHistoryActivity
import com.tormelin.ereader.ui.activity.SearchActivity
import com.tormelin.ereader.ui.adapter.BookshelfAdapter
import com.tormelin.ereader.ui.adapter.BookshelfBottomRecommendListAdapter
import com.tormelin.ereader.ui.widget.BookshelfWatchAdTaskView
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.WatchAdTaskCoolingManager
import com.tormelin.ereader.viewmodel.BookshelfViewModel
import com.tormelin.ereader.widget.BookshelfCheckDialog
import com.tormelin.ereader3.en.R
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 书架 tab: the user's shelf books (open in the reader, delete in edit mode), the top recommend
 * banner, the watch-ad task, native ad cells, the "you may like" list and the toolbar (search,
 * language, the popup with reading history, help chat and edit).
 */
class BookshelfFragment : BaseBusFragment(), View.OnClickListener {

    companion object {
        /**
         * Column count of the shelf grid, and also the span given to a full-width cell.
         */
        private const val SPAN_COUNT = 3

        fun newInstance(): BookshelfFragment = BookshelfFragment()
    }

    private val viewModel by lazy { getViewModel(BookshelfViewModel::class.java) }

    private val bookshelfAdapter = BookshelfAdapter()
    private val bottomRecommendAdapter = BookshelfBottomRecommendListAdapter()

    private lateinit var toolbarNormalView: View
    private lateinit var toolbarFinishEditBtn: View
    private lateinit var changeLanguageTipView: View
    private lateinit var topBannerGroupView: View
    private lateinit var watchAdTaskView: BookshelfWatchAdTaskView
    private lateinit var bottomRecommendGroupView: View

    /**
     * Latest shelf books, kept so bindBooks can rebuild the list when an ad arrives later.
     */
    private var books: List<BookshelfBook> = emptyList()
    /**
     * Latest ad config; a default config applies until the view model sends one.
     */
    private var adConfig = BookshelfAdConfig()
    /**
     * Native ads for the current config in the order they loaded; bindBooks hands them out by
     * index, and they are cleared through the view model on reload and when the view is destroyed.
     */
    private val nativeAds = ArrayList<NativeAd>()
    /**
     * Kept for the banner tap, which opens the whole recommend list.
     */
    private var topArea: LocalBookshelfTopArea? = null

    override fun getLayoutResId(): Int = R.layout.fragment_bookshelf

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews(view)
        observeViewModel()
        observeEvents()
        // Loads the shelf and the top area; the language tip and the bottom recommendations are
        // requested only here, not on later refreshes.
        refresh()
        viewModel.checkToolbarChangeLanguageTip()
        viewModel.getBottomRecommendData()
    }

    private fun initViews(view: View) {
        toolbarNormalView = view.findViewById(R.id.toolbarNormalView)
        toolbarFinishEditBtn = view.findViewById(R.id.toolbarFinishEditBtn)
        changeLanguageTipView = view.findViewById(R.id.toolbarChangeLanguageTipView)
        topBannerGroupView = view.findViewById(R.id.topBannerGroupView)
        watchAdTaskView = view.findViewById(R.id.watchAdTaskView)
        bottomRecommendGroupView = view.findViewById(R.id.bottomRecommendGroupView)
        listOf(R.id.toolbarSearchBtn, R.id.toolbarChangeLanguageBtn, R.id.toolbarMoreBtn, R.id.toolbarFinishEditBtn)
            .forEach { view.findViewById<View>(it).setOnClickListener(this) }
        topBannerGroupView.setOnClickListener(this)

        val grid = GridLayoutManager(context, SPAN_COUNT)
        // An ad cell takes a whole line.
        grid.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Positions with no item count as one span.
            override fun getSpanSize(position: Int): Int =
                if (bookshelfAdapter.getItem(position)?.itemType == BookshelfAdapterItem.TYPE_ADMOB_AD) SPAN_COUNT else 1
        }
        view.findViewById<RecyclerView>(R.id.bookshelfRecyclerView).apply {
            // Nested scrolling is switched off for this list, as it is for the bottom recommend
            // list.
            isNestedScrollingEnabled = false
            layoutManager = grid
            adapter = bookshelfAdapter
        }
        bookshelfAdapter.setOnItemClickListener { _, _, position ->
            val item = bookshelfAdapter.getItem(position) ?: return@setOnItemClickListener
            when (item.itemType) {
                BookshelfAdapterItem.TYPE_BOOK -> {
                    val book = item.data as? BookshelfBook ?: return@setOnItemClickListener
                    // In edit mode a tap asks to delete the book instead of opening it; reading
                    // starts later, when startReadObservable emits.
                    if (bookshelfAdapter.editMode) {
                        confirmDelete(book)
                    } else {
                        viewModel.startRead(book.bookId, book.chapterId, book.readLastChapter)
                    }
                }
                // The add cell switches to the bookstore.
                BookshelfAdapterItem.TYPE_ADD -> MainActivity.startBookstore(activity)
            }
        }
        bookshelfAdapter.setOnItemChildClickListener { _, child, position ->
            val item = bookshelfAdapter.getItem(position) ?: return@setOnItemChildClickListener
            when (child.id) {
                R.id.deleteBtn -> (item.data as? BookshelfBook)?.let { confirmDelete(it) }
                // The close button on an ad acts only while the config's remove-ad offer is valid,
                // and then runs removeAdUrl.
                R.id.closeAdBtn -> if (adConfig.showRemoveAdValid()) {
                    NdActionUtil.execute(requireActivity(), adConfig.removeAdUrl)
                }
            }
        }

        view.findViewById<RecyclerView>(R.id.bottomRecommendRecyclerView).apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = bottomRecommendAdapter
        }
        bottomRecommendAdapter.setOnItemClickListener { _, _, position ->
            bottomRecommendAdapter.getItem(position)?.let {
                BookDetailActivity.startWithBook(activity, it.bookId, it.bookName, it.imgUrl)
            }
        }

        watchAdTaskView.setOnWatchAdTaskListener(object : BookshelfWatchAdTaskView.WatchAdTaskListener {
            override fun onWatchLinkClick(link: String) {
                // A blank link is ignored; any other link runs with bookshelfWatchAdTask as the
                // rewarded ad's source.
                if (link.isBlank()) return
                NdActionUtil.ActionUrl(
                    activity, link,
                    LocalNdActionExtraParams(watchRewardAdFrom = "bookshelfWatchAdTask")
                )
            }

            override fun onReceiveBonus(taskId: Int) {
                viewModel.receiveWatchAdTaskBonus(taskId)
            }

            override fun onCoolingClick() {
                WatchAdTaskCoolingFragment.newInstance(1).show(childFragmentManager, "watchAdTaskCoolingFragment")
            }
        })
    }

    private fun observeViewModel() {
        viewModel.bookshelfBooksObservable.observe(viewLifecycleOwner) {
            books = it
            bindBooks()
        }
        viewModel.adConfigObservable.observe(viewLifecycleOwner) {
            adConfig = it
            // The ad close buttons follow the same validity check used when one is tapped, and
            // each new config reloads every native ad.
            bookshelfAdapter.showCloseAd = it.showRemoveAdValid()
            loadNativeAds()
        }
        viewModel.startReadObservable.observe(viewLifecycleOwner) {
            ReadBookActivity.start(activity, it)
        }
        viewModel.topAreaObservable.observe(viewLifecycleOwner) { bindTopArea(it) }
        viewModel.receiveWatchAdTaskBonusObservable.observe(viewLifecycleOwner) {
            // After a bonus is received the task page is fetched again, so the task view shows the
            // new state.
            viewModel.getWatchAdTaskPage()
        }
        viewModel.bottomRecommendEnableObservable.observe(viewLifecycleOwner) {
            if (it) bottomRecommendGroupView.visible() else bottomRecommendGroupView.gone()
        }
        viewModel.bottomRecommendDataObservable.observe(viewLifecycleOwner) {
            // The list is read from the view model's bottomRecommendBooks, not from the emitted
            // value.
            bottomRecommendAdapter.setNewData(viewModel.bottomRecommendBooks)
            if (viewModel.bottomRecommendBooks.isEmpty()) {
                bottomRecommendGroupView.gone()
            } else {
                bottomRecommendGroupView.visible()
                // Exposure is reported for every position, so three books report indices 0, 1 and
                // 2.
                viewModel.reportBottomRecommendExposure(
                    ArrayList(viewModel.bottomRecommendBooks.indices.toList()), viewModel.bottomRecommendBooks
                )
            }
        }
        viewModel.toolbarChangeLanguageTipObservable.observe(viewLifecycleOwner) { clicked ->
            if (clicked) changeLanguageTipView.gone() else changeLanguageTipView.visible()
        }
    }

    private fun observeEvents() {
        LiveEventBus.get<Unit>("bookshelfToolbarPopupReadHistory").observe(viewLifecycleOwner) {
            ReadHistoryActivity.start(activity)
        }
        LiveEventBus.get<Unit>("bookshelfToolbarPopupShowCustomService").observe(viewLifecycleOwner) {
            activity?.let { CDCustomService.showConversationView(it) }
        }
        LiveEventBus.get<Unit>("bookshelfToolbarPopupEdit").observe(viewLifecycleOwner) {
            setEditMode(true)
        }
        LiveEventBus.get<Any>("notifyBookshelfUpdate").observe(viewLifecycleOwner) {
            viewModel.getBookshelfList()
        }
        LiveEventBus.get<Any>("userChanged").observe(viewLifecycleOwner) { refresh() }
        LiveEventBus.get<Any>("notifyBookshelfWatchAdTaskUpdate").observe(viewLifecycleOwner) {
            viewModel.getWatchAdTaskPage()
        }
        LiveEventBus.get<Any>("watchRewardAdReportSuccess").observe(viewLifecycleOwner) {
            // Records the watch with WatchAdTaskCoolingManager before fetching the task page
            // again.
            WatchAdTaskCoolingManager.watchBookshelfAd()
            viewModel.getWatchAdTaskPage()
        }
    }

    private fun refresh() {
        // Marks the shelf as pending for the page-load report before the request goes out.
        PageLoadReporter.bookshelfPending = true
        viewModel.getBookshelfList()
        viewModel.getTopArea()
    }

    /** The shelf books, an ad cell after every everyNum books from positionIndex on, and the add cell. */
    private fun bindBooks() {
        val items = ArrayList<BookshelfAdapterItem>()
        var adIndex = 0
        books.forEachIndexed { index, book ->
            items.add(BookshelfAdapterItem(BookshelfAdapterItem.TYPE_BOOK, book))
            val count = index + 1
            // With positionIndex 3 and everyNum 4, ads are due after books 3, 7, 11 and so on; an
            // everyNum of 0 turns ads off.
            val adDue = adConfig.everyNum > 0 && count >= adConfig.positionIndex &&
                (count - adConfig.positionIndex) % adConfig.everyNum == 0
            // An ad is placed only while loaded ads remain and maxNum has not been reached, so due
            // slots past that stay empty.
            if (adDue && adIndex < nativeAds.size && adIndex < adConfig.maxNum) {
                items.add(BookshelfAdapterItem(BookshelfAdapterItem.TYPE_ADMOB_AD, nativeAds[adIndex++]))
            }
        }
        // The add cell is always last, even when the shelf is empty.
        items.add(BookshelfAdapterItem(BookshelfAdapterItem.TYPE_ADD, null))
        bookshelfAdapter.setNewData(items)
        // Exposure covers every item, ads and the add cell included.
        viewModel.reportBookshelfExposure(ArrayList(items.indices.toList()), items)
    }

    /** One native ad per ad unit of the config, up to maxNum; each load rebinds the shelf. */
    private fun loadNativeAds() {
        // Old ads go to the view model to be cleared before the list is emptied, so a new config
        // starts with no ads.
        viewModel.clearNativeAdmobAd(ArrayList<NativeAd?>(nativeAds))
        nativeAds.clear()
        // Without a context no ads load and the shelf shows books only.
        val context = context ?: return
        // At most maxNum units are requested, in list order, but ads are added in the order they
        // finish loading.
        adConfig.admobAdList.take(adConfig.maxNum).forEach { ad ->
            AdLoader.Builder(context, ad.unitID)
                .forNativeAd { nativeAd ->
                    if (isAdded) {
                        nativeAds.add(nativeAd)
                        bindBooks()
                    } else {
                        nativeAd.destroy()
                    }
                }
                .build()
                .loadAd(AdRequest.Builder().build())
        }
    }

    private fun bindTopArea(area: LocalBookshelfTopArea) {
        topArea = area
        val recommendBooks = area.recommendPage?.bookList ?: arrayListOf()
        if (recommendBooks.isEmpty()) {
            topBannerGroupView.gone()
        } else {
            topBannerGroupView.visible()
            // Only the first recommended book's cover is shown, with the default cover while it
            // loads or if it fails.
            view?.findViewById<ImageView>(R.id.topBannerImageView)?.load(recommendBooks[0].coverImgUrl) {
                placeholder(R.drawable.default_book_cover_icon)
                error(R.drawable.default_book_cover_icon)
            }
            view?.findViewById<TextView>(R.id.topBannerHintView)?.text =
                area.recommendPage?.title?.takeIf { it.isNotBlank() } ?: recommendBooks[0].bookName
            view?.findViewById<TextView>(R.id.topBannerNumView)?.text = recommendBooks.size.toString()
        }
        val taskPage: BookshelfWatchAdTaskPage? = area.watchAdTaskPage
        // A missing task page or a task id of 0 hides the task view; otherwise the view is bound
        // and the view model checks the rewarded ad preload.
        if (taskPage == null || taskPage.watchAdTaskInfo.taskId == 0) {
            watchAdTaskView.gone()
        } else {
            watchAdTaskView.visible()
            watchAdTaskView.setupData(taskPage)
            viewModel.checkBookshelfPreloadRewardedAd()
        }
    }

    private fun confirmDelete(book: BookshelfBook) {
        val dialog = BookshelfCheckDialog(requireContext())
        dialog.setMessage(getString(R.string.bookshelf_delete_confirm, book.bookName))
        dialog.listener = object : BookshelfCheckDialog.ConfirmCancelListener {
            override fun onConfirm() {
                viewModel.deleteBook(book)
                // Either button closes the dialog, and only confirm deletes.
                dialog.dismiss()
            }

            override fun onCancel() {
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    private fun setEditMode(edit: Boolean) {
        // Edit mode swaps the normal toolbar for the finish button, and leaving it swaps them
        // back.
        bookshelfAdapter.editMode = edit
        if (edit) {
            toolbarNormalView.gone()
            toolbarFinishEditBtn.visible()
        } else {
            toolbarFinishEditBtn.gone()
            toolbarNormalView.visible()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.toolbarSearchBtn -> SearchActivity.start(activity, "Bookshelf")
            R.id.toolbarChangeLanguageBtn -> {
                // Records the tip click before the language screen opens.
                viewModel.toolbarChangeLanguageTipClick()
                ChangeLanguageActivity.start(requireContext())
            }
            R.id.toolbarMoreBtn -> BookshelfToolbarPopup(requireContext()).showAsDropDown(v)
            R.id.toolbarFinishEditBtn -> setEditMode(false)
            R.id.topBannerGroupView -> {
                // Nothing opens until a top area with a recommend page has been bound.
                val recommendBooks = topArea?.recommendPage?.bookList ?: return
                BookshelfRecommendActivity.start(activity, recommendBooks)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The task view animates only while the tab is visible.
        watchAdTaskView.setAnimationPlaying(!hidden)
        if (!hidden) {
            refresh()
            watchAdTaskView.checkCooling()
        } else {
            // Hiding the tab leaves edit mode, so the shelf is back in normal mode when it is
            // shown again.
            setEditMode(false)
        }
    }

    override fun onDestroyView() {
        // Ads are cleared with the view; when a new view observes adConfigObservable, LiveData
        // delivers the latest config again and the ads reload.
        viewModel.clearNativeAdmobAd(ArrayList<NativeAd?>(nativeAds))
        nativeAds.clear()
        super.onDestroyView()
    }
}
