/*
 * Builds the tab strip for a MagicIndicator common navigator, with one colour-changing title for
 * each entry of a string array and a single fixed-width underline. The tab count follows the
 * array's length. Each tap goes to an optional listener and is then recorded for click analytics.
 */
package com.tormelin.ereader.ui.adapter

import android.content.Context
import android.view.View

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class PurchaseRecordViewPagerIndicatorAdapter(private val context: Context) : CommonNavigatorAdapter() {

    /**
     * The titles are read once, on first use, from the application's resource context rather than
     * the constructor's context, so the first getCount call triggers the read.
     */
    private val mTitleList: List<String> by lazy {
        val resources = CDApplication.RESOURCE_CONTEXT.resources
        resources.getStringArray(R.array.purchase_record_tab_title_list).asList()
    }

    /**
     * Optional; while it is null, tab taps are only tracked for analytics.
     */
    var tabClickListener: OnTabClickListener? = null

    override fun getCount(): Int {
        return mTitleList.size
    }

    override fun getTitleView(context: Context, i: Int): IPagerTitleView {
        val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
        val padding = UIUtil.dip2px(context, 3.0)
        colorTransitionPagerTitleView.setPadding(padding, 0, padding, 0)
        colorTransitionPagerTitleView.text = mTitleList[i]
        colorTransitionPagerTitleView.normalColor = context.resources.getColor(R.color.main_text_color)
        colorTransitionPagerTitleView.selectedColor = context.resources.getColor(R.color.main_primary_color)
        colorTransitionPagerTitleView.textSize = 15f
        // The index i captured here is the position handed to the listener, so it matches the
        // title's place in the array.
        colorTransitionPagerTitleView.setOnClickListener {
            tabClickListener?.onTabClick(it, i)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        return colorTransitionPagerTitleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        // MODE_EXACTLY draws the line at lineWidth, 29dp, instead of sizing it to the title. A 1dp
        // radius on a 2dp height rounds the ends fully, and the line has no vertical offset.
        val linePagerIndicator = LinePagerIndicator(context)
        linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
        linePagerIndicator.lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
        linePagerIndicator.lineWidth = UIUtil.dip2px(context, 29.0).toFloat()
        linePagerIndicator.roundRadius = UIUtil.dip2px(context, 1.0).toFloat()
        linePagerIndicator.yOffset = UIUtil.dip2px(context, 0.0).toFloat()
        linePagerIndicator.setColors(context.resources.getColor(R.color.main_primary_color))
        return linePagerIndicator
    }

    interface OnTabClickListener {
        fun onTabClick(view: View, position: Int)
    }
}
