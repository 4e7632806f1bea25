/*
 * Renders the marketing strip of a book detail page from a BookDetailInfoMarket. bind drops the
 * previous content and countdown, then picks a layout by market.type: 1 or 2 go to
 * bindLimitedFree, 3 to bindFixedPrice, 4 to bindDailyCoinsBundle, and any other value hides the
 * area. Each helper inflates its layout straight into this view, fills text and visibility, and
 * sends clicks or countdown events to mListener from the base class. Call release when the page
 * goes away so a running countdown stops.
 */
package com.tormelin.ereader.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.BookDetailInfoMarket
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

@SuppressLint("ViewConstructor")
class BookDetailMarketArea @JvmOverloads constructor(ctx: Context, attr: AttributeSet? = null) :
    BookDetailAreaBase(ctx, attr) {

    /**
     * Set by bindLimitedFree and left as is by the other layouts, so release acts on the last
     * limited-free countdown, if there was one.
     */
    private var countdownView: SimpleCountdownView? = null

    /**
     * Does nothing when no limited-free layout has been bound yet, because countdownView is then
     * null.
     */
    fun release() {
        countdownView?.setOnClickListener(null)
        countdownView?.stopCountdown()
    }

    private fun bindLimitedFree(market: BookDetailInfoMarket) {
        // Inflating with this as root attaches the layout and returns this, so layoutView is the
        // area itself, not the inflated child.
        val layoutView = LayoutInflater.from(context).inflate(R.layout.book_detail_market_area_limited_free, this)
        layoutView.findViewById<TextView>(R.id.contentView).apply {
            // Language ids 7 and 11 get 13sp text and every other language gets 14sp;
            // setTextSize(Float) takes sp units.
            val textSize = when (CDLanguageBizManager.getCurrentLangId()) {
                7, 11 -> {
                    13F
                }
                else -> {
                    14F
                }
            }
            setTextSize(textSize)
            text = market.content
        }

        layoutView.findViewById<SimpleCountdownView>(R.id.countdownView).also { countdownView ->
            this.countdownView = countdownView
            // actTime is passed to the countdown as its end time, and a value of 0 or less means
            // no countdown is shown.
            val endTime = market.actTime
            if (endTime > 0L) {
                countdownView.visible()
                countdownView.startCountdown(endTime)
                countdownView.setAutoRelease(false)
                countdownView.setOnCountdownListener(object :
                    SimpleCountdownView.OnCountdownListener {
                    // When the countdown ends, onMoreClick on the listener is fired.
                    override fun onFinish() {
                        mListener?.onMoreClick()
                    }
                })
            } else {
                // Since layoutView is this, the whole area is hidden, not only the countdown.
                layoutView.gone()
                // With no end time but a positive countDown, onMoreClick fires at once, during
                // bind.
                if (market.countDown > 0L) {
                    mListener?.onMoreClick()
                }
            }
        }
    }

    /**
     * The sale price is always shown, while the original price and the discount tag appear only
     * when the model has them.
     */
    private fun bindFixedPrice(market: BookDetailInfoMarket) {
        val layoutView = LayoutInflater.from(context).inflate(R.layout.book_detail_market_area_fixed_price, this)
        layoutView.findViewById<TextView>(R.id.contentView).apply {
            text = market.content

        }
        layoutView.findViewById<TextView>(R.id.fixedPriceCoinView).apply {
            text = market.fixedPriceCoin
        }
        layoutView.findViewById<TextView>(R.id.fixedPriceOriginCoinView).apply {
            if (market.fixedPriceOriginCoin.isNullOrBlank()) {
                gone()
            } else {
                visible()
                text = market.fixedPriceOriginCoin
                // Assigning paintFlags replaces every existing flag, so anti-aliasing is set again
                // next to the strike-through.
                paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            }
        }
        layoutView.findViewById<TextView>(R.id.tagView).apply {
            if (market.disCount.isNullOrBlank()) {
                gone()
            } else {
                visible()
                text = market.disCount
            }
        }

        layoutView.findViewById<TextView>(R.id.buyBtn).apply {
            // The button needs both a link and a label, and a blank value in either one hides it.
            // A click passes the link to onChapterReadClick and then reports the click to Sensors
            // Data.
            if (market.link.isNullOrBlank() || market.btnString.isNullOrBlank()) {
                gone()
            } else {
                visible()
                text = market.btnString
                setOnClickListener {
                    mListener?.onChapterReadClick(market.link)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }

        }
    }

    /**
     * Uses the same language-based text size as the limited-free layout and the same buy-button
     * rule as the fixed-price layout, with no price fields.
     */
    private fun bindDailyCoinsBundle(market: BookDetailInfoMarket) {
        val layoutView =
            LayoutInflater.from(context).inflate(R.layout.book_detail_market_area_daily_coins_bundle, this)
        layoutView.findViewById<TextView>(R.id.contentView).apply {
            val textSize = when (CDLanguageBizManager.getCurrentLangId()) {
                7, 11 -> {
                    13F
                }
                else -> {
                    14F
                }
            }
            setTextSize(textSize)
            text = market.content
        }

        layoutView.findViewById<TextView>(R.id.buyBtn).apply {
            if (market.link.isNullOrBlank() || market.btnString.isNullOrBlank()) {
                gone()
            } else {
                visible()
                text = market.btnString
                setOnClickListener {
                    mListener?.onChapterReadClick(market.link)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }

        }
    }

    fun bind(market: BookDetailInfoMarket) {
        // Both steps must come first. Without removeAllViews, each bind would stack another
        // inflated layout, and without release the old countdown would keep running.
        release()
        removeAllViews()
        when (market.type) {
            1, 2 -> {
                // Each known type makes the area visible again, since an earlier bind with an
                // unknown type, or a limited-free offer with no end time, may have hidden it.
                visible()
                bindLimitedFree(market)
            }
            3 -> {
                visible()
                bindFixedPrice(market)
            }
            4 -> {
                visible()
                bindDailyCoinsBundle(market)
            }
            else -> {
                gone()
            }
        }
    }
}
