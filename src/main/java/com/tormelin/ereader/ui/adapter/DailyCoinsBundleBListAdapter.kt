/*
 * Binds each daily coins bundle card in a list. convert fills the texts, shows or hides the
 * optional rows, and picks colors and backgrounds from the card type, while the attach and detach
 * callbacks run a countdown for each row. Because rows are recycled, convert sets every optional
 * view's visibility both ways and re-applies all styling on each bind. The countdown starts in
 * onViewAttachedToWindow and stops in onViewDetachedFromWindow, so it runs only while a row is
 * attached. The listener given to setEndListener gets onCountdownEnd when a countdown finishes, or
 * when a card with a positive actTime is already expired on attach.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader3.en.R

class DailyCoinsBundleBListAdapter :
    BaseQuickAdapter<DailyCoinsBundleBCardInfo, BaseViewHolder>(R.layout.daily_coins_bundle_b_list_item) {

    /**
     * Stays null until setEndListener is called, and every call site uses a safe call, so
     * countdown ends go unreported until then.
     */
    private var endListener:CountdownEndListener? = null
    /**
     * Pairs with onViewAttachedToWindow: stopping here means a recycled or scrolled-off row does
     * not keep ticking, and the countdown is worked out again from the clock when the row
     * reappears.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        holder.getView<SimpleCountdownView>(R.id.countdownView)?.stopCountdown()
        super.onViewDetachedFromWindow(holder)
    }
    override fun convert(holder: BaseViewHolder, item: DailyCoinsBundleBCardInfo) {
        // Registers child clicks for the whole card and the gift group, so they reach the
        // adapter's item child click listener rather than a plain item click.
        holder.addOnClickListener(R.id.rootView)
        holder.addOnClickListener(R.id.giftContentViewGroup)
        holder.setText(
            R.id.buyBtn,
            SpanUtil.sizedText(item.title, 17)
        )
        holder.setText(R.id.totalView, "${item.totalStr} ")
        holder.setText(R.id.totalEndTextView, "${mContext.getString(R.string.simple_benefits_packet_total)} ")
        val originView = holder.getView<TextView>(R.id.totalOriginView)
        // The strike-through flag is set on every bind, even when the view ends up hidden, so a
        // recycled view never shows the original total without it.
        originView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
        // The original total shows only as a struck-through old value that differs from the real
        // one, e.g. total 500 with totalOrigin 800 shows it, while totalOrigin 500 or 0 hides it.
        if(item.totalOrigin == 0 || item.totalOrigin == item.total){
            holder.getView<TextView>(R.id.totalOriginView).visibility = View.GONE
        }else{
            originView.visibility = View.VISIBLE
            originView.setText("${item.totalOriginStr} ")
        }
        if (item.atOnceGetMoneyStr.isNullOrBlank()) {
            // In this holder, setGone(id, false) hides the view (GONE) and setGone(id, true) makes
            // it visible, so false here means there is no text to show.
            holder.setGone(R.id.onceCoinsView, false)
        } else {
            holder.setGone(R.id.onceCoinsView, true)
            holder.setText(R.id.onceCoinsView, "${item.atOnceGetMoneyStr}")
        }
        if (item.atOnceGetGiftStr.isNullOrBlank()) {
            holder.setGone(R.id.onceGiftCoinsGroupView, false)
        } else {
            holder.setGone(R.id.onceGiftCoinsGroupView, true)
            holder.setText(R.id.onceGiftCoinsView, "${item.atOnceGetGiftStr}")
        }
        // The struck-through original gift amount needs all three conditions: isTla, an amount
        // that differs from its origin, and a non-blank origin string. Every other path hides it
        // so a recycled row does not keep a stale value.
        if (item.isTla) {
            if (item.atOnceGetGift != item.atOnceGetGiftOrigin) {
                if (item.atOnceGetGiftOriginStr.isNullOrBlank()) {
                    holder.setGone(R.id.onceGiftCoinsOriginTextView, false)
                } else {
                    holder.setGone(R.id.onceGiftCoinsOriginTextView, true)
                    holder.getView<TextView>(R.id.onceGiftCoinsOriginTextView).setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
                    holder.setText(R.id.onceGiftCoinsOriginTextView, "${item.atOnceGetGiftOriginStr}")
                }
            } else {
                holder.setGone(R.id.onceGiftCoinsOriginTextView, false)
            }
        } else {
            holder.setGone(R.id.onceGiftCoinsOriginTextView, false)
        }
        if (item.finalMonthGetGiftStr.isNullOrBlank()) {
            holder.setGone(R.id.finalContentViewGroup, false)
        } else {
            holder.setGone(R.id.finalContentViewGroup, true)
            holder.setText(R.id.finalGiftCoinsTextView, "${item.finalMonthGetGiftStr}")
            // Builds the day label from the count and the localized word, e.g. canSignDays 30
            // gives "30 " followed by the days string.
            holder.setText(
                R.id.finalTextView,
                "${item.canSignDays.toString()} ${
                    holder.itemView.resources.getString(
                        R.string.days
                    )
                }"
            )
            // Same three-condition rule as the once-gift origin above, applied to the final month
            // gift.
            if (item.isTla) {
                if (item.finalMonthGetGift != item.finalMonthGetGiftOrigin) {
                    if (item.finalMonthGetGiftOriginStr.isNullOrBlank()) {
                        holder.setGone(R.id.finalGiftCoinsOriginTextView, false)
                    } else {
                        holder.setGone(R.id.finalGiftCoinsOriginTextView, true)
                        val textView = holder.getView<TextView>(R.id.finalGiftCoinsOriginTextView)
                        textView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
                        textView.setText(item.finalMonthGetGiftOriginStr)
                    }

                } else {
                    holder.setGone(R.id.finalGiftCoinsOriginTextView, false)
                }
            } else {
                holder.setGone(R.id.finalGiftCoinsOriginTextView, false)
            }
        }
        // The gift group is shown only when extCardRewards has at least one entry. Its click
        // listener is registered above either way, but a GONE view cannot be clicked.
        if (!item.extCardRewards.isNullOrEmpty()) {
            holder.setGone(R.id.giftContentViewGroup, true)
        } else {
            holder.setGone(R.id.giftContentViewGroup, false)
        }
        // A blank or null extPercent hides the tag. Otherwise the text gets a trailing space like
        // the totals above.
        if (!item.extPercent.isNullOrBlank()) {
            holder.setGone(R.id.tagView, true)
            holder.setText(R.id.tagView, "${item.extPercent} ")
        } else {
            holder.setGone(R.id.tagView, false)
        }
        val onceCoinsTextView = holder.getView<TextView>(R.id.onceCoinsView)
        val onceGiftCoinsTextView = holder.getView<TextView>(R.id.onceGiftCoinsView)
        val finalGiftCoinsTextView = holder.getView<TextView>(R.id.finalGiftCoinsTextView)

        // Plain textSize assignment uses sp units, so the three amount views get 18sp on isTla
        // cards and 19sp on the others.
        val commonSize = if (item.isTla) {
            18f
        } else {
            19f
        }
        onceCoinsTextView.run {
            textSize = commonSize
        }
        onceGiftCoinsTextView.run {
            textSize = commonSize
        }
        finalGiftCoinsTextView.run {
            textSize = commonSize
        }
        // Only the left drawable is set. Passing 0 for the other sides clears them, and the
        // has_gift or no_gift icon set follows the same isTla flag as the text size.
        if (item.isTla) {
            onceCoinsTextView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.daily_coins_bundle_coins_icon_has_gift,  // left
                0, 0, 0
            )
            onceGiftCoinsTextView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.daily_coins_bundle_free_coins_icon_has_gift,  // left
                0, 0, 0
            )
            finalGiftCoinsTextView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.daily_coins_bundle_free_coins_icon_has_gift,  // left
                0, 0, 0
            )
        } else {
            onceCoinsTextView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.daily_coins_bundle_coins_icon_no_gift,  // left
                0, 0, 0
            )
            onceGiftCoinsTextView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.daily_coins_bundle_free_coins_icon_no_gift,  // left
                0, 0, 0
            )
            finalGiftCoinsTextView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.daily_coins_bundle_free_coins_icon_no_gift,  // left
                0, 0, 0
            )
        }
        // Defaults for any card type other than 2, 3 and 4
        var rootBg = R.drawable.daily_coins_bundle_list_item_bg_1
        // White is the button text color for card types other than 4, unless hasBuy overrides it
        // below.
        val defColor = Color.WHITE
        var totalValueTextColor = Color.parseColor("#78176b")
        @ColorInt var totalOriginColor: Int = Color.parseColor("#9A78176B")
        @ColorInt var subTextColor: Int = Color.parseColor("#997d4275")
        @ColorInt var subNTextColor: Int = Color.parseColor("#7d4275")
        @ColorInt var oldPriceTextColor: Int = Color.parseColor("#cc7d4275")
        @DrawableRes var btnBg = R.drawable.daily_coins_bundle_list_item_btn_bg_1
        @DrawableRes var resId: Int = R.drawable.daily_coins_bundle_b_item_content_bg_1
        @DrawableRes var oldPriceBgResId: Int =
            R.drawable.daily_coins_bundle_b_item_origin_content_bg_1
        var btnTextColor = defColor
        // Card types 2, 3 and 4 overwrite all of the defaults above. Only type 4 also changes the
        // button text color. Any other value keeps the type-1 look.
        when (item.cardType) {
            2 -> {
                rootBg = R.drawable.daily_coins_bundle_list_item_bg_2
                totalValueTextColor = Color.parseColor("#883f03")
                totalOriginColor = Color.parseColor("#99883F03")
                subTextColor = Color.parseColor("#99724138")
                subNTextColor = Color.parseColor("#883f03")
                oldPriceTextColor = Color.parseColor("#cc883f03")
                btnBg = R.drawable.daily_coins_bundle_list_item_btn_bg_2
                resId = R.drawable.daily_coins_bundle_b_item_content_bg_2
                oldPriceBgResId = R.drawable.daily_coins_bundle_b_item_origin_content_bg_2
            }

            3 -> {
                rootBg = R.drawable.daily_coins_bundle_list_item_bg_3
                totalValueTextColor = Color.parseColor("#ffeddb")
                totalOriginColor = Color.parseColor("#99ffeddb")
                subTextColor = Color.parseColor("#b36e3938")
                subNTextColor = Color.parseColor("#6e3938")
                oldPriceTextColor = Color.parseColor("#cc6e3938")
                btnBg = R.drawable.daily_coins_bundle_list_item_btn_bg_3
                resId = R.drawable.daily_coins_bundle_b_item_content_bg_3
                oldPriceBgResId = R.drawable.daily_coins_bundle_b_item_origin_content_bg_3
            }

            4 -> {
                rootBg = R.drawable.daily_coins_bundle_list_item_bg_4
                totalValueTextColor = Color.parseColor("#ffeed3")
                totalOriginColor = Color.parseColor("#99FFEED3")
                subTextColor = Color.parseColor("#99ffdca9")
                subNTextColor = Color.parseColor("#ffdca9")
                oldPriceTextColor = Color.parseColor("#cc978365")
                btnBg = R.drawable.daily_coins_bundle_list_item_btn_bg_4
                resId = R.drawable.daily_coins_bundle_b_item_content_bg_4
                oldPriceBgResId = R.drawable.daily_coins_bundle_b_item_origin_content_bg_4
                btnTextColor = Color.parseColor("#5a2848")
            }
        }
        // Runs after the card-type choice so a bought card always gets the grey text and unclick
        // button background, whatever its cardType.
        if (item.hasBuy) {
            btnTextColor = Color.parseColor("#afafaf")
            btnBg = R.drawable.daily_coins_bundle_list_item_btn_bg_unclick
        }
        // All colors and backgrounds are applied on every bind, so a recycled row never keeps
        // another card type's look.
        holder.setBackgroundRes(R.id.contentRootView, rootBg)
        //总共
        holder.setTextColor(R.id.totalView, totalValueTextColor)
        holder.setTextColor(R.id.totalOriginView, totalOriginColor)
        holder.setTextColor(R.id.totalEndTextView, totalValueTextColor)
        //次数文本
        holder.setTextColor(R.id.onceTextView, subTextColor)
        holder.setTextColor(R.id.finalTextView, subTextColor)
        holder.setTextColor(R.id.finalBottomTextView, subTextColor)
        //N
        holder.setTextColor(R.id.onceCoinsView, subNTextColor)
        holder.setTextColor(R.id.onceGiftCoinsView, subNTextColor)
        holder.setTextColor(R.id.finalGiftCoinsTextView, subNTextColor)
        holder.setTextColor(R.id.giftContentTextView, subNTextColor)
        //原价
        holder.setTextColor(R.id.onceGiftCoinsOriginTextView, oldPriceTextColor)
        holder.setTextColor(R.id.finalGiftCoinsOriginTextView, oldPriceTextColor)
        holder.setTextColor(R.id.buyBtn, btnTextColor)

        // One content background resource is shared by the once, final and gift groups, so all
        // three change together with the card type.
        holder.setBackgroundRes(R.id.onceContentViewGroup, resId)
        holder.setBackgroundRes(R.id.finalContentViewGroup, resId)
        holder.setBackgroundRes(R.id.giftContentViewGroup, resId)
        holder.setBackgroundRes(R.id.buyBtn, btnBg)

        // Both struck-through original amounts share one background, chosen by card type, and it
        // is set even when those views are hidden.
        holder.setBackgroundRes(R.id.onceGiftCoinsOriginTextView, oldPriceBgResId)
        holder.setBackgroundRes(R.id.finalGiftCoinsOriginTextView, oldPriceBgResId)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The item is looked up by the holder's position. If no item is found at that position,
        // the method returns and leaves the countdown view as it was.
        val item = getItem(holder.position)
        item ?: return
        val countDownTV: SimpleCountdownView = holder.getView(R.id.countdownView)
            // Seconds left, using integer division. For example, 10,500 ms left gives 10, while
            // 900 ms left gives 0 and falls through to the ended branches below.
            val res = (item.activityEndTime() - System.currentTimeMillis()) / 1000
            // This branch has priority: with needExpose and a positive actTime, the view shows
            // actTime as fixed text and any running countdown is stopped, whatever the end time.
            if (item.needExpose && item.actTime > 0) {
                countDownTV.run {
                    visible()
                    setCountdownText(item.actTime)
                    stopCountdown()
                }
            } else if (res > 0) {
                countDownTV.run {
                    visible()
                    // 设置结束回调
                    setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                        override fun onFinish() {
                            endListener?.onCountdownEnd()
                        }
                    })
                    startCountdown(res)
                }
            } else {
                // The card's time has already passed on attach. With a positive actTime, the end
                // is reported at once because no countdown will run to report it. Otherwise the
                // view is only hidden.
                if (item.actTime > 0) {
                    countDownTV.run {
                        gone()
                        stopCountdown()
                        endListener?.onCountdownEnd()
                    }
                } else {
                    countDownTV.run {
                        gone()
                        stopCountdown()
                    }
                }
            }
    }

    /**
     * Can be called at any time, since each callback reads endListener when it fires. Passing null
     * stops further end reports.
     */
    fun setEndListener(listener: CountdownEndListener?) {
        this.endListener = listener
    }

    /**
     * Implemented by the adapter's user to react when a card's countdown ends or is found already
     * expired.
     */
    interface CountdownEndListener {
        fun onCountdownEnd()
    }

}
