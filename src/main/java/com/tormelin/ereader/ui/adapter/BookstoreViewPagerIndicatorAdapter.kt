/*
 * Supplies MagicIndicator's CommonNavigator with one title view per tab and a single line
 * indicator. Each title is a BookstoreTitleView showing the tab's title at 17sp with 13dp side
 * padding. Colours depend on isNightMode: night mode uses the main text and primary colours,
 * otherwise titles and indicator are white. Title clicks go to the listener set through
 * setListener, which may be unset, and are then reported to the Sensors Data tracker.
 */
package com.tormelin.ereader.ui.adapter

import android.content.Context
import android.view.View

import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.model.LocalBookstoreTabItem
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import java.util.ArrayList

import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class BookstoreViewPagerIndicatorAdapter(
    private val isNightMode: Boolean,
    private val tabs: ArrayList<LocalBookstoreTabItem>
) : CommonNavigatorAdapter() {
    private var listener: OnTabClickListener? = null

    override fun getTitleView(context: Context, position: Int): IPagerTitleView {
        val titleView = BookstoreTitleView(context)
        titleView.text = tabs[position].title

        if (isNightMode) {
            titleView.normalColor = context.resources.getColor(R.color.main_text_color)
            titleView.selectedColor = context.resources.getColor(R.color.main_primary_color)
        } else {
            // Normal and selected colours are the same here, so outside night mode the colour
            // change has no visible effect and the bold typeface marks the selected tab.
            titleView.normalColor = context.resources.getColor(R.color.white)
            titleView.selectedColor = context.resources.getColor(R.color.white)
        }
        titleView.textSize = 17f
        titleView.setOnClickListener {
            // The position captured is this tab's index. The listener is read at click time, so
            // setListener can be called after the views exist.
            listener?.onTabClick(it, position)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        titleView.setPadding(13.dp, 0, 13.dp, 0)
        return titleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // MODE_EXACTLY draws the line at the fixed lineWidth set below instead of matching the
        // title's width.
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        indicator.run {
            // dip2px turns dp into pixels: a bar 3dp high and 18dp wide, with 1dp rounded corners
            // and a 3dp yOffset.
            lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
            lineWidth = UIUtil.dip2px(context, 18.0).toFloat()
            roundRadius = UIUtil.dip2px(context, 1.0).toFloat()
            yOffset = UIUtil.dip2px(context, 3.0).toFloat()
            if (isNightMode) {
                setColors(context.resources.getColor(R.color.main_primary_color))
            } else {
                setColors(context.resources.getColor(R.color.white))
            }
        }
        return indicator
    }

    fun setListener(listener: OnTabClickListener) {
        this.listener = listener
    }

    override fun getCount(): Int {
        return tabs.size
    }

    interface OnTabClickListener {
        fun onTabClick(v: View, position: Int)
    }
}
