/*
 * When a banner page is selected, shows the title and subtitle of the banner at the pager's
 * current item and reports exposure of its link and the next banner's link under the header's
 * track position. If there is no banner at the current item, nothing changes.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.ereader.model.BookstoreChannelItem

class BookstoreTypeS5BannerPageChangeCallback(
    private val adapter: BookstoreTypeS5Adapter,
    private val pager: ViewPager2,
    private val titleView: TextView,
    private val subTitleView: TextView,
    private val bookstoreAdapter: BookstoreTypeAdapter,
    private val item: BookstoreChannelItem
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        val banner = adapter.getBanner(pager.currentItem) ?: return
        titleView.text = banner.title
        subTitleView.text = banner.subTitle

        val uriList = ArrayList<String>()
        uriList.add(banner.link)
        // On the last banner there is no next one, so only one link is reported.
        val nextBanner = adapter.getBanner(pager.currentItem + 1)
        if (null != nextBanner) uriList.add(nextBanner.link)

        bookstoreAdapter.getListener()?.onExposureReport(item.header.cdTrackPosition, uriList)
    }
}
