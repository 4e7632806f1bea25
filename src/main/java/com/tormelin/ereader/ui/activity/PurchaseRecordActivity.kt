/*
 * Shows purchase records in a ViewPager2 whose pages come from PurchaseRecordViewPagerAdapter,
 * with a MagicIndicator tab strip built from PurchaseRecordViewPagerIndicatorAdapter. Swiping is
 * turned off, so the page changes only when a tab is clicked. A tab click reports a click position
 * and sets the pager's current item. The pager's page-change callback then sends selection, scroll
 * and scroll-state events back to the indicator, so the highlighted tab follows the pager.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.ui.adapter.PurchaseRecordViewPagerAdapter
import com.tormelin.ereader.ui.adapter.PurchaseRecordViewPagerIndicatorAdapter
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class PurchaseRecordActivity : BaseBusActivity() {

    companion object {
        fun start(context: Context?) {
            // A null context returns without starting anything.
            context ?: return
            context.startActivity(Intent(context, PurchaseRecordActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_purchase_record

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).setText(R.string.my_purchase)
        findViewById<FrameLayout>(R.id.backBtn).setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        val viewPagerIndicatorAdapter = PurchaseRecordViewPagerIndicatorAdapter(this).apply {
            // Tabs 0 and 1 each report their own position code, while any other index only
            // switches the page.
            tabClickListener = (object : PurchaseRecordViewPagerIndicatorAdapter.OnTabClickListener {
                override fun onTabClick(view: View, index: Int) {
                    when (index) {
                        0 -> {
                            SensorsDataHelper.reportCDClickPosition(40040100L)
                        }
                        1 -> {
                            SensorsDataHelper.reportCDClickPosition(40040200L)
                        }
                    }
                    findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(index)
                }

            })
        }
        findViewById<MagicIndicator>(R.id.viewPagerIndicator).navigator = CommonNavigator(this).apply {
            adapter = viewPagerIndicatorAdapter
            isAdjustMode = true
        }

        findViewById<ViewPager2>(R.id.viewPager).apply {
            // Disables swipe paging, so a tab click is the only way to change pages.
            isUserInputEnabled = false
            // Uses the tab count as the offscreen limit. For example, with 2 tabs the pager keeps
            // up to 2 pages on each side of the current one, so every page stays loaded as long as
            // the pager has no more pages than tabs.
            offscreenPageLimit = viewPagerIndicatorAdapter.itemCount
            adapter = PurchaseRecordViewPagerAdapter(this@PurchaseRecordActivity)
            // Each callback looks up the indicator by id and passes the pager's event straight on,
            // so the indicator's selection and scroll position track the pager.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    this@PurchaseRecordActivity.findViewById<MagicIndicator>(R.id.viewPagerIndicator).onPageSelected(position)
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    this@PurchaseRecordActivity.findViewById<MagicIndicator>(R.id.viewPagerIndicator).onPageScrolled(
                        position,
                        positionOffset,
                        positionOffsetPixels
                    )
                }

                override fun onPageScrollStateChanged(state: Int) {
                    this@PurchaseRecordActivity.findViewById<MagicIndicator>(R.id.viewPagerIndicator)
                        .onPageScrollStateChanged(state)
                }
            })
        }
    }
}
