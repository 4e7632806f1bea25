/*
 * Renders daily coins bundle offers as rows and runs a countdown in each row that is not yet
 * bought and has a time limit. convert picks a palette by type (3 versus every other value). It
 * then shows either the purchase section or the already-bought section, depending on whether
 * expireTime is blank, and finally the corner tip. Each started CountdownTimer is kept in the
 * countdown TextView's tag, and convert, onViewDetachedFromWindow and CountdownTimer.onFinish all
 * read or clear that tag, so a recycled or detached row never keeps a live timer writing into it.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.Paint
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.model.DailyCoinsBundleItem
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader.util.ViewCountdownTimer
import com.tormelin.ereader3.en.R

class DailyCoinsBundleListAdapter : BaseQuickAdapter<DailyCoinsBundleItem, BaseViewHolder>(R.layout.daily_coins_bundle_list_item) {

    /**
     * Stops the row's timer when the row leaves the window, so a scrolled-away row does not keep
     * ticking; any exception from the lookup or the cancel is ignored.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        try {
            holder.getView<TextView>(R.id.countdownView).apply {
                val tag = getTag()
                if (tag is CountDownTimer) {
                    tag.cancel()
                }
                setTag(null)
            }
        } catch (e: Exception) {
        }
    }

    override fun convert(helper: BaseViewHolder, item: DailyCoinsBundleItem) {
        // Type 3 gets the plus palette and every other type gets the normal one. Both branches set
        // the same views, so a recycled row never keeps colours from the other palette.
        // Eight-digit colours use the #AARRGGBB form, so #b3595998 is #595998 with alpha b3.
        if (item.type == 3) {
            helper.setBackgroundRes(R.id.contentRootView, R.drawable.daily_coins_bundle_list_item_bg_plus)
            helper.setTextColor(R.id.titleView, Color.parseColor("#f6d495"))
            helper.setBackgroundRes(R.id.instantlyContentGroupView, R.drawable.daily_coins_bundle_list_item_section_content_bg_plus)
            helper.setTextColor(R.id.instantlyTitleView, Color.parseColor("#2e2d51"))
            helper.setBackgroundRes(R.id.instantlyTitleView, R.drawable.daily_coins_bundle_list_item_section_title_bg_plus)
            helper.setTextColor(R.id.instantlyValueView, Color.parseColor("#595998"))
            helper.setBackgroundRes(R.id.dailyLoginContentGroupView, R.drawable.daily_coins_bundle_list_item_section_content_bg_plus)
            helper.setTextColor(R.id.dailyLoginTitleView, Color.parseColor("#2e2d51"))
            helper.setBackgroundRes(R.id.dailyLoginTitleView, R.drawable.daily_coins_bundle_list_item_section_title_bg_plus)
            helper.setTextColor(R.id.dailyLoginGiftValueView, Color.parseColor("#595998"))
            helper.setTextColor(R.id.dailyLoginXView, Color.parseColor("#ffd3a6"))
            helper.setTextColor(R.id.dailyLoginDaysValueView, Color.parseColor("#595998"))
            helper.setTextColor(R.id.priceView, Color.parseColor("#595998"))
            helper.setTextColor(R.id.oriPriceView, Color.parseColor("#b3595998"))
            helper.setTextColor(R.id.buyBtn, Color.parseColor("#f6d495"))
            helper.setBackgroundRes(R.id.buyBtn, R.drawable.daily_coins_bundle_list_item_btn_plus)
            // has bought
            helper.setTextColor(R.id.claimedTodayHintView, Color.parseColor("#b3595998"))
            helper.setTextColor(R.id.claimedTodayValueView, Color.parseColor("#cc595998"))
            helper.setTextColor(R.id.joinedDaysHintView, Color.parseColor("#b3595998"))
            helper.setTextColor(R.id.joinedDaysValueView, Color.parseColor("#cc595998"))
            // corner
            helper.setTextColor(R.id.cornerView, Color.parseColor("#f6d495"))
            helper.setBackgroundRes(R.id.cornerView, R.drawable.daily_coins_bundle_list_item_corner_bg_plus)
        } else {
            helper.setBackgroundRes(R.id.contentRootView, R.drawable.daily_coins_bundle_list_item_bg_normal)
            helper.setTextColor(R.id.titleView, Color.parseColor("#ffffff"))
            helper.setBackgroundRes(R.id.instantlyContentGroupView, R.drawable.daily_coins_bundle_list_item_section_content_bg_normal)
            helper.setTextColor(R.id.instantlyTitleView, Color.parseColor("#ffffff"))
            helper.setBackgroundRes(R.id.instantlyTitleView, R.drawable.daily_coins_bundle_list_item_section_title_bg_normal)
            helper.setTextColor(R.id.instantlyValueView, Color.parseColor("#8e69da"))
            helper.setBackgroundRes(R.id.dailyLoginContentGroupView, R.drawable.daily_coins_bundle_list_item_section_content_bg_normal)
            helper.setTextColor(R.id.dailyLoginTitleView, Color.parseColor("#ffffff"))
            helper.setBackgroundRes(R.id.dailyLoginTitleView, R.drawable.daily_coins_bundle_list_item_section_title_bg_normal)
            helper.setTextColor(R.id.dailyLoginGiftValueView, Color.parseColor("#8e69da"))
            helper.setTextColor(R.id.dailyLoginXView, Color.parseColor("#e0d2f1"))
            helper.setTextColor(R.id.dailyLoginDaysValueView, Color.parseColor("#8e69da"))
            helper.setTextColor(R.id.priceView, Color.parseColor("#8e69da"))
            helper.setTextColor(R.id.oriPriceView, Color.parseColor("#b38e69da"))
            helper.setTextColor(R.id.buyBtn, Color.parseColor("#ffffff"))
            helper.setBackgroundRes(R.id.buyBtn, R.drawable.daily_coins_bundle_list_item_btn_normal)
            // has bought
            helper.setTextColor(R.id.claimedTodayHintView, Color.parseColor("#b38e69da"))
            helper.setTextColor(R.id.claimedTodayValueView, Color.parseColor("#cc8e69da"))
            helper.setTextColor(R.id.joinedDaysHintView, Color.parseColor("#b38e69da"))
            helper.setTextColor(R.id.joinedDaysValueView, Color.parseColor("#cc8e69da"))
            // corner
            helper.setTextColor(R.id.cornerView, Color.parseColor("#ffffff"))
            helper.setBackgroundRes(R.id.cornerView, R.drawable.daily_coins_bundle_list_item_corner_bg_normal)
        }
        // Registers buyBtn for the adapter's child-click callback, so the purchase tap is handled
        // by whatever listens on this adapter.
        helper.addOnClickListener(R.id.buyBtn)
        // Cancels any timer left from an earlier bind of this recycled view and hides the
        // countdown; it is shown again below only for a limited offer.
        helper.getView<TextView>(R.id.countdownView).apply {
            val tag = getTag()
            if (tag is CountDownTimer) {
                tag.cancel()
            }
            setTag(null)
            visibility = View.GONE
        }

        // OR-ing the flag keeps the other paint flags and changes nothing when a rebound view
        // already has it.
        helper.getView<TextView>(R.id.oriPriceView).apply {
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        if (item.type == 3) {
            helper.setText(R.id.titleView, R.string.daily_coins_bundle_super)
        } else {
            helper.setText(R.id.titleView, R.string.daily_coins_bundle_average)
        }

        // For example, coinsImmediatelyAvailable 500 gives x500. The days string is appended with
        // no space, so dailyLoginDays 7 gives 7 followed directly by that string.
        helper.setText(R.id.instantlyValueView, SpanUtil.sizedText("x${item.coinsImmediatelyAvailable}", 13))
        helper.setText(R.id.dailyLoginGiftValueView, SpanUtil.sizedText("x${item.dailyLoginFreeCoins}", 12))
        helper.setText(R.id.dailyLoginDaysValueView, SpanUtil.sizedText("${item.dailyLoginDays}${mContext.resources.getString(R.string.days)}", 12))
        val expireTime = item.expireTime
        // A null or blank expireTime means the offer is not yet bought, so the price section shows
        // and the bought section is removed. BaseViewHolder.setGone makes the view visible on true
        // and sets it to GONE on false.
        if (expireTime.isNullOrBlank()) {
            helper.setGone(R.id.notBuyGroupView, true)
            helper.setGone(R.id.hasBuyGroupView, false)
            helper.setText(R.id.priceView, SpanUtil.sizedText(item.btnName, 17))
            helper.setText(R.id.oriPriceView, item.subTitle)
            helper.setText(R.id.buyBtn, item.btnTitleC3)
            val limitTime = item.limitTime
            // Only a limit above 1 starts a countdown. The limit is in seconds, so 90 becomes a
            // 90000 ms timer that ticks every 1000 ms. A limit of 0 or 1 leaves the view hidden by
            // the reset above.
            if (limitTime > 1) {
                val countdownView = helper.getView<TextView>(R.id.countdownView)
                countdownView.visibility = View.VISIBLE
                val countdownTimer = CountdownTimer(countdownView, limitTime * 1000)
                countdownTimer.start()
                // Stored in the tag so that the next bind, a detach or the timer's own finish can
                // find it and stop it.
                countdownView.tag = countdownTimer
            }
        } else {
            // Bought offer: shows the getNum and openDays values in place of the price section.
            helper.setGone(R.id.notBuyGroupView, false)
            helper.setGone(R.id.hasBuyGroupView, true)
            // Uses the same value colour as priceView in the matching palette branch above.
            val color = if (item.type == 3) {
                Color.parseColor("#595998")
            } else {
                Color.parseColor("#8e69da")
            }
            helper.setText(
                R.id.claimedTodayValueView,
                SpanUtil.coloredText(
                    AppBizUtils.getFormattedString(CDApplication.RESOURCE_CONTEXT, R.string.gift_money_suffix, item.getNum.toString()),
                    color,
                    17
                )
            )

            helper.setText(
                R.id.joinedDaysValueView,
                SpanUtil.coloredText(
                    AppBizUtils.getFormattedString(CDApplication.RESOURCE_CONTEXT, R.string.days_placeholder, item.openDays.toString()),
                    color,
                    17
                )
            )
        }
        val leftCornerTip = item.leftCornerTip
        // A null or blank tip hides the corner with setVisible, which leaves the view INVISIBLE
        // and still taking its space, rather than GONE.
        if (leftCornerTip.isNullOrBlank()) {
            helper.setVisible(R.id.cornerView, false)
        } else {
            helper.setVisible(R.id.cornerView, true)
            helper.setText(R.id.cornerView, item.leftCornerTip)
        }
    }


    /**
     * Drives one countdown TextView at a fixed 1000 ms interval; the view is passed back as an
     * argument to each callback.
     */
    class CountdownTimer(view: TextView, millisInFuture: Long) :
        ViewCountdownTimer<TextView>(view, millisInFuture, 1000) {
        /**
         * Hides the view and clears the tag, so a later detach or rebind finds no timer to cancel;
         * errors are ignored.
         */
        override fun onFinish(view: TextView) {
            try {
                view.visibility = View.GONE
                cancel()
                view.tag = null
            } catch (e: Exception) {
            }
        }

        /**
         * On each tick, writes the remaining time as formatted by DateTimeUtil with colon
         * separators.
         */
        override fun onTick(view: TextView, millisUntilFinished: Long) {
            try {
                view.text = DateTimeUtil.getCountdownTimeByMillis(millisUntilFinished, ":")
            } catch (e: Exception) {
            }
        }
    }
}
