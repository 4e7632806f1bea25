/*
 * Hosts the main tabs: a bottom bar of tab views built in doOnCreated and one fragment per tab.
 * Each fragment is kept in the fragment manager under a tag made from its tab number. selectTab is
 * the one path for changing tabs: it rebinds every tab view and adds, shows or hides fragments in
 * one committed transaction. The companion object builds the intents that bring this screen
 * forward, carrying a tab or an action string as extras, and holds startup helpers for deep links,
 * the install referrer and analytics. Launch actions run on a fresh create and on every new
 * intent, but not after state is restored.
 */
package com.tormelin.ereader.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.LocalBottomTabItem
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.report.base.ReportBizManager
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.repository.biz.AppBizHandlerManager
import com.tormelin.ereader.repository.biz.LocalPushManager
import com.tormelin.ereader.ui.fragment.BackPressHandler
import com.tormelin.ereader.ui.fragment.BookshelfFragment
import com.tormelin.ereader.ui.fragment.BookstoreFragment
import com.tormelin.ereader.ui.fragment.UserCenterFragment
import com.tormelin.ereader.ui.fragment.WelfareCenterWebViewFragment
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.PushMessageHandlerUtil
import com.tormelin.ereader.ui.widget.BottomTabItemView
import com.tormelin.ereader.viewmodel.MainViewModel
import com.tormelin.ereader3.en.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The main screen: a bottom tab bar over the fragment of the chosen tab (bookstore, bookshelf,
 * welfare, me).
 */
class MainActivity : BaseBusActivity() {

    companion object IntentLauncher {
        /**
         * Tab numbers serve as LocalBottomTabItem types and as fragment tag suffixes; 0 means no
         * tab was asked for.
         */
        const val TAB_BOOKSTORE = 1
        const val TAB_BOOKSHELF = 2
        const val TAB_WELFARE = 3
        const val TAB_ME = 4

        private const val INTENT_KEY_TAB = "mainTab"
        private const val INTENT_KEY_ND_ACTION = "ndActionStr"
        private const val INTENT_KEY_LAUNCH_INTENT = "splashIntentData"
        /**
         * Same text as INTENT_KEY_TAB, but it is read from the saved state bundle, not from the
         * intent.
         */
        private const val STATE_KEY_TAB = "mainTab"

        /**
         * Opens the main screen, carrying the action to run and the launcher's intent; restart
         * (after a language change) closes every other screen first.
         */
        fun startWithNdAction(context: Context, ndActionStr: String? = "", launchIntent: Intent? = null, restart: Boolean = false) {
            val intent = Intent(context, MainActivity::class.java)
                .putExtra(INTENT_KEY_ND_ACTION, ndActionStr ?: "")
                .putExtra(INTENT_KEY_LAUNCH_INTENT, launchIntent)
            if (restart) {
                // A new task with the old one cleared drops every screen below, so the rebuilt
                // main screen is the only one left.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            } else {
                // Otherwise a running main screen is brought forward, the screens above it close,
                // and the intent goes to onNewIntent instead of creating a second instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            launch(context, intent)
        }

        /**
         * Tab 0 leaves the current tab in onNewIntent; on a fresh create it falls back to the
         * bookstore.
         */
        fun start(context: Context?) = startTab(context, 0)

        fun startBookshelf(context: Context?) = startTab(context, TAB_BOOKSHELF)

        fun startBookstore(context: Context?) = startTab(context, TAB_BOOKSTORE)

        fun peekViewModel(activity: MainActivity): MainViewModel = activity.viewModel

        /** Opens a deep link (a book's action link, or a link carrying one) and reports it. */
        fun openDeepLink(
            activity: MainActivity, link: String, from: String, source: Int, duration: Long,
            extra: String, type: Int, linkType: Int
        ) {
            // A finishing activity or a blank link is dropped before it reaches
            // AppBizHandlerManager.
            if (activity.isFinishing || link.isBlank()) return
            AppBizHandlerManager.handleDeepLink(link, source, duration, type, linkType)
        }

        /** Reports the install referrer the store gave, when not reported yet. */
        fun registerInstallReferrerOf(activity: MainActivity) {
            ReportBizManager.checkInstallReferrerPlayStoreApi(activity)
        }

        /** Opens the link the app was launched with (a shared web link carrying an action). */
        fun fetchFirebaseDynamicLinkOf(activity: MainActivity) {
            // Nothing happens when no launch intent was passed or that intent has no data URI.
            val uri = activity.launchIntent()?.data ?: return
            // A "link" query parameter wins over the whole URI: a URI carrying link=X opens X, and
            // one without it opens itself.
            val link = uri.getQueryParameter("link") ?: uri.toString()
            openDeepLink(activity, link, "", 16, 0L, "", 0, -1)
        }

        /** Opens the Facebook deep link the splash kept, as the server resolves it (else as it is). */
        fun handleFacebookDeepLinkOf(activity: MainActivity) {
            val link = AppBizUtils.popDeepLinkUrl(activity)
            if (link.isNullOrBlank()) return
            activity.launch {
                // The server call runs on the IO dispatcher; a null answer falls back to the link
                // as the splash kept it.
                val target = withContext(Dispatchers.IO) { ReportBizManager.reportFacebookDeepLink(link) } ?: link
                openDeepLink(activity, target, "", 15, 0L, "", 0, -1)
            }
        }

        /** The analytics properties of the signed-in user, for the reports of the main screen. */
        fun initEventTracking(activity: MainActivity) {
            SensorsDataHelper.ensureCommonProperties()
        }

        private fun startTab(context: Context?, tab: Int) {
            context ?: return
            launch(
                context, Intent(context, MainActivity::class.java)
                    .putExtra(INTENT_KEY_TAB, tab)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }

        private fun launch(context: Context, intent: Intent) {
            // Starting an activity from a context that is not an activity needs the new-task flag.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val viewModel by lazy { getViewModel(MainViewModel::class.java) }

    private val tabItems = ArrayList<LocalBottomTabItem>()

    private val tabViews = ArrayList<BottomTabItemView>()

    /**
     * Stays 0 until the first selectTab; the back handler and the isShown checks read it.
     */
    private var currentTab = 0

    /**
     * Runs MainInitTask after creation; its queue is cleared in onDestroy so a pending task does
     * not run after the screen is gone.
     */
    private val handler = MainActivityUserActivityAdHandler()

    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun doOnCreated(savedInstanceState: Bundle?) {
        // Selected tabs get the selected colour; the empty state set matches every other state.
        val titleColors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(
                ContextCompat.getColor(this, R.color.main_tab_title_selected),
                ContextCompat.getColor(this, R.color.main_tab_title_normal)
            )
        )
        // This order is the order of the tab views, so tabItems[i] and tabViews[i] pair up in
        // selectTab.
        listOf(
            TAB_BOOKSTORE to R.string.main_tab_bookstore,
            TAB_BOOKSHELF to R.string.main_tab_bookshelf,
            TAB_WELFARE to R.string.main_tab_welfare,
            TAB_ME to R.string.main_tab_me
        ).forEach { (type, title) ->
            tabItems.add(
                LocalBottomTabItem(
                    type, getString(title), titleColors,
                    ContextCompat.getDrawable(this, R.drawable.main_tab_icon_normal),
                    ContextCompat.getDrawable(this, R.drawable.main_tab_icon_selected)
                )
            )
        }
        val tabBar = findViewById<LinearLayout>(R.id.bottomTabView)
        tabItems.forEach { item ->
            val tabView = BottomTabItemView(this)
            tabView.setOnClickListener { selectTab(item.type) }
            // Zero width with weight 1 splits the bar evenly among the tabs.
            tabBar.addView(tabView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            tabViews.add(tabView)
        }
        // Saved state wins over the intent, so a recreated screen keeps its tab. getInt gives 0
        // when the saved bundle lacks the key.
        val tab = savedInstanceState?.getInt(STATE_KEY_TAB) ?: intent.getIntExtra(INTENT_KEY_TAB, 0)
        selectTab(if (tab > 0) tab else TAB_BOOKSTORE)
        // Skipped after recreation so the launch actions do not run a second time.
        if (savedInstanceState == null) handleLaunchActions()
        LocalPushManager.initLocalPushConfig()
        handler.post(MainInitTask(this))
        if (savedInstanceState == null) {
            ActivitiesManager.showMainPopup(this)
            AppBizDataManager.checkPushBookPopupUnread()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so handleLaunchActions and launchIntent read the new extras.
        setIntent(intent)
        val tab = intent.getIntExtra(INTENT_KEY_TAB, 0)
        // An intent without a tab, such as one carrying only an action, keeps the tab shown.
        if (tab > 0) selectTab(tab)
        handleLaunchActions()
    }

    private fun launchIntent(): Intent? = intent?.getParcelableExtra(INTENT_KEY_LAUNCH_INTENT)

    /**
     * Runs what the app was opened for: the action passed on (a splash ad's), the push message
     * the splash kept and a tapped reminder's action.
     */
    private fun handleLaunchActions() {
        val ndActionStr = intent?.getStringExtra(INTENT_KEY_ND_ACTION)
        if (!ndActionStr.isNullOrBlank()) {
            // The extra is emptied once read, so the same action does not run again if this intent
            // is handled a second time.
            intent?.putExtra(INTENT_KEY_ND_ACTION, "")
            NdActionUtil.executeNdAction(this, ndActionStr, LocalNdActionExtraParams(from = "splash"))
        }
        PushMessageHandlerUtil.handleCachedMessage(this, false)
        launchIntent()?.let { LocalPushManager.handleLocalPushIntent(this, it, true) }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag(tabTag(currentTab))
        // The visible tab's fragment gets the back press first; the activity handles it only when
        // the fragment does not.
        if ((fragment as? BackPressHandler)?.onBackPressed() == true) return
        super.onBackPressed()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_KEY_TAB, currentTab)
    }

    fun isBookshelfShown(): Boolean = currentTab == TAB_BOOKSHELF

    fun isBookstoreShown(): Boolean = currentTab == TAB_BOOKSTORE

    private fun selectTab(tab: Int) {
        // A type with no tab item is ignored, leaving the current tab and fragments as they are.
        if (tabItems.none { it.type == tab }) return
        currentTab = tab
        tabItems.forEachIndexed { index, item ->
            val selected = item.type == tab
            tabViews[index].bindItem(item, selected)
            tabViews[index].isSelected = selected
        }
        // One transaction adds or shows the chosen fragment and hides the others. Fragments once
        // added stay alive while hidden and keep their state.
        val transaction = supportFragmentManager.beginTransaction()
        tabItems.forEach { item ->
            val fragment = supportFragmentManager.findFragmentByTag(tabTag(item.type))
            if (item.type == tab) {
                if (fragment == null) {
                    // First visit to a tab: the fragment is created under its tag so later calls
                    // find it.
                    transaction.add(R.id.mainFragmentContainer, createTabFragment(item.type), tabTag(item.type))
                } else {
                    transaction.show(fragment)
                }
            } else if (fragment != null) {
                transaction.hide(fragment)
            }
        }
        // Commits at once so the next findFragmentByTag sees the change. Allowing state loss lets
        // it run after the state has been saved.
        transaction.commitNowAllowingStateLoss()
    }

    /**
     * For example, tab 2 gives the tag "mainTab2".
     */
    private fun tabTag(tab: Int) = "mainTab$tab"

    /** The fragment of a tab. */
    private fun createTabFragment(tab: Int): Fragment = when (tab) {
        // Any other number, including TAB_BOOKSTORE, gets the bookstore.
        TAB_BOOKSHELF -> BookshelfFragment.newInstance()
        TAB_WELFARE -> WelfareCenterWebViewFragment.newInstance()
        TAB_ME -> UserCenterFragment.newInstance()
        else -> BookstoreFragment.newInstance()
    }
}
