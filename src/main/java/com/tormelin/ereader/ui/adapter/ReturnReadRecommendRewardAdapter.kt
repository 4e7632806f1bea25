/*
 * Binds reward rows that show a name, a remark and an icon, with backgrounds and text colours
 * chosen from the reader's night mode at bind time. The remark text is passed through
 * SpanUtil.highlightText together with a colour for the current mode. The icon is loaded from a
 * URL and dimmed to 40 percent opacity at night.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.widget.TextView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.ReturnReadRecommendRewardInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader3.en.R

class ReturnReadRecommendRewardAdapter() :
    BaseQuickAdapter<ReturnReadRecommendRewardInfo, BaseViewHolder>(R.layout.return_read_recommend_reward_item) {
    override fun convert(helper: BaseViewHolder, item: ReturnReadRecommendRewardInfo) {
        // Night mode is queried on every bind, so rows follow the current mode whenever they are
        // rebound.
        val isNight = ReadBookControl.getInstance().isNight

        val nameView = helper.getView<TextView>(R.id.nameView)
        val remarkView = helper.getView<TextView>(R.id.remarkView)

        val remarkColor: Int
        if (isNight) {
            helper.setBackgroundRes(
                R.id.rootView,
                R.drawable.return_read_recommend_reward_list_item_bg_night
            )
            helper.setTextColor(R.id.nameView, Color.parseColor("#ffffff"))
            helper.setTextColor(R.id.remarkView, Color.parseColor("#999999"))
            // remarkColor is handed to SpanUtil for the remark span. The night value is
            // darker than the day value.
            remarkColor = Color.parseColor("#923061")
        } else {
            helper.setBackgroundRes(
                R.id.rootView,
                R.drawable.return_read_recommend_reward_list_item_bg
            )
            helper.setTextColor(R.id.nameView, Color.parseColor("#333333"))
            // In day mode the name and the remark share one base colour, so only remarkColor sets
            // the highlighted text apart.
            helper.setTextColor(R.id.remarkView, Color.parseColor("#333333"))
            remarkColor = Color.parseColor("#ea328d")
        }

        nameView.text = item.name
        remarkView.text =
            SpanUtil.highlightText(item.remark, remarkColor)

        val iconView = helper.getView<RoundCornerImageView>(R.id.iconView)

        // Alpha is set in both branches because holders are recycled. Without the day branch, a
        // row first bound at night would stay dimmed in day mode.
        if (isNight) {
            iconView.alpha = 0.4f
        } else {
            iconView.alpha = 1f
        }
        iconView.load(item.imgUrl) {
            crossfade(false)
        }
    }
}
