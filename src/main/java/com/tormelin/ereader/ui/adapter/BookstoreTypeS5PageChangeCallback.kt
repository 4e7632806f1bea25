/*
 * When a page is selected, shows the banner's title and subtitle and reports exposure under the
 * header's track position. Rather than the raw links, it reports the reportId parsed from the
 * current and next banner links.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.ereader.model.BookstoreChannelItem
import com.tormelin.ereader.util.NdActionUtil

class BookstoreTypeS5PageChangeCallback(
    private val adapter: BookstoreTypeS5Adapter,
    private val pager: ViewPager2,
    private val titleView: TextView,
    private val subTitleView: TextView,
    private val bookstoreAdapter: BookstoreTypeAdapter,
    private val item: BookstoreChannelItem
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        val book = adapter.getBanner(pager.currentItem) ?: return
        titleView.text = book.title
        subTitleView.text = book.subTitle

        // 上报曝光
        val uriList = ArrayList<String>()
        // A link that fails to parse, or yields a blank reportId, is skipped, so the list may hold
        // zero, one or two entries and is still reported.
        val firstUrl = NdActionUtil.parseActionLink(book.link)?.reportId ?: ""
        if (firstUrl.isNotBlank()) uriList.add(firstUrl)
        // There is no next banner on the last page, so only the current banner's id can be added.
        adapter.getBanner(pager.currentItem + 1)?.apply {
            val url = NdActionUtil.parseActionLink(link)?.reportId ?: ""
            if (url.isNotBlank()) uriList.add(url)
        }
        bookstoreAdapter.getListener()?.onExposureReport(item.header.cdTrackPosition, uriList)
    }
}
