package com.tormelin.ereader.readerengine.page.additionalpage

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus

internal class ReadPagePayHintBView : ReadPagePayHintBaseView() {

    private var hintImageView: ImageView? = null

    private var isDataBound = false

    /**
     * SVIP卡信息。
     */
    private var svipCardInfo: SVIPCardInfo? = null

    private var isViewUpdated = false

    private lateinit var chapterInfo: ReadPageChapterInfo

    private val mReadPageHintRechargeCoinAdapter by lazy { ReadPageHintRechargeCoinAdapter() }

    private var coinShopItemList = ArrayList<CoinShopItem>()

    private var dailyCoinsBundleCardList = ArrayList<DailyCoinsBundleBCardInfo>()

    private fun setupSVIPCardView() {
        if (svipCardInfo == null) {
            gone(svipCardGroupView)
            return
        }
        visible(svipCardGroupView)
        val svipCardInfo = svipCardInfo!!
        val isFree = svipCardInfo.isFree
        val isChargeable = !isFree
        svipCardGroupView.layoutParams = svipCardGroupView.layoutParams.also {
            // Paid cards are 75 design-dp high and free cards 88, on a 360-wide design, which
            // leaves room for the free card's two-line subtitle.
            if (isChargeable) {
                // 付费卡布局
                it.height = DisplayUtil.dp2pxIntInStrictDesignSize(svipCardGroupView.context, 360, 75F)
                svipCardBackgroundView.setImageDrawable(
                    svipCardBackgroundView.context.getDrawable(R.drawable.svip_card_view_chargeable_bg)
                )
            } else {
                // 免费卡布局
                it.height = DisplayUtil.dp2pxIntInStrictDesignSize(svipCardGroupView.context, 360, 88F)
                svipCardBackgroundView.setImageDrawable(
                    svipCardBackgroundView.context.getDrawable(R.drawable.svip_card_view_free_bg)
                )
            }
        }
        svipCardTitleView.text = svipCardInfo.title
        svipCardSubTitleView.text = SpanUtil.buildColoredText(
            svipCardInfo.subTitle,
            Color.parseColor("#ffc703"),
            false,
            false,
            DisplayUtil.sp2pxInt(
                svipCardSubTitleView.context,
                12F
            )
        )
        if (isChargeable) {
            svipCardSubTitleView.maxLines = 1
        } else {
            svipCardSubTitleView.maxLines = 2
        }
        // Whole seconds left until the activity ends; integer division drops the remainder, so
        // 90,500 ms left gives 90. Zero or negative hides the countdown.
        val countdownSeconds = (svipCardInfo.activityEndTime() - System.currentTimeMillis()) / 1000
        if (countdownSeconds > 0) {
            visible(svipCardCountdownView)
            svipCardCountdownView.setCountdownText(countdownSeconds)
            // Setup only shows a static value and halts any running countdown; live ticking starts
            // only in refreshSVIPCardCountdown.
            svipCardCountdownView.stopCountdown()
        } else {
            svipCardCountdownView.visibility = View.GONE
            svipCardCountdownView.stopCountdown()
        }
        // Must run after the countdown visibility is set: the tip shows only when the countdown is
        // hidden and tipStr is not blank.
        if (svipCardCountdownView.visibility == View.VISIBLE || svipCardInfo?.tipStr.isNullOrBlank()) {
            gone(svipCardTipView)
        } else {
            visible(svipCardTipView)
            svipCardTipView.text = svipCardInfo.tipStr
        }
        svipCardBuyBtn.text = svipCardInfo.btnString
        svipCardBuyBtn.throttleClick({
            // Reads the field at click time rather than the local copy, so a click pays for
            // whatever card is current; a null card does nothing.
            val msg = this@ReadPagePayHintBView.svipCardInfo
            msg?.apply {
                SensorsDataHelper.reportCDClick(cdTrackPosition)
                val payType = if (previewPage.isFixedPriceBuy) 101 else -1
                startPayRequest(code,
                    PayRequestItem(
                        id,
                        itemId,
                        shopItemId.toString(),
                        price.toString(),
                        "",
                        "0",
                        previewPage.previewInfo.newShopInfo?.paySource ?: "",
                        payCustomData
                    ), paymentTypeInfo, payType, "")
            }
        })
        svipCardQuestionBtn.throttleClick({
            this@ReadPagePayHintBView.svipCardInfo?.apply {
                if (!ruleText.isNullOrBlank()) {
                    showRuleDialog(it, ruleText)
                }
            }
        })
        // The masks depend on the tip and countdown visibility decided above, so they must come
        // last, and they appear only while the read page is showing.
        if (svipCardTipView.visibility == View.VISIBLE && mReadBookControl.isReadPageShowing()) {
            visible(svipCardTipMaskView)
        } else {
            gone(svipCardTipMaskView)
        }
        if (svipCardCountdownView.visibility == View.VISIBLE && mReadBookControl.isReadPageShowing()) {
            visible(svipCardCountdownMaskView)
        } else {
            gone(svipCardCountdownMaskView)
        }
    }

    internal fun refreshSVIPCardCountdown() {
        // Nothing to refresh without a card or while its group is hidden.
        if (svipCardInfo == null || svipCardGroupView.visibility != View.VISIBLE) return
        val countdownSeconds = (svipCardInfo!!.activityEndTime() - System.currentTimeMillis()) / 1000
        // When needExpose is set and actTime is positive, a fixed actTime value is shown instead
        // of a live countdown, even if the end time is still ahead.
        if (svipCardInfo!!.needExpose && svipCardInfo!!.actTime > 0) {
            visible(svipCardCountdownView)
            svipCardCountdownView.setCountdownText(svipCardInfo!!.actTime)
            svipCardCountdownView.stopCountdown()
        } else if (countdownSeconds > 0) {
            svipCardCountdownView.visibility = View.VISIBLE
            svipCardCountdownView.setOnCountdownListener(object : SimpleCountdownView.OnCountdownListener {
                override fun onFinish() {
                    LiveEventBus.get<Int>("readPageRechargeItemCountdownFinished")
                        .post(chapterInfo.chapterIndex)
                }
            })
            svipCardCountdownView.startCountdown(countdownSeconds)
        } else if (svipCardInfo!!.actTime > 0) {
            if (::chapterInfo.isInitialized) {
                LiveEventBus.get<Int>("readPageRechargeItemCountdownFinished")
                    .post(chapterInfo.chapterIndex)
            }
            svipCardCountdownView.visibility = View.GONE
            svipCardCountdownView.stopCountdown()
        } else {
            svipCardCountdownView.visibility = View.GONE
            svipCardCountdownView.stopCountdown()
        }
        if (svipCardCountdownView.visibility == View.VISIBLE || svipCardInfo?.tipStr.isNullOrBlank()) {
            gone(svipCardTipView)
        } else {
            visible(svipCardTipView)
            svipCardTipView.text = svipCardInfo?.tipStr
        }
    }
}
