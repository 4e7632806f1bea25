/*
 * Hosts the bookstore screen. It has a tab strip driven by a CommonNavigator indicator above a
 * ViewPager of server-defined pages, plus a search toolbar, a bonus animation entry and a
 * temporary recent-read banner. Server tabs arrive through the view model's observable and
 * updateTabItems turns them into tabItems, after which setupPager builds both indicator adapters
 * and the pager adapter over that same list. Pages report their toolbar wishes through
 * StateListener, and updateToolbarStyle combines the stored flag and color with the current tab
 * and isResumed to pick the normal or special style. Tab loading waits for the first resume
 * through requestData, and visible-tab exposure is reported after scroll stops, page changes,
 * resume and pager setup.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager
import coil.Coil
import coil.request.ImageRequest
import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.widgets.lottie.AutoLottieAnimationView
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.BookstoreServerTab
import com.tormelin.ereader.model.LocalBookstoreTabItem
import com.tormelin.ereader.model.LocalRecentReadInfo
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.SearchActivity
import com.tormelin.ereader.ui.adapter.BookstorePagerAdapter
import com.tormelin.ereader.ui.adapter.BookstoreViewPagerIndicatorAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.BookstoreViewModel
import com.tormelin.ereader.widget.NoScrollableViewPager
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_bookstore.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.ObservableHorizontalScrollView

/**
 * Listens to its own view clicks and to pager page changes, and forwards every pager scroll
 * callback to the indicator so the strip follows swipes.
 */
class BookstoreFragment : BaseBusFragment(), View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Shared mutable list that backs both indicator adapters and the pager adapter. updateTabItems
     * clears and refills it in place, so every holder sees the new contents, and positions in it
     * equal pager page indices.
     */
    private val tabItems = arrayListOf<LocalBookstoreTabItem>()

    private val viewModel by lazy { getViewModel(BookstoreViewModel::class.java) }

    private var pagerAdapter: BookstorePagerAdapter? = null

    //工具条变色相关
    private var toolbarBackgroundColor = Color.WHITE
    /**
     * Set by the current page through StateListener. The special style is applied only when this
     * is true and the selected tab's customToolBar is also true.
     */
    private var customToolBarEnabled = false

    override fun getLayoutResId(): Int {
        return R.layout.fragment_bookstore
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // The whole toolbar acts as the search entry; onClick opens SearchActivity for it.
        view.findViewById<LinearLayout>(R.id.toolbar).setOnClickListener(this)

        // bindIndicatorViews runs from the navigator's init callback because the scroll view and
        // title container exist only after the navigator has built its layout.
        navigator = CommonNavigator(view.context).apply {
            setOnInitListener {
                bindIndicatorViews()
            }
        }
        navigator.setOnScrollListener(object : ObservableHorizontalScrollView.OnScrollListener {
            override fun onScrollChanged(
                scrollView: ObservableHorizontalScrollView?,
                x: Int,
                y: Int,
                oldx: Int,
                oldy: Int
            ) {
            }

            // Exposure is reported once the tab strip stops scrolling, not on each scroll step.
            override fun onScrollStopped(scrollView: ObservableHorizontalScrollView?) {
                reportVisibleTabs()
            }
        })
        // With adjust mode off, tabs keep their own widths and the strip can scroll horizontally,
        // which is why reportVisibleTabs has to measure which tabs are on screen.
        navigator.setAdjustMode(false)

        view.findViewById<AutoLottieAnimationView>(R.id.bonusView).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.recentReadGroupView).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.recentReadCloseBtn).setOnClickListener(this)
        val viewPager = view.findViewById<NoScrollableViewPager>(R.id.viewPager)
        // Keeps one page on each side of the current page alive.
        viewPager.offscreenPageLimit = 1
        viewPager.addOnPageChangeListener(this)

        // Pads the top bar by the status bar inset so its background reaches under the status bar,
        // which handleResume makes transparent.
        view.findViewById<LinearLayout>(R.id.topBarContainer)
            .doOnApplyWindowInsets { compat, _, _ ->
                val top = compat.systemWindowInsetTop
                topBarContainer.setPadding(0, top, 0, 0)
            }

        // Registers the observers; the result of getRecentReadInfo then reaches showRecentRead
        // through recentReadObservable.
        observeData()
        viewModel.getRecentReadInfo()

        val user = UserManager.user
        // 默认页不为 2 时，恢复时不再请求标签数据
        if ((user?.defaultPage ?: 1) != 2) {
            // This makes requestData return early on resume. A null user or a null defaultPage
            // falls back to 1 and also skips the fetch; only defaultPage == 2 leaves the flag
            // false.
            dataRequested = true
        }

        // Shows the bonus entry for the current user right away; later changes come through
        // userObservable.
        updateBonusView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the inset listener, the pending auto-hide task and the navigator callbacks so
        // they stop referring to the destroyed view hierarchy.
        topBarContainer?.removeOnApplyWindowInsetsListener()
        recentReadHandler.removeCallbacks(hideRecentReadTask)
        navigator.setOnScrollListener(null)
        navigator.setOnInitListener(null)
    }

    //是否请求过数据
    private var dataRequested = false

    /**
     * The last value passed to showRecentRead, possibly null; onClick reads it to open the book.
     */
    private var _recentReadInfo: LocalRecentReadInfo? = null

    /**
     * Main-thread handler used only for hideRecentReadTask, so the pending hide can be cancelled.
     */
    private val recentReadHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Kept as a single instance so removeCallbacks cancels exactly this pending hide.
     */
    private val hideRecentReadTask = Runnable {
        hideRecentRead()
    }

    private lateinit var navigator: CommonNavigator
    /**
     * Null until the navigator's init callback runs bindIndicatorViews; reportVisibleTabs returns
     * early while either field is null.
     */
    private var tabScrollView: HorizontalScrollView? = null
    private var tabContainer: LinearLayout? = null

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
        handleResume()
    }

    override fun onPause() {
        super.onPause()
        handlePause()
    }

    /**
     * True between onResume and onPause. It gates toolbar restyling and starting the bonus
     * animation, so style changes made while paused take effect on the next resume.
     */
    private var isResumed = false

    private fun applyNormalToolbarStyle() {
        mSystemBar.setStatusBarTextColorDark(true)
        topBarContainer.setBackgroundResource(R.color.white)
        toolbar.setBackgroundResource(R.drawable.bookstore_toolbar_normal_bg)
        searchHintView.setTextColor(resources.getColor(R.color.bookstore_toolbar_normal_search_hint_text_color))
        searchIconView.setImageResource(R.drawable.bookstore_toolbar_search_dark_icon)
        // Swapping the navigator adapter changes the tab styling together with the toolbar.
        navigator.setAdapter(normalIndicatorAdapter)
    }

    private fun applySpecialToolbarStyle() {
        mSystemBar.setStatusBarTextColorDark(false)
        topBarContainer.setBackgroundColor(toolbarBackgroundColor)
        toolbar.setBackgroundResource(R.drawable.bookstore_toolbar_special_bg)
        searchHintView.setTextColor(
            resources.getColor(R.color.bookstore_toolbar_special_search_hint_text_color)
        )
        searchIconView.setImageResource(R.drawable.bookstore_toolbar_search_light_icon)
        navigator.setAdapter(specialIndicatorAdapter)
    }

    /**
     * Any index outside the loaded tabs, including every index before the list arrives, falls back
     * to the first tab. For example, with 4 tabs both 4 and -1 become 0. Exceptions thrown by the
     * pager are swallowed.
     */
    fun setCurrentTab(initialFocusTabIndex: Int) {
        val index = if (initialFocusTabIndex in 0 until tabItems.size) {
            initialFocusTabIndex
        } else {
            0
        }
        try {
            viewPager?.currentItem = index
        } catch (e: Exception) {
        }
    }

    private fun observeData() {
        // Each new list rebuilds tabItems before setupPager runs, because setupPager reads
        // tabItems.
        viewModel.serverTabListResultObservable.observe(viewLifecycleOwner) { tabList ->
            updateTabItems(tabList)
            setupPager()
        }

        UserManager.userObservable.observe(viewLifecycleOwner) {
            if (it == null) {
                return@observe
            }
            updateBonusView()
        }

        viewModel.recentReadObservable.observe(viewLifecycleOwner) {
            showRecentRead(it)
        }

        // Bound to the view's lifecycle, so each view re-creation registers exactly one observer.
        LiveEventBus.get<Unit>("userChanged").observe(viewLifecycleOwner) {
            viewModel.resetServerTabList()
        }
    }

    /**
     * Starts empty so the toolbar style methods can attach an adapter before the first tab list
     * arrives; setupPager replaces both adapters.
     */
    private var specialIndicatorAdapter =
        BookstoreViewPagerIndicatorAdapter(false, arrayListOf())
    private var normalIndicatorAdapter =
        BookstoreViewPagerIndicatorAdapter(true, arrayListOf())

    private val indicatorTabClickListener = object : BookstoreViewPagerIndicatorAdapter.OnTabClickListener {
        override fun onTabClick(view: View, index: Int) {
            // Jumps without animation; when the page actually changes, onPageSelected restyles the
            // toolbar and reports exposure.
            viewPager.setCurrentItem(index, false)
            // The index comes from the indicator; if it is outside tabItems, the click is not
            // reported.
            val tabItem = tabItems.getOrNull(index) ?: return
            SensorsDataHelper.reportCDClick(tabItem.cdTrackPosition)
        }
    }

    private fun setupPager() {
        // Both adapters share tabItems and one click listener and differ only in the boolean flag.
        // The toolbar style decides which one is attached.
        specialIndicatorAdapter = BookstoreViewPagerIndicatorAdapter(false, tabItems)
        specialIndicatorAdapter.setListener(indicatorTabClickListener)

        normalIndicatorAdapter = BookstoreViewPagerIndicatorAdapter(true, tabItems)
        normalIndicatorAdapter.setListener(indicatorTabClickListener)

        // Starts with the special adapter; updateToolbarStyle swaps in the normal one while
        // resumed when the current tab does not use the custom toolbar.
        navigator.adapter = specialIndicatorAdapter

        pagerAdapter = BookstorePagerAdapter(
            tabItems,
            viewModel.schemeId,
            object : StateListener {
                // Turning the custom toolbar off resets the stored color to white, so a later
                // special style never reuses an old page color.
                override fun onStateChanged(customToolBarEnabled: Boolean, backgroundColor: Int) {
                    this@BookstoreFragment.customToolBarEnabled = customToolBarEnabled
                    toolbarBackgroundColor = if (customToolBarEnabled) {
                        backgroundColor
                    } else {
                        Color.WHITE
                    }
                    updateToolbarStyle()
                }

            }, childFragmentManager
        )

        viewPagerIndicator.setNavigator(navigator)

        viewPager.adapter = pagerAdapter

        // Setting the adapter does not pass the current selection through this fragment's
        // onPageSelected, so the indicator is told the current item directly. Any failure here is
        // ignored.
        try {
            //手动更新一下
            viewPagerIndicator.onPageSelected(
                viewPager.currentItem
            )
        } catch (e: Throwable) {
        }

        // Delayed by 500 ms so the indicator has laid out its tabs before their on-screen bounds
        // are measured.
        viewPagerIndicator.postDelayed(
            {
                reportVisibleTabs()
            },
            500
        )
    }

    /**
     * Looks up the navigator's scroll view and title container by id. If the lookup fails, the
     * fields stay null, which turns reportVisibleTabs into a no-op.
     */
    private fun bindIndicatorViews() {
        try {
            tabScrollView =
                viewPagerIndicator.findViewById(R.id.scroll_view)
            tabContainer =
                viewPagerIndicator.findViewById(R.id.title_container)
        } catch (ignore: Throwable) {
        }
    }

    private fun updateToolbarStyle() {
        // Does nothing while paused; handleResume calls it again.
        if (isResumed) {
            val currentIndex = viewPager.currentItem
            val tab = tabItems.getOrNull(currentIndex)
            // When there is no tab at the current index, for example with an empty list, the
            // normal style is used.
            if (tab == null) {
                applyNormalToolbarStyle()
            } else if (customToolBarEnabled && tab.customToolBar) {
                applySpecialToolbarStyle()
            } else {
                applyNormalToolbarStyle()
            }
        }
    }

    private fun hideRecentRead() {
        // Cancels any pending auto-hide first, so a manual hide and a later timer never both act.
        recentReadHandler.removeCallbacks(hideRecentReadTask)

        // If the banner is already hidden, the false event is not posted again.
        if (recentReadGroupView.visibility == View.GONE) {
            return
        }

        recentReadGroupView.visibility = View.GONE

        // Other components can listen on this key to follow the banner's visibility.
        LiveEventBus.get<Boolean>("bookstoreRecentReadVisible").post(false)
    }

    private fun showRecentRead(recentReadInfo: LocalRecentReadInfo?) {
        _recentReadInfo = recentReadInfo
        // The value is in seconds, since the delay below multiplies it by 1000 (for example, 5
        // gives 5000 ms). Zero or less disables the banner entirely.
        val duration = ServerConfigManager.getServerConfig().bookstoreRecentReadDismissTime
        // The banner needs a positive duration and a non-blank id, name and chapter; otherwise it
        // is hidden.
        if (duration > 0 && recentReadInfo != null && recentReadInfo.bookId.isNullOrBlank().not()
            && recentReadInfo.bookName.isNullOrBlank().not()
            && recentReadInfo.chapterName.isNullOrBlank().not()
        ) {
            val bookCoverUrl = recentReadInfo.bookCoverUrl
            // Loads the cover asynchronously with the default cover as placeholder, error image
            // and fallback; Coil uses the fallback when the URL is null.
            val imageLoader = Coil.imageLoader(recentReadBookCoverView.context)
            val request = ImageRequest.Builder(recentReadBookCoverView.context)
                .data(bookCoverUrl)
            request.target(recentReadBookCoverView)
            request.placeholder(R.drawable.default_book_cover_icon)
            request.error(R.drawable.default_book_cover_icon)
            request.fallback(R.drawable.default_book_cover_icon)
            imageLoader.enqueue(request.build())
            recentReadBookNameView.text = recentReadInfo.bookName
            recentReadBookChapterView.text =
                recentReadInfo.chapterName

            // The timer and the exposure report start only when the banner becomes visible, so a
            // refresh while it is shown keeps the original hide time.
            if (recentReadGroupView.visibility != View.VISIBLE) {
                recentReadGroupView.visibility = View.VISIBLE

                recentReadHandler.removeCallbacks(hideRecentReadTask)
                recentReadHandler.postDelayed(hideRecentReadTask, duration * 1000L)

                SensorsDataHelper.reportCDExposure(30100000)
            }

            // Posted on every successful show, even when the banner was already visible.
            LiveEventBus.get<Boolean>("bookstoreRecentReadVisible").post(true)

        } else {
            hideRecentRead()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.recentReadGroupView -> {
                // Opens the reader at the stored chapter and page, each defaulting to 0. If the
                // book id is blank, the tap only hides the banner.
                if (!_recentReadInfo?.bookId.isNullOrBlank()) {
                    ReadBookActivity.start(
                        context,
                        ReadIntentionData(
                            bookId = _recentReadInfo?.bookId,
                            bookName = _recentReadInfo?.bookName,
                            chapterIndex = _recentReadInfo?.chapterIndex ?: 0,
                            pageIndex = _recentReadInfo?.pageIndex ?: 0
                        ),
                        finishSelf = true
                    )
                }
                hideRecentRead()
                SensorsDataHelper.reportCDClickPosition(30100000)
            }
            R.id.recentReadCloseBtn -> {
                hideRecentRead()
                SensorsDataHelper.reportCDClickPosition(30100001)
            }
            R.id.toolbar -> {
                SensorsDataHelper.reportCDClickPosition(30050000)

                SearchActivity.start(
                    context,
                    source = "BookStore"
                )
            }
            R.id.bonusView -> {
                SensorsDataHelper.reportCDClickPosition(30060000)

                // The click is stored in preferences, and updateBonusView then keeps the hint
                // hidden for good.
                if (bonusHintView.isVisible) {
                    AppPreferencesHelper.sharedPrefs.putBoolean("bookstoreToolbarClicked", true)
                    bonusHintView.isGone = true
                }
                NdActionUtil.openAction(
                    activity,
                    UserManager.user?.bonusLinkConfig?.bookstoreActionBonus ?: ""
                )
            }
        }
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        viewPagerIndicator.onPageScrolled(
            position,
            positionOffset,
            positionOffsetPixels
        )
    }

    /**
     * Restyles the toolbar for the newly selected tab and reports which tabs are visible.
     */
    override fun onPageSelected(position: Int) {
        viewPagerIndicator.onPageSelected(position)
        updateToolbarStyle()
        reportVisibleTabs()
    }

    override fun onPageScrollStateChanged(state: Int) {
        viewPagerIndicator.onPageScrollStateChanged(
            state
        )
    }

    /**
     * Does nothing when there is no user. Otherwise it shows the entry only when welfare is
     * enabled and an action link exists. It animates the entry only while resumed and before the
     * user has signed in, and shows the hint title until the entry has been clicked once.
     */
    private fun updateBonusView() {
        val user = UserManager.user
        if (user == null) {
            return
        }

        if (user.bookstoreWelfareShow) {
            if (user.bonusLinkConfig?.bookstoreActionBonus.isNullOrEmpty()) {
                bonusContainer.isGone = true
                bonusView.cancelAnimation()
                bonusHintView.isGone = true
                return
            }

            bonusContainer.isVisible = true
            if (isResumed) {
                // Checking isAnimating first keeps a running animation from restarting.
                if (!bonusView.isAnimating && !user.hasSignIn) {
                    bonusView.playAnimation()
                }
            }

            if (user.bookstoreWelfareRedPoint) {
                bonusTipView.isVisible = true
            } else {
                bonusTipView.isGone = true
            }

            if (AppPreferencesHelper.sharedPrefs
                    .getBoolean("bookstoreToolbarClicked", false)
            ) {
                bonusHintView.isGone = true
            } else {
                if (user.bookstoreWelfareTitle.isNullOrEmpty()) {
                    bonusHintView.isGone = true
                } else {
                    bonusHintView.isVisible = true
                    bonusHintView.text =
                        user.bookstoreWelfareTitle
                }
            }
        } else {
            bonusContainer.isGone = true
            bonusView.cancelAnimation()
            bonusHintView.isGone = true
        }
    }

    /**
     * isResumed must be set before updateToolbarStyle, which does nothing while it is false.
     */
    private fun handleResume() {
        isResumed = true
        // A transparent status bar lets the top bar's background show through under it.
        mSystemBar.setStatusBarColor(Color.TRANSPARENT)
        updateToolbarStyle()

        if (bonusContainer.isVisible) {
            if (bonusView != null && !bonusView.isAnimating) {
                val user = UserManager.user
                if (user != null && !user.hasSignIn) {
                    bonusView?.playAnimation()
                }
            }
        }

        // Runs 2 s later on the main thread and checks the user's state at that moment.
        scheduleBonusExposure()
        reportVisibleTabs()
        // Tabs are fetched only on the first resume that finds dataRequested false.
        requestData()
    }

    /**
     * Stops the animation and hides the banner, which also cancels its pending timer.
     */
    private fun handlePause() {
        isResumed = false
        if (bonusContainer.isVisible) {
            bonusView?.cancelAnimation()
        }
        hideRecentRead()
    }

    private fun scheduleBonusExposure() {
        Handler(Looper.getMainLooper()).postDelayed(
            {
                reportBonusExposure()
            },
            2000
        )
    }

    private fun requestData() {
        if (dataRequested) {
            return
        }
        dataRequested = true

        viewModel.getServerTabList()
    }

    /**
     * Rebuilds tabItems from scratch. Each item's first argument is its position in the list, so
     * it matches the pager index. Items with channelType 2 or 3 get show = false and all others
     * get true, but every item is still added.
     */
    private fun updateTabItems(tabList: ArrayList<BookstoreServerTab>) {
        tabItems.clear()

        for (item in tabList) {
            val show =
                item.channelType != 2 && item.channelType != 3
            tabItems.add(
                LocalBookstoreTabItem(
                    tabItems.size,
                    item.channelType,
                    show,
                    item.title,
                    item.id,
                    item.extData,
                    item.cdTrackPosition
                )
            )
        }
    }

    /**
     * Implemented in setupPager and passed to the pager adapter; pages use it to report whether
     * they want the custom toolbar and its background color.
     */
    interface StateListener {
        fun onStateChanged(customToolBarEnabled: Boolean, backgroundColor: Int)
    }

    /**
     * 上报逻辑
     */
    private fun reportVisibleTabs() {
        try {
            val visibleIndexList = arrayListOf<Int>()

            // Returns before measuring if the indicator views were not found.
            val tabScrollView = tabScrollView ?: return
            val tabContainer = tabContainer ?: return
            val scrollViewBounds = android.graphics.Rect()
            // Both rectangles use global screen coordinates, so a tab counts as visible when its
            // rectangle overlaps the strip's. For example, a strip spanning x 0–1080 and a tab at
            // 1000–1200 overlap, so that tab is reported.
            tabScrollView.getGlobalVisibleRect(scrollViewBounds)

            for (i in 0..tabContainer.childCount) {
                val child = tabContainer.getChildAt(i) ?: continue
                val tabBounds = android.graphics.Rect()
                child.getGlobalVisibleRect(tabBounds)

                if (Rect.intersects(tabBounds, scrollViewBounds)) {
                    visibleIndexList.add(i)
                }
            }

            if (visibleIndexList.isNotEmpty()) {
                // The indices are child positions in the title container and go to the view model
                // together with tabItems; nothing is reported when no tab overlaps.
                viewModel.handleTabViewExposure(tabItems, visibleIndexList)
            }
        } catch (e: Throwable) {
        }
    }


    companion object {

        fun newInstance(): BookstoreFragment {
            return BookstoreFragment()
        }

        /**
         * Reports exposure only when welfare is enabled and a non-empty action link exists, which
         * is the same condition under which updateBonusView shows the entry.
         */
        private fun reportBonusExposure() {
            //福利 先查看是否打开
            val user = UserManager.user
            if (user != null) {
                val showBonus = user.bookstoreWelfareShow
                val bonus = user.bonusLinkConfig?.bookstoreActionBonus ?: ""
                if (showBonus && bonus.isNotEmpty()) {
                    SensorsDataHelper.reportCDExposure(30060000)
                }
            }
        }
    }

}
