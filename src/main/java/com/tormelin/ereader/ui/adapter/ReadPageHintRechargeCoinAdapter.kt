/*
 * Binds coin recharge offers (CoinShopItem) into cards for the reading page's pay hint, each sized
 * to half the screen width minus padding, and runs an optional countdown per card. convert sets
 * the width, texts and theme colours when a row is bound. onViewAttachedToWindow then uses the
 * item's activity end time, actTime and needExpose to choose what the card shows: a running
 * countdown, a frozen countdown, a tip or a hot badge. onViewDetachedFromWindow stops the
 * countdown again. Night styling applies only when the adapter was built with nightStyleEnabled
 * and ReadBookControl reports night mode.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader3.en.R

/**
 * autoRelease is passed to every row's SimpleCountdownView and also controls whether a deferred
 * start may run on a detached view. nightStyleEnabled alone never switches styles; it must be
 * combined with ReadBookControl.isNight.
 */
class ReadPageHintRechargeCoinAdapter (
    private val autoRelease: Boolean = true,
    private val nightStyleEnabled: Boolean = false //兼容样式B!!!
) : BaseQuickAdapter<CoinShopItem, BaseViewHolder>(R.layout.read_page_hint_recharge_coin_item) {

    /**
     * Lazy, so the reader control singleton is fetched the first time a theme or background colour
     * is needed, not when the adapter is built.
     */
    private val mReadBookControl by lazy {
        ReadBookControl.getInstance()
    }

    /**
     * Single listener shared by all rows. It fires when a running countdown finishes, and also on
     * every attach of a row whose activity has already ended while actTime is positive.
     */
    fun interface CountdownCallback {
        fun onCountdownEnd()
    }

    private var countdownCallback: CountdownCallback? = null

    /**
     * Passing null silences both the finish and the already-expired notifications.
     */
    fun setCountdownCallback(callback: CountdownCallback?) {
        countdownCallback = callback
    }

    /**
     * Sets every themed view in the row each time, so a recycled holder never keeps colours or
     * drawables from the other mode. The coin value text follows the reader's current text colour
     * in both branches.
     */
    private fun applyThemeStyle(holder: BaseViewHolder) {
        if (nightStyleEnabled && mReadBookControl.isNight) {
            //样式B夜间模式
            holder.setBackgroundRes(
                R.id.coinShopContentGroupView,
                R.drawable.read_page_pay_hint_recharge_content_b_night_bg
            )

            holder.getView<TextView>(R.id.coinShopCoinValueView).apply {
                setTextColor(mReadBookControl.textColor)
                setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.read_page_pay_hint_coin_shop_coin_night_icon, 0, 0, 0
                )
            }
            holder.getView<TextView>(R.id.coinShopExtValueView).apply {
                setTextColor(Color.parseColor("#ea328d"))
                setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.read_page_pay_hint_coin_shop_gift_night_icon, 0, 0, 0
                )
            }
            holder.getView<TextView>(R.id.coinShopExtPercentView).apply {
                setBackgroundResource(R.drawable.read_page_pay_hint_recharge_percent_b_night_bg)
                setTextColor(Color.parseColor("#ea328d"))
            }
            holder.getView<TextView>(R.id.coinShopTipView).apply {
                setBackgroundResource(R.drawable.read_page_pay_hint_recharge_tip_b_night_bg)
                setTextColor(Color.parseColor("#c3aead"))
            }
            holder.getView<TextView>(R.id.coinShopBtn).apply {
                setBackgroundResource(R.drawable.read_page_pay_hint_recharge_btn_b_night_bg)
                setTextColor(Color.parseColor("#969796"))
            }
            holder.setBackgroundRes(
                R.id.countdownGroupView,
                R.drawable.read_page_hint_recharge_coin_item_count_down_bg_night
            )

            holder.getView<SimpleCountdownView>(R.id.countdownView).apply {
                setContentBg(R.drawable.read_page_hint_recharge_coin_item_count_down_content_bg_night)
                setContentTextColor(Color.parseColor("#5d3846"))
                setDividerTextColor(Color.parseColor("#5d3846"))
            }

            holder.getView<ImageView>(R.id.coinShopHotView).apply {
                setImageResource(R.drawable.read_page_hint_recharge_coin_item_fire_icon_night)
            }
        } else {
            //样式B白天模式
            holder.setBackgroundRes(
                R.id.coinShopContentGroupView,
                R.drawable.read_page_pay_hint_coin_shop_content_b_bg
            )

            holder.getView<TextView>(R.id.coinShopCoinValueView).apply {
                setTextColor(mReadBookControl.textColor)
                setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.read_page_pay_hint_coin_shop_coin_icon, 0, 0, 0
                )
            }
            holder.getView<TextView>(R.id.coinShopExtValueView).apply {
                setTextColor(Color.parseColor("#ea328d"))
                setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.read_page_pay_hint_coin_shop_gift_icon, 0, 0, 0
                )
            }
            holder.getView<TextView>(R.id.coinShopExtPercentView).apply {
                setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_percent_b_bg)
                setTextColor(Color.parseColor("#ea328d"))
            }
            holder.getView<TextView>(R.id.coinShopTipView).apply {
                setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_tip_b_bg)
                setTextColor(Color.parseColor("#ffffff"))
            }
            holder.getView<TextView>(R.id.coinShopBtn).apply {
                setBackgroundResource(R.drawable.read_page_pay_hint_coin_shop_btn_b_bg)
                setTextColor(Color.parseColor("#ffffff"))
            }
            holder.setBackgroundRes(
                R.id.countdownGroupView,
                R.drawable.read_page_hint_recharge_coin_item_count_down_bg
            )

            holder.getView<SimpleCountdownView>(R.id.countdownView).apply {
                setContentBg(R.drawable.read_page_hint_recharge_coin_item_count_down_content_bg)
                setContentTextColor(Color.parseColor("#bc708e"))
                setDividerTextColor(Color.parseColor("#b3bc708e"))
                setDividerDayTextColor(Color.parseColor("#bc708e"))
            }

            holder.getView<ImageView>(R.id.coinShopHotView).apply {
                setImageResource(R.drawable.read_page_hint_recharge_coin_item_fire_icon)
            }
        }
    }

    /**
     * The countdown is stopped before the row leaves the window. A reattach runs
     * onViewAttachedToWindow again, which recomputes the remaining seconds from the clock rather
     * than resuming.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        holder.getView<SimpleCountdownView>(R.id.countdownView)?.stopCountdown()
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Builds the hot badge background with a 5dp radius. When the card also shows a countdown, the
     * third argument drops to 0, so one corner is square; otherwise both radius arguments are 5dp.
     */
    private fun createBackgroundDrawable(hasCountdown: Boolean): ShapeDrawable {
        val radius = 5.dp.toFloat()
        val backgroundColor = if (nightStyleEnabled && mReadBookControl.isNight) {
            Color.parseColor("#7f6e6a")
        } else {
            Color.parseColor("#ffded6")
        }
        return ImageUtil.createRadiusDrawable(
            backgroundColor,
            0f,
            if (hasCountdown) 0f else radius,
            0f,
            radius
        )
    }

    /**
     * Sets only static content and styling. Countdown, tip and hot badge visibility are decided
     * later, on attach. Any exception here is caught, and the row keeps whatever it already held.
     */
    override fun convert(holder: BaseViewHolder, item: CoinShopItem) {
        try {
            // 计算itemWidth
            val extraPadding = if (footerLayoutCount > 0 || data.size > 2) 22.dp else 0
            val itemWidth =
                (DisplayUtil.getScreenWidth(holder.itemView.context) - (extraPadding + 44.dp)) / 2

            holder.itemView.layoutParams.width = itemWidth
            holder.setText(R.id.coinShopCoinValueView, item.detail)

            // setGone here shows the view when its flag is true. An item without extStr hides the
            // whole extra group, and the percentage view is consulted only when extStr exists.
            if (item.extStr.isNullOrEmpty()) {
                holder.setGone(R.id.coinShopExtGroupView, false)
            } else {
                holder.setGone(R.id.coinShopExtGroupView, true)
                holder.setText(R.id.coinShopExtValueView, item.extStr)
                if (item.percentage.isNullOrBlank()) {
                    holder.setGone(R.id.coinShopExtPercentView, false)
                } else {
                    holder.setGone(R.id.coinShopExtPercentView, true)
                    holder.setText(R.id.coinShopExtPercentView, item.percentage)
                }
            }
            holder.setText(R.id.coinShopBtn, item.title)

            // Set on every bind because holders are recycled across items.
            holder.getView<SimpleCountdownView>(R.id.countdownView).setAutoRelease(autoRelease)

            applyThemeStyle(holder)
        } catch (e: Exception) {
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)

        // 在这里处理 View 绑定到窗口时的逻辑
        val item = getItem(holder.position) ?: return
        val countdownGroupView = holder.getView<ViewGroup>(R.id.countdownGroupView)
        val countdownView = holder.getView<SimpleCountdownView>(R.id.countdownView)
        val tipView = holder.getView<TextView>(R.id.coinShopTipView)
        val hotView = holder.getView<ImageView>(R.id.coinShopHotView)
        // Whole seconds left, truncated. For example, 90,500 ms remaining gives 90, and anything
        // under 1000 ms gives 0, which takes the expired path below.
        val countdownSeconds = (item.activityEndTime() - System.currentTimeMillis()) / 1000

        // A running countdown is used only when the item does not need exposure or has no positive
        // actTime. Otherwise the else branch shows actTime as a fixed, stopped value.
        if (!item.needExpose || item.actTime <= 0L) {
            if (countdownSeconds > 0) {
                countdownView.visible()
                countdownGroupView.visible()

                countdownView.setCountdownText(countdownSeconds)
                // The listener and start are deferred to the view's message queue. Each attach
                // replaces the previous listener rather than adding another.
                countdownView.post {
                    try {
                        countdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                            override fun onFinish() {
                                countdownCallback?.onCountdownEnd()
                            }
                        })
                        // With autoRelease, a row detached before this runs is not started; its
                        // next attach starts it again.
                        if (!autoRelease || countdownView.isAttachedToWindow) countdownView.startCountdown(countdownSeconds)
                    } catch (e: Exception) {
                    }
                }
            } else {
                // Reaching this point with positive actTime means needExpose is false and the
                // activity has ended. The timer is hidden but its group stays visible, and the
                // callback fires at once.
                if (item.actTime > 0L) {
                    countdownView.gone()
                    countdownGroupView.visible()
                    countdownView.stopCountdown()

                    countdownCallback?.onCountdownEnd()
                } else {
                    countdownView.gone()
                    countdownView.stopCountdown()
                }
            }
        } else {
            countdownView.visible()
            countdownGroupView.visible()

            // actTime is shown as the countdown text but never started, so the value stays frozen
            // while the row is on screen.
            countdownView.setCountdownText(item.actTime)
            countdownView.stopCountdown()
        }

        // 检查是否需要显示提示文本
        val tipText = item.tip
        // The tip replaces the countdown area only when the countdown view ended up not visible by
        // the branches above. Otherwise any tip is hidden.
        if (!tipText.isNullOrEmpty() && countdownView.visibility != View.VISIBLE) {
            // 隐藏计时器组并显示提示视图
            countdownGroupView.gone()
            tipView.text = item.tip
            tipView.visible()
        } else {
            tipView.gone()
        }

        // 检查是否是默认项目并显示热门视图
        if (tipView.visibility != View.VISIBLE && item.isDefault) {
            // The hot badge is shown only for default items with no visible tip. It forces the
            // countdown group visible even when the timer inside is gone, and its background
            // corner depends on whether the timer is showing.
            hotView.background = createBackgroundDrawable(countdownView.visibility == View.VISIBLE)
            hotView.visible()
            countdownGroupView.visible()
            tipView.gone()
        } else {
            hotView.gone()
        }
    }
}
