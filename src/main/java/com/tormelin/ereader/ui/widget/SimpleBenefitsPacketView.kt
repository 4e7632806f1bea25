/*
 * Shows a benefits package card with the coin total, an optional struck-through original total, an
 * optional bonus label, a title and a button label. It reports taps and countdown completion to
 * one listener. The constructor inflates the layout and applies the plain style. setData then
 * fills the text and picks the plain or countdown style from limitTimeSeconds. In the countdown
 * style the timer either shows a fixed value or runs live, and release stops it and clears the
 * listener.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.tormelin.ereader.core.business.user.UserWelfarePackageInfo
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader3.en.R

class SimpleBenefitsPacketView constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    /**
     * Takes taps on the whole card, and its background and padding switch between the plain and
     * countdown styles.
     */
    private lateinit var rootView: View

    private lateinit var countdownGroupView: View
    private lateinit var countdownTitleView: TextView
    private lateinit var countdownView: SimpleCountdownView
    private lateinit var discountView: TextView

    private lateinit var contentGroupView: View
    private lateinit var coinView: TextView
    private lateinit var coinOriView: TextView
    private lateinit var descView: TextView
    private lateinit var buyView: TextView

    // 间距
    private val paddingHorizontal = 10.dp
    /**
     * These paddings apply only in the countdown style; the plain style resets the root padding to
     * zero.
     */
    private val paddingTop = 6.dp

    private val paddingBottom = 8.dp

    private val contentPaddingVertical = 7.dp
    private val contentPaddingStart = 15.dp
    private val contentPaddingEnd = 12.dp

    // 数据
    private var packetInfo: UserWelfarePackageInfo = UserWelfarePackageInfo()
    /**
     * Null until setOnViewListener is called; callbacks are skipped while it is null, and release
     * sets it back to null.
     */
    private var viewListener: OnViewListener? = null

    init {
        initViews()
    }

    /**
     * Call when the card is discarded so the timer stops and the listener is no longer held.
     */
    fun release() {
        countdownView.stopCountdown()
        viewListener = null
    }


    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.simple_benefits_packet_view, this)

        rootView = findViewById(R.id.rootView)
        rootView.throttleClick({
            // Reads packetInfo when the tap happens, so it uses the latest setData value; a null
            // or blank ndAction sends nothing.
            packetInfo.ndAction?.takeIf { it.isNotBlank() }?.let { viewListener?.onAction(it) }
        })


        countdownGroupView = findViewById(R.id.countdownGroupView)
        countdownTitleView = findViewById(R.id.countdownTitleView)
        countdownView = findViewById(R.id.countdownView)
        contentGroupView = findViewById(R.id.contentGroupView)
        coinView = findViewById(R.id.coinView)
        coinOriView = findViewById(R.id.coinOriView)
        // Assigning flags replaces all existing paint flags with only strike-through and
        // anti-alias.
        coinOriView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        discountView = findViewById(R.id.discountView)
        descView = findViewById(R.id.descView)
        buyView = findViewById(R.id.buyView)
        // Gives the same style as the plain branch of setData, so the card looks the same before
        // any data arrives.
        rootView.setBackgroundResource(0)
        rootView.setPadding(0, 0, 0, 0)
        countdownGroupView.visibility = GONE
        contentGroupView.setBackgroundResource(R.drawable.simple_benefits_packet_view_without_countdown_content_bg)

        // The trailing space keeps this title apart from the countdown text beside it.
        countdownTitleView.text = resources.getString(R.string.simple_benefits_packet_discount) + " "

    }

    // 设置数据并启动倒计时
    fun setData(info: UserWelfarePackageInfo) {
        // Kept so the tap handler sends this packet's action.
        this.packetInfo = info
        coinView.text = info.total.toString()
        coinOriView.text = info.totalOrigin.toString()
        // A null or blank bonus hides the label instead of showing empty text.
        if (info.bonusProportion.isNullOrBlank()) {
            discountView.visibility = GONE
        } else {
            discountView.text = info.bonusProportion
            discountView.visibility = VISIBLE
        }
        descView.text = info.title
        buyView.text = info.btnName

        // 有倒计时
        if (info.limitTimeSeconds > 0) {
            rootView.setBackgroundResource(R.drawable.simple_benefits_packet_view_with_countdown_bg)
            rootView.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom)
            countdownGroupView.visibility = View.VISIBLE
            contentGroupView.setBackgroundResource(R.drawable.simple_benefits_packet_view_with_countdown_content_bg)
            contentGroupView.setPadding(contentPaddingStart, contentPaddingVertical, contentPaddingEnd, contentPaddingVertical)
            // When needExpose is true the seconds are shown as fixed text and any running timer is
            // stopped. Otherwise the finish listener is set before the timer starts, so completion
            // reaches viewListener.
            if (info.needExpose) {
                countdownView.setCountdownText(info.limitTimeSeconds)
                countdownView.stopCountdown()
            } else {
                countdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                    override fun onFinish() {
                        viewListener?.onFinish()
                    }
                }) // 开始倒计时
                countdownView.startCountdown(info.limitTimeSeconds)
            }
        } else {
            rootView.setBackgroundResource(0)
            rootView.setPadding(0, 0, 0, 0)
            countdownGroupView.visibility = View.GONE
            countdownView.stopCountdown()

            contentGroupView.setBackgroundResource(R.drawable.simple_benefits_packet_view_without_countdown_content_bg)
        }

        // For example, total 120 with totalOrigin 100 shows the struck-through 100. Total 100 with
        // totalOrigin 100, or any totalOrigin of 0, hides it.
        if (info.total == info.totalOrigin || info.totalOrigin == 0) {
            coinOriView.visibility = GONE
        } else {
            coinOriView.visibility = VISIBLE
        }

    }

    // 手动控制停止倒计时
    fun setAutoRelease(autoRelease: Boolean) {
        countdownView.setAutoRelease(autoRelease)
    }

    fun setOnViewListener(viewListener: OnViewListener?) {
        this.viewListener = viewListener
    }

    /**
     * onFinish fires only when a live countdown ends; onAction receives a non-blank ndAction on
     * tap.
     */
    interface OnViewListener {
        fun onFinish()
        fun onAction(action: String?)
    }
}
