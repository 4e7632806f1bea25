/*
 * Fetches the channel's category tabs once the view exists and builds the page by hand. For each
 * tab, a title view and then a two-column grid are appended to one vertical LinearLayout, so the
 * tabs appear in the order the server sends them. Each grid gets its own adapter. Its click
 * listener captures that grid's tab, so a click is counted against the tab the category belongs
 * to.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.repository.BookstoreRepository
import com.tormelin.ereader.ui.adapter.BookstoreCategoryAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader3.en.R
import kotlinx.coroutines.launch

/**
 * A bookstore tab of categories (channel type 2): each category tab's name over a grid of its
 * categories; a category opens its books through its link.
 */
class BookstoreCategoryFragment : BaseBusFragment() {

    companion object {
        fun newInstance(channelId: Int): BookstoreCategoryFragment = BookstoreCategoryFragment().apply {
            arguments = Bundle().apply { putInt("channelId", channelId) }
        }
    }

    override fun getLayoutResId() = R.layout.fragment_bookstore_category

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        val listView = view.findViewById<LinearLayout>(R.id.categoryListView)
        launch {
            // A missing channel id asks for channel 0. A failed answer, a null body or a null tab
            // list ends the coroutine with the layout left empty and no error shown.
            val result = BookstoreRepository().getCategoryList(arguments?.getInt("channelId") ?: 0)
            val tabs = (result as? RequestResult.Success)?.value?.categoryTabList ?: return@launch
            for (tab in tabs) {
                val titleView = layoutInflater.inflate(R.layout.bookstore_category_title_item, listView, false) as TextView
                titleView.text = tab.name
                listView.addView(titleView)
                val adapter = BookstoreCategoryAdapter()
                // The click is counted for the tab only when openLink returns null, or a result
                // whose reportId is null or blank.
                adapter.setOnItemClickListener { _, _, position ->
                    val category = adapter.getItem(position) ?: return@setOnItemClickListener
                    if (NdActionUtil.openLink(activity, category.link, LocalNdActionExtraParams(bookstoreFlag = true))?.reportId.isNullOrBlank()) {
                        SensorsDataHelper.reportCDClick(tab.cdTrackPosition)
                    }
                }
                val gridView = RecyclerView(view.context)
                gridView.layoutManager = GridLayoutManager(view.context, 2)
                // Nested scrolling is off so the grid, placed inside the outer list, does not take
                // part in nested scrolling with its parent.
                gridView.isNestedScrollingEnabled = false
                gridView.adapter = adapter
                adapter.setNewData(tab.itemList)
                listView.addView(gridView)
            }
        }
    }
}
