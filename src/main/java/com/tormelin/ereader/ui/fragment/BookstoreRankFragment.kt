/*
 * Loads the channel's rank tabs, builds one TextView per tab in a vertical column, and selects the
 * first. Selecting a tab does several things: it marks that tab view, reports the click, sets up
 * the more button, and loads that rank's books into the one shared book adapter. The fetched tabs
 * are kept in tabs, so selectTab can look a tab up by index. The order of children in the tab
 * column matches that list's order, which the late-answer check relies on. Book loads can overlap
 * when the tabs are switched quickly, so each load checks that its tab is still selected before it
 * shows its books.
 */
package com.tormelin.ereader.ui.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.model.BookstoreRankTab
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.BookstoreRepository
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.adapter.BookstoreRankAdapter
import com.tormelin.ereader.ui.adapter.TabTitleAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader3.en.R
import kotlinx.coroutines.launch

/**
 * A bookstore tab of ranks (channel type 3): the ranks' names in a column of tabs; the chosen
 * rank's books (its book list) ranked beside them, and its "more" link.
 */
class BookstoreRankFragment : BaseBusFragment() {

    companion object {
        fun newInstance(channelId: Int): BookstoreRankFragment = BookstoreRankFragment().apply {
            arguments = Bundle().apply { putInt("channelId", channelId) }
        }
    }

    /**
     * One adapter serves every tab; each selection replaces its data instead of making a new
     * adapter.
     */
    private val bookAdapter = BookstoreRankAdapter()
    /**
     * Empty until the rank list arrives. A selectTab with an index past its end marks the tab
     * views and then returns.
     */
    private var tabs: List<BookstoreRankTab> = emptyList()

    override fun getLayoutResId() = R.layout.fragment_bookstore_rank

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        val bookListView = view.findViewById<RecyclerView>(R.id.bookListView)
        bookListView.layoutManager = LinearLayoutManager(view.context)
        bookListView.adapter = bookAdapter
        // The detail screen gets every book on the current list, mapped to banner items, plus the
        // tapped position to start from.
        bookAdapter.setOnItemClickListener { _, _, position ->
            val books = bookAdapter.data.map { BookDetailBannerItem(it.bookId, it.coverUrl, it.cornerMark, it.sendId) }
            BookDetailActivity.start(context, books, position, true)
        }
        val tabListView = view.findViewById<LinearLayout>(R.id.rankTabListView)
        launch {
            val result = BookstoreRepository().getRankTabList(arguments?.getInt("channelId") ?: 0)
            tabs = (result as? RequestResult.Success)?.value?.rankTabList ?: return@launch
            // Each tab's title, text size, colours and background come from TabTitleAdapter.
            // getWeight's result is used as a background resource.
            val tabAdapter = TabTitleAdapter(tabs.map { it.name })
            for (i in 0 until tabAdapter.count) {
                val item = tabAdapter.getTabItem(i)
                val tabView = TextView(view.context)
                tabView.text = item.title
                tabView.textSize = item.textSize.toFloat()
                // Two states: views with state_selected take selectedColor, and every other view
                // falls through to the empty state set and takes normalColor. selectTab flips
                // isSelected to switch between them.
                tabView.setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(item.selectedColor, item.normalColor)))
                tabView.setBackgroundResource(tabAdapter.getWeight(i))
                tabView.gravity = Gravity.CENTER
                tabView.setOnClickListener { selectTab(i) }
                // Each tab is full width and 40dp tall, with 8dp above it.
                tabListView.addView(tabView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 40.dp).apply { topMargin = 8.dp })
            }
            // Runs after every tab view exists. With an empty rank list, no views are added and
            // selectTab(0) finds no tab, so no books load.
            selectTab(0)
        }
    }

    private fun selectTab(index: Int) {
        // A call after the view is gone does nothing.
        val root = view ?: return
        val tabListView = root.findViewById<LinearLayout>(R.id.rankTabListView)
        for (i in 0 until tabListView.childCount) tabListView.getChildAt(i).isSelected = i == index
        val tab = tabs.getOrNull(index) ?: return
        SensorsDataHelper.reportCDClick(tab.cdTrackPosition)
        val moreBtn = root.findViewById<TextView>(R.id.moreBtn)
        // Hidden when either the text or the link is blank. For example, a tab with text "More"
        // but a blank moreUrl shows no button.
        moreBtn.visibility = if (tab.moreText.isBlank() || tab.moreUrl.isBlank()) View.GONE else View.VISIBLE
        moreBtn.text = tab.moreText
        moreBtn.setOnClickListener { NdActionUtil.openLink(activity, tab.moreUrl, LocalNdActionExtraParams(bookstoreFlag = true)) }
        launch {
            // The tab's list is requested by its moreId, moreType and channel, along with this
            // fragment's channel id.
            val result = BookRepository().getBookListPage(
                tab.moreId, tab.moreType.toString(), tab.channel.toString(), 0,
                arguments?.getInt("channelId") ?: 0, 1
            )
            val books = (result as? RequestResult.Success)?.value?.listDetail?.bookList ?: return@launch
            // Each book's send id is parsed before display; the click handler passes sendId on to
            // the detail screen.
            books.forEach { it.parseSendId() }
            // A late answer for a tab left meanwhile is dropped.
            if (root.findViewById<LinearLayout>(R.id.rankTabListView).getChildAt(index)?.isSelected == true) {
                bookAdapter.setNewData(books)
            }
        }
    }
}
