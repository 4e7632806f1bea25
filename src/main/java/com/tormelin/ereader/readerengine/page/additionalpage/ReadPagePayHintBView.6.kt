package com.tormelin.ereader.readerengine.page.additionalpage

import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.widget.VerticalImageSpan
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterPreviewAd
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader.widget.MaskFrameLayout
import com.google.android.flexbox.FlexboxLayout
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * This view binds a chapter preview page to the pay hint layout. Each bind recomputes the
 * visibility of every section from the new page.
 */
class ReadPagePayHintBView : ReadPagePayHintBaseView() {
    private var isAutoBuyNextChapter = false
    private var hasBulkBuy = false

    val coinShopBUser = false //是否是支持在付费推荐内部充值的用户(实验用户)
    private var hasPaymentSelected: Boolean = false
    private var chapterPreviewPage: ChapterPreviewPage? = null
    private var chapterInfo: ReadPageChapterInfo? = null
    private var bookInfo: ReadPageBookInfo? = null

    private val mReadPageHintRechargeCoinAdapter by lazy { ReadPageHintRechargeCoinAdapter() }

    private val mCoinRecyclerViewScrollListener = object : RecyclerView.OnScrollListener() {}

    override fun bindBookAndChapter(bookInfo: ReadPageBookInfo?, chapterInfo: ReadPageChapterInfo?) {
        val bookId = chapterInfo?.bookId
        val previewPage = chapterInfo?.previewPage
        // A blank bookId or a missing preview page leaves every view and field exactly as the last
        // successful bind left them.
        if (bookId.isNullOrBlank() || previewPage == null) return
        this.bookInfo = bookInfo
        this.chapterInfo = chapterInfo
        chapterPreviewPage = previewPage


        // 购买方式如果以定价购买
        val hbIsFixedPriceBuy = chapterPreviewPage!!.isFixedPriceBuy()
        // The fixed-price card needs both the fixed-price mode and fixedPriceBuyInfo. Missing info
        // hides the card. The original price is drawn struck through.
        if (hbIsFixedPriceBuy) {
            if (chapterPreviewPage?.fixedPriceBuyInfo != null) {
                findViewById<MaskFrameLayout>(R.id.fixedPriceGroupView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.fixedPriceHintView).text = chapterPreviewPage!!.fixedPriceBuyInfo!!.desc
                findViewById<TextView>(R.id.fixedPriceCoinView).text = chapterPreviewPage!!.fixedPriceBuyInfo!!.price
                findViewById<TextView>(R.id.fixedPriceOriCoinView).apply {
                    text = chapterPreviewPage!!.fixedPriceBuyInfo!!.originalPrice
                    paintFlags = this.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
            } else {
                findViewById<MaskFrameLayout>(R.id.fixedPriceGroupView).visibility = GONE
            }
        } else {
            findViewById<MaskFrameLayout>(R.id.fixedPriceGroupView).visibility = GONE
        }

        // 预览章节
        val hbIsLockCurrentChapter = chapterPreviewPage?.lockType == 1
        // A fixed-price purchase hides the sneak preview. Otherwise the preview shows only for
        // lockType 1 with a valid sneakPreview.
        if (hbIsFixedPriceBuy || !hbIsLockCurrentChapter) {
            findViewById<MaskFrameLayout>(R.id.sneakPreviewGroupView).visibility = GONE
        } else {
            if (chapterPreviewPage?.sneakPreview != null && chapterPreviewPage!!.sneakPreview!!.isValid()) {
                findViewById<MaskFrameLayout>(R.id.sneakPreviewGroupView).visibility = VISIBLE
                val hintStr: String = chapterPreviewPage!!.sneakPreview!!.desc
                // The first "[" and the first "]" mark the tappable label inside desc. Both
                // brackets are removed, " >" is appended, and the label gets the colour span. For
                // example, "Read [free preview] now" becomes "Read free preview now >", and the
                // colour covers indices 5 to 17. Without both brackets, the desc is shown as is,
                // with no click handler.
                val hbHintBttonTextStartIndex = hintStr.indexOf("[")
                val hbHintBttonTextEndIndex = hintStr.indexOf("]")
                if (hbHintBttonTextStartIndex != -1 && hbHintBttonTextEndIndex != -1) {
                    val hbHintBttonText =
                        hintStr.substring(startIndex = hbHintBttonTextStartIndex + 1, hbHintBttonTextEndIndex)
                    val hbHint = hintStr.replace("[", "").replace("]", "")
                    val spannableString = SpannableString("$hbHint >")
                    // This finds the first occurrence of the label in the stripped text. If the
                    // same words appear earlier in the hint, the colour lands there instead.
                    val start: Int = spannableString.indexOf(hbHintBttonText)

                    if (start != -1) {
                        val spanColor = Color.parseColor("#9f7d45")
                        spannableString.setSpan(
                            SneakPreviewColorSpan(spanColor),
                            start,
                            start + hbHintBttonText.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        // The click handler is attached only when the label is found in the text.
                        findViewById<TextView>(R.id.sneakPreviewHintView)?.throttleClick({
                            if (chapterPreviewPage?.sneakPreview != null && !chapterPreviewPage!!.sneakPreview!!.ndAction.isNullOrBlank()) {
                                if (chapterPreviewPage!!.isFixedPriceBuy()) {
                                    handleNdAction(chapterPreviewPage!!.sneakPreview!!.ndAction, 101)
                                } else {
                                    handleNdAction(chapterPreviewPage!!.sneakPreview!!.ndAction)
                                }
                            }
                        })
                        val drawable = resources.getDrawable(com.tormelin.ereader3.en.R.drawable.read_page_pay_hint_sneak_preview_arrow)
                        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                        // The arrow image replaces the trailing ">" added above, so the string
                        // must still end with that character when this span is set.
                        spannableString.setSpan(
                            VerticalImageSpan(drawable),
                            spannableString.length - 1,
                            spannableString.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        findViewById<TextView>(R.id.sneakPreviewHintView).text = spannableString
                        // This is the only assignment in this method, and it only ever sets true.
                        // It happens just when the sneak preview label is found and styled.
                        isAutoBuyNextChapter = true
                    } else {
                        findViewById<TextView>(R.id.sneakPreviewHintView).text = hbHint
                    }
                } else {
                    findViewById<TextView>(R.id.sneakPreviewHintView).text = hintStr
                }
                // The detail text is posted only when it is not blank. Otherwise tapping the icon
                // does nothing.
                findViewById<ImageView>(R.id.sneakPreviewIconView).throttleClick({
                    if (chapterPreviewPage?.sneakPreview != null && !chapterPreviewPage!!.sneakPreview!!.detailDesc.isNullOrBlank()) {
                        LiveEventBus.get<String?>("readPagePayHintQuestionShowDetailDesc").post(
                            chapterPreviewPage!!.sneakPreview!!.detailDesc
                        )
                    }
                })
            } else {
                findViewById<MaskFrameLayout>(R.id.sneakPreviewGroupView).visibility = GONE
            }
        }

        //支持作者
        if (hbIsFixedPriceBuy || hbIsLockCurrentChapter) {
            findViewById<TextView>(R.id.supportAuthorHintView).visibility = GONE
        } else {
            if (!chapterPreviewPage!!.previewInfo.supportAuthorStr.isNullOrBlank()) {
                findViewById<TextView>(R.id.supportAuthorHintView).visibility = VISIBLE
                findViewById<TextView>(R.id.supportAuthorHintView).text =
                    "${chapterPreviewPage!!.previewInfo.supportAuthorStr} "
            } else {
                findViewById<TextView>(R.id.supportAuthorHintView).visibility = GONE
            }
        }
        // 优惠券兑换入口
        if (chapterPreviewPage!!.chapterCouponInfo.enable) {
            findViewById<TextView>(R.id.unlockChapterByCouponBtn).visibility = VISIBLE
            findViewById<TextView>(R.id.unlockChapterByCouponBtn).text =
                chapterPreviewPage!!.chapterCouponInfo.btnStr
            findViewById<TextView>(R.id.unlockChapterByCouponBtn).throttleClick({
                // The chapter posted is the one stored by the latest bind, read when the button is
                // tapped.
                LiveEventBus.get<ReadPageChapterInfo?>("readPageUnlockCurrentChapterByCoupon").post(
                    this@ReadPagePayHintBView.chapterInfo
                )
            })
        } else {
            findViewById<TextView>(R.id.unlockChapterByCouponBtn).visibility = GONE
        }

        // 看广告解锁
        if (chapterPreviewPage!!.chapterCouponInfo.enable || chapterPreviewPage?.previewAd == null || !chapterPreviewPage!!.previewAd!!.isAdValid()) {
            findViewById<LinearLayout>(R.id.watchVideoAdBtn).visibility = GONE
            findViewById<ReadPagePayHintWatchAdProgressView>(R.id.watchAdTaskBtn).visibility = GONE
        } else {
            // 普通看广告
            if (chapterPreviewPage!!.previewAd!!.isNormalWatchAdType()) {
                findViewById<ReadPagePayHintWatchAdProgressView>(R.id.watchAdTaskBtn).visibility = GONE
                findViewById<TextView>(R.id.watchVideoAdHintView).text =
                    chapterPreviewPage!!.previewAd!!.titleFirstLine
                findViewById<TextView>(R.id.watchVideoAdRemainingDaysView).text =
                    chapterPreviewPage!!.previewAd!!.titleSecondLine
                findViewById<LinearLayout>(R.id.watchVideoAdBtn).run {
                    visibility = View.VISIBLE
                    throttleClick({
                        LiveEventBus.get<ChapterPreviewAd>("readPagePayHintNormalWatchAdClick")
                            .post(chapterPreviewPage!!.previewAd!!)
                    })
                }
            } else {
                findViewById<LinearLayout>(R.id.watchVideoAdBtn).visibility = GONE
                findViewById<ReadPagePayHintWatchAdProgressView>(R.id.watchAdTaskBtn).run {
                    visibility = VISIBLE
                    throttleClick({
                        LiveEventBus.get<ChapterPreviewAd>("readPagePayHintWatchAdTaskClick")
                            .post(chapterPreviewPage!!.previewAd!!)
                    })
                }

                findViewById<TextView>(R.id.watchAdTaskHintView).run {
                    text = SpanUtil.getColorSpanText(
                        chapterPreviewPage!!.previewAd!!.titleFirstLine,
                        Color.parseColor("#f450a1")
                    )
                }
                val watchAdTaskIconViewId = R.id.watchAdTaskIconView
                // One progress segment is drawn per maxWatchNum. The first currentWatchNum
                // segments are pink and the rest are grey. For example, with max 3 and current 1
                // this gives one pink segment, two grey ones and the label "( 1/3 )". A max of
                // zero or less draws no segments.
                if (chapterPreviewPage!!.previewAd!!.isWatchAdTaskTypeMulti()) {// 多集看广告任务即一组多集任务
                    findViewById<ImageView>(watchAdTaskIconViewId).setImageResource(com.tormelin.ereader3.en.R.drawable.read_page_pay_hint_watch_ad_task_icon)
                    findViewById<LinearLayout>(R.id.watchAdTaskSubGroupView).visibility = VISIBLE
                    // Old segments are cleared first so that binding again does not append to the
                    // previous set.
                    findViewById<FlexboxLayout>(R.id.watchAdTaskProgressView).removeAllViews()

                    for (i in 0 until chapterPreviewPage!!.previewAd!!.maxWatchNum) {
                        val progressItemView =
                            LayoutInflater.from(context)
                                .inflate(
                                    com.tormelin.ereader3.en.R.layout.read_page_pay_hint_watch_ad_task_progress_item,
                                    findViewById<FlexboxLayout>(R.id.watchAdTaskProgressView),
                                    false
                                )
                        if (i < chapterPreviewPage!!.previewAd!!.currentWatchNum) {
                            progressItemView.setBackgroundColor(Color.parseColor("#f450a1"))
                        } else {
                            progressItemView.setBackgroundColor(Color.parseColor("#d0b9c6"))
                        }
                        findViewById<FlexboxLayout>(R.id.watchAdTaskProgressView).addView(
                            progressItemView
                        )
                    }
                    findViewById<TextView>(R.id.watchAdTaskNumView).run {
                        text = SpanUtil.getColorSpanTextAt(
                            "( ${chapterPreviewPage!!.previewAd!!.currentWatchNum}/${chapterPreviewPage!!.previewAd!!.maxWatchNum} )",
                            Color.parseColor("#f450a1"),
                            listOf(0)
                        )
                    }
                } else {
                    //单集看广告任务
                    findViewById<ReadPagePayHintWatchAdProgressView>(R.id.watchAdTaskBtn).initProgressViews(1.0f)
                    findViewById<ImageView>(watchAdTaskIconViewId).setImageResource(com.tormelin.ereader3.en.R.drawable.read_page_pay_hint_watch_ad_task_star)
                    findViewById<LinearLayout>(R.id.watchAdTaskSubGroupView).visibility = GONE
                    findViewById<FlexboxLayout>(R.id.watchAdTaskProgressView).removeAllViews()
                }
            }
        }

        // A blank message falls back to the built-in unlock hint string.
        if (chapterPreviewPage?.message.isNullOrBlank()) {
            findViewById<TextView>(R.id.unlockHintView).text =
                resources.getString(com.tormelin.ereader3.en.R.string.read_page_unlock_current_chapter_hint)
        } else {
            findViewById<TextView>(R.id.unlockHintView).text = chapterPreviewPage?.message
        }

        // 设置书币数量
        findViewById<TextView>(R.id.coinView).text =
            chapterPreviewPage?.money.toString()
        findViewById<TextView>(R.id.giftView).text = chapterPreviewPage?.giftMoney.toString()
        findViewById<FrameLayout>(R.id.refreshBtn).throttleClick({ onRefreshClick(it) })

        // The pay button has four states: newbie unlock, enough coins to unlock directly, the
        // coinShopBUser path where it is hidden, and a charge button. The charge button shows
        // chargeDesc, or the formatted chargeMoney when chargeDesc is empty.
        if (chapterPreviewPage?.isNewbieStatus() == true) { // 新手解锁
            findViewById<FrameLayout>(R.id.payBtnGroupView).visibility = VISIBLE
            findViewById<TextView>(R.id.payBtn).setText(com.tormelin.ereader3.en.R.string.continue_read)
            // chargeTip and chargeTip2 are shown only when not blank. The newbie and charge
            // branches share this rule.
            if (chapterPreviewPage?.previewInfo?.chargeTip.isNullOrBlank()) {
                findViewById<TextView>(R.id.payBtnTipView).visibility = GONE
            } else {
                findViewById<TextView>(R.id.payBtnTipView).visibility = VISIBLE
                findViewById<TextView>(R.id.payBtnTipView).text =
                    chapterPreviewPage?.previewInfo?.chargeTip
            }
            findViewById<LinearLayout>(R.id.payOptionsGroupView).visibility = VISIBLE
            if (chapterPreviewPage?.previewInfo?.chargeTip2.isNullOrBlank()) {
                findViewById<TextView>(R.id.payOptionsBtnTipView).visibility = GONE
            } else {
                findViewById<TextView>(R.id.payOptionsBtnTipView).visibility = VISIBLE
                findViewById<TextView>(R.id.payOptionsBtnTipView).text =
                    chapterPreviewPage?.previewInfo?.chargeTip2
            }
        } else {
            if (chapterPreviewPage?.isMoneyEnough() == true) {
                findViewById<TextView>(R.id.payBtn).setText(com.tormelin.ereader3.en.R.string.unlock_current_chapter)
                findViewById<TextView>(R.id.payBtnTipView).visibility = GONE
                findViewById<LinearLayout>(R.id.payOptionsGroupView).visibility = GONE
            } else if (coinShopBUser) {
                findViewById<FrameLayout>(R.id.payBtnGroupView).visibility = GONE
                findViewById<LinearLayout>(R.id.payOptionsGroupView).visibility = GONE
            } else {
                findViewById<FrameLayout>(R.id.payBtnGroupView).visibility = VISIBLE
                findViewById<TextView>(R.id.payBtn).text =
                    if (chapterPreviewPage?.previewInfo?.chargeDesc.isNullOrEmpty()) {
                        AppBizUtils.getFormattedString(
                            resources,
                            com.tormelin.ereader3.en.R.string.read_page_pay_cost,
                            chapterPreviewPage?.previewInfo?.chargeMoney.toString()
                        )
                    } else {
                        chapterPreviewPage?.previewInfo?.chargeDesc
                    }
                if (chapterPreviewPage?.previewInfo?.chargeTip.isNullOrBlank()) {
                    findViewById<TextView>(R.id.payBtnTipView).visibility = GONE
                } else {
                    findViewById<TextView>(R.id.payBtnTipView).visibility = VISIBLE
                    findViewById<TextView>(R.id.payBtnTipView).text =
                        chapterPreviewPage?.previewInfo?.chargeTip
                }
                findViewById<LinearLayout>(R.id.payOptionsGroupView).visibility = VISIBLE
                if (chapterPreviewPage?.previewInfo?.chargeTip2.isNullOrBlank()) {
                    findViewById<TextView>(R.id.payOptionsBtnTipView).visibility = GONE
                } else {
                    findViewById<TextView>(R.id.payOptionsBtnTipView).visibility = VISIBLE
                    findViewById<TextView>(R.id.payOptionsBtnTipView).text =
                        chapterPreviewPage?.previewInfo?.chargeTip2
                }
            }
        }
        findViewById<TextView>(R.id.payBtn).apply {
            // The charge URL is kept in the tag and read back when the button is tapped. If it is
            // missing, the cast throws and the catch below opens the recharge center. A blank URL
            // also opens the recharge center.
            tag = chapterPreviewPage?.previewInfo?.chargeUrl
            // Newbie status and coin balance are read when the button is tapped, not when this
            // runs. A later bind therefore changes what a tap does without re-registering.
            throttleClick({
                if (chapterPreviewPage?.isNewbieStatus() == true) {// 新手解锁
                    LiveEventBus.get<ReadPageChapterInfo?>("readPageNewbieUnlockCurrentChapter")
                        .post(this@ReadPagePayHintBView.chapterInfo)
                } else {
                    if (chapterPreviewPage?.isMoneyEnough() == true) {
                        LiveEventBus.get<ReadPageChapterInfo?>("readPageUnlockCurrentChapter")
                            .post(this@ReadPagePayHintBView.chapterInfo)
                    } else {
                        try {
                            val ndAction = (this.tag as String)
                            if (ndAction.isBlank()) {
                                LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter")
                                    .post(
                                        Unit
                                    )
                            } else {
                                if (chapterPreviewPage!!.isFixedPriceBuy()) {
                                    // Fixed-price purchases pass the extra argument 101. The other
                                    // branch uses the default.
                                    this@ReadPagePayHintBView.handleNdAction(ndAction, 101)
                                } else {
                                    this@ReadPagePayHintBView.handleNdAction(ndAction)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            LiveEventBus.get<Unit>(
                                "readPagePayHintOpenRechargeCenter"
                            ).post(
                                Unit
                            )
                        }

                    }
                }

            })
        }

        findViewById<LinearLayout>(R.id.payOptionsGroupView).throttleClick({
            onPayOptionsClick(it)
        })

        // The placeholder is hidden first. Only the branches that leave the area empty show it
        // again: coins enough with no discounts, the coinShopBUser path with no newShopInfo, and
        // the other path with an empty foot link list.
        val placeholderWhenMoneyEnoughAndNoBulkBuyView = findViewById<View>(R.id.placeholderWhenMoneyEnoughAndNoBulkBuyView)
        placeholderWhenMoneyEnoughAndNoBulkBuyView.visibility = View.GONE

        // 书币充足状态
        if (chapterPreviewPage?.isMoneyEnough() == true) {
            findViewById<LinearLayout>(R.id.paymentGroupView).visibility = View.GONE
            findViewById<LinearLayout>(R.id.footLinkGroupView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.coinShopRecycleView).visibility = View.GONE
            findViewById<FrameLayout>(R.id.dailyCoinsBundleGroupView).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.svipCardGroupView).visibility = View.GONE

            if (chapterPreviewPage!!.discountInfoList.isNotEmpty()) {
                hasBulkBuy = true
                findViewById<LinearLayout>(R.id.bulkBuyGroupView).visibility = View.VISIBLE
                // Auto bulk buy is offered only for chapters that are not lockType 1 and not
                // fixed-price.
                if (!hbIsLockCurrentChapter && chapterPreviewPage?.isFixedPriceBuy() != true) {
                    findViewById<LinearLayout>(R.id.autoBulkBuyGroupView).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.autoBulkBuyGroupView).visibility = View.GONE
                }

                // This runs after the bulk-buy group is made visible.
                setupBulkBuyView()
            } else {
                hasBulkBuy = false
                findViewById<LinearLayout>(R.id.bulkBuyGroupView).visibility = View.GONE
                placeholderWhenMoneyEnoughAndNoBulkBuyView.visibility = View.VISIBLE
            }

        } else {
            hasBulkBuy = false
            findViewById<LinearLayout>(R.id.bulkBuyGroupView).visibility = View.GONE

            // 书币不足
            if (coinShopBUser) {// BUser
                findViewById<LinearLayout>(R.id.footLinkGroupView).visibility = View.GONE
                if (chapterPreviewPage?.previewInfo?.newShopInfo == null) {
                    findViewById<LinearLayout>(R.id.paymentGroupView).visibility = View.GONE
                    // The payment choice is cleared whenever the payment group is hidden, so no
                    // earlier selection carries into this state.
                    hasPaymentSelected = false
                    findViewById<RecyclerView>(R.id.coinShopRecycleView).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.dailyCoinsBundleGroupView).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.svipCardGroupView).visibility = View.GONE

                    placeholderWhenMoneyEnoughAndNoBulkBuyView.visibility = View.VISIBLE
                } else {
                    // This path needs newShopInfo. Without it, all shop sections are hidden and
                    // the placeholder is shown.
                    setupPaymentView()
                    refreshShopData()
                    setupDailyCoinsBundleView()
                    setupSVIPCardView()
                    setupCoinShopRecyclerView()
                }
            } else {// 非BUser
                findViewById<LinearLayout>(R.id.paymentGroupView).visibility = View.GONE
                hasPaymentSelected = false
                findViewById<RecyclerView>(R.id.coinShopRecycleView).visibility = View.GONE
                findViewById<FrameLayout>(R.id.dailyCoinsBundleGroupView).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.svipCardGroupView).visibility = View.GONE
                // A null footLinkList does not match size == 0, so it goes to setupFootLinks
                // rather than to the placeholder.
                if (chapterPreviewPage?.previewInfo?.footLinkList?.size == 0) {
                    findViewById<LinearLayout>(R.id.footLinkGroupView).visibility = View.GONE
                    placeholderWhenMoneyEnoughAndNoBulkBuyView.visibility = View.VISIBLE
                } else {
                    setupFootLinks()
                }
            }
        }

        // The auto-buy checkbox is reset on every bind. It starts selected and visible only for
        // chapters that are not lockType 1 and not fixed-price, and it is cleared and hidden
        // otherwise.
        if (!hbIsLockCurrentChapter) {// 非章节权限锁定
            if (chapterPreviewPage?.isFixedPriceBuy() != true) {
                findViewById<ImageView>(R.id.autoBuyNextChapterView).isSelected = true
                findViewById<LinearLayout>(R.id.autoBuyNextChapterGroupView).visibility =
                    VISIBLE
            } else {
                findViewById<ImageView>(R.id.autoBuyNextChapterView).isSelected = false
                findViewById<LinearLayout>(R.id.autoBuyNextChapterGroupView).visibility =
                    GONE
            }
        } else {
            findViewById<ImageView>(R.id.autoBuyNextChapterView).isSelected = false
            findViewById<LinearLayout>(R.id.autoBuyNextChapterGroupView).visibility = GONE
        }
        // Tapping only flips the checkbox's selected state. Nothing is posted or stored here.
        findViewById<LinearLayout>(R.id.autoBuyNextChapterGroupView).setOnClickListener {
            findViewById<ImageView>(R.id.autoBuyNextChapterView).isSelected =
                !findViewById<ImageView>(R.id.autoBuyNextChapterView).isSelected
        }
        // This runs last, after every section's visibility and content for this chapter has been
        // set.
        initView()
    }
}
