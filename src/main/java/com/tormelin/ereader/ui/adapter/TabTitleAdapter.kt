/*
 * Supplies the vertical tab layout with one text-only tab per title. Each tab shows the title at
 * its position with fixed colors and text size and has no badge or icon, and the tab count is the
 * size of the title list.
 */
package com.tormelin.ereader.ui.adapter

import app.tab.TabAdapter
import com.tormelin.ereader.widget.verticaltablayout.TabBadge
import com.tormelin.ereader.widget.verticaltablayout.TabIcon
import com.tormelin.ereader.widget.verticaltablayout.TabItem
import com.tormelin.ereader3.en.R

class TabTitleAdapter(private val titles: List<String>) : TabAdapter {
    override fun getTabItem(position: Int): TabItem {
        // A position outside the titles list throws IndexOutOfBoundsException.
        return TabItem.Builder()
            .setTitle(titles[position])
            .setTextColor(-0x15cd73, -0x666667)
            .setTextSize(12)
            .build()
    }

    override fun getBadge(position: Int): TabBadge? = null

    override fun getIcon(position: Int): TabIcon? = null

    override fun getWeight(position: Int): Int = R.drawable.bookstore_rank_tab_item_bg

    override fun getCount(): Int = titles.size
}
