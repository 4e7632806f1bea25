package com.tormelin.ereader.ui.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.gongwen.marqueen.MarqueeFactory
import com.tormelin.ereader.model.MarqueeMsg
import com.tormelin.ereader.model.SignCardBundleInfoGain
import com.tormelin.ereader3.en.R

/**
 * The rows the daily coins bundle marquee flips through: a message, with the bundle icon before
 * it when the message asks for one.
 */
class BundleMarqueeFactory(context: Context, gain: SignCardBundleInfoGain) :
    MarqueeFactory<LinearLayout, MarqueeMsg>(context) {

    override fun generateMarqueeItemView(data: MarqueeMsg): LinearLayout {
        val view = LayoutInflater.from(mContext).inflate(R.layout.daily_coins_bundle_marquee_item, null) as LinearLayout
        view.findViewById<ImageView>(R.id.iconView).visibility = if (data.showIcon) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.contentView).text = data.content
        return view
    }
}
