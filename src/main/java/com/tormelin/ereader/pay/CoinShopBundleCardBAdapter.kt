/*
 * Displays daily coin bundle cards in a RecyclerView. Each card is styled by its cardType and has
 * its own countdown. setItems replaces the list and records whether any item is TLA, and
 * bindContent uses that flag to pad the non-TLA cards. Static content is bound in
 * onBindViewHolder. The countdown is started in onViewAttachedToWindow and stopped in
 * onViewDetachedFromWindow, so timers run only while their card is attached. Clicks on a card and
 * the end of a countdown go to one CardActionListener held by the adapter.
 */
package com.tormelin.ereader.pay

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader3.en.R

/**
 * autoRelease is not used by the adapter itself; each holder passes it to its countdown view
 * through setAutoRelease when the holder is created.
 */
class CoinShopBundleCardBAdapter(private val autoRelease: Boolean = true) :
    RecyclerView.Adapter<CoinShopBundleCardBAdapter.CoinShopBundleCardAdapterViewHolder>() {

    /**
     * onCardClick receives the view that was clicked, so a listener can tell the card root, the
     * gift image and the illustrate icon apart. onCountdownEnd carries no position or item.
     */
    interface CardActionListener {
        fun onCardClick(adapter: CoinShopBundleCardBAdapter, view: View, position: Int)

        fun onCountdownEnd()
    }

    /**
     * setItems assigns the caller's list reference here as it is, and only setItems replaces it.
     */
    private var items = ArrayList<DailyCoinsBundleBCardInfo>()

    /**
     * True when at least one current item has isTla. It is recomputed only in setItems and is read
     * by each holder's bindContent to choose the vertical padding.
     */
    private var hasTla = false

    /**
     * Holders read this field at click time rather than capturing it, so a listener set or
     * replaced after binding still receives events.
     */
    private var itemClickListener: CardActionListener? = null

    fun setCardActionListener(listener: CardActionListener?) {
        itemClickListener = listener
    }

    /**
     * A null list becomes an empty one, giving zero cards. notifyDataSetChanged rebinds every
     * visible holder, so their padding follows the new hasTla value.
     */
    fun setItems(list: ArrayList<DailyCoinsBundleBCardInfo>?) {
        items = list ?: ArrayList()
        hasTla = items.any { it.isTla }
        notifyDataSetChanged()
    }

    /**
     * The timer is stopped before the view leaves the window, so a card scrolled off screen keeps
     * no countdown running.
     */
    override fun onViewDetachedFromWindow(holder: CoinShopBundleCardAdapterViewHolder) {
        holder.releaseCountdown()
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Countdown binding happens here and not in onBindViewHolder, so a view that is reattached
     * without being rebound recomputes the remaining time from the current clock.
     */
    override fun onViewAttachedToWindow(holder: CoinShopBundleCardAdapterViewHolder) {
        super.onViewAttachedToWindow(holder)
        val info = items[holder.position]
        holder.bindCountdown(info)
    }

    /**
     * Each holder gets the adapter itself, which gives it access to the listener, hasTla and
     * autoRelease.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = CoinShopBundleCardAdapterViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.coin_shop_bundle_b_card_list_item,
            parent,
            false
        ),
        this,
    )

    override fun getItemCount() = items.size

    /**
     * Only the static content is bound here; the countdown state is set when the view attaches.
     */
    override fun onBindViewHolder(
        holder: CoinShopBundleCardAdapterViewHolder,
        position: Int
    ) {
        val info = items[position]

        holder.bindContent(info)
    }

    /**
     * Any index outside the list returns null instead of throwing. For example, getItem(3) and
     * getItem(-1) on a three-item list both give null.
     */
    fun getItem(i: Int): DailyCoinsBundleBCardInfo? {
        return try {
            items[i]
        } catch (e: Exception) {
            null
        }
    }

    class CoinShopBundleCardAdapterViewHolder(
        view: View,
        private val adapter: CoinShopBundleCardBAdapter
    ) :
        RecyclerView.ViewHolder(view) {

        /**
         * 5dp is converted to pixels once per holder. bindContent uses it as the top and bottom
         * padding of non-TLA cards.
         */
        private val paddingPx = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 5f)
        private val rootView = itemView.findViewById<ViewGroup>(R.id.rootView)
        private val countdownView = itemView.findViewById<SimpleCountdownView>(R.id.countdownView)
        private val contentRootView = itemView.findViewById<ViewGroup>(R.id.contentRootView)
        private val buyBtn = itemView.findViewById<TextView>(R.id.buyBtn)
        private val giftImage = itemView.findViewById<ImageView>(R.id.giftContentViewGroup)

        private val onceContent = itemView.findViewById<ViewGroup>(R.id.onceContentViewGroup)
        private val finalContent = itemView.findViewById<ViewGroup>(R.id.finalContentViewGroup)
        private val cardTitleGroup = itemView.findViewById<ViewGroup>(R.id.cardTitleGroup)

        private val totalView = itemView.findViewById<TextView>(R.id.totalView)
        private val totalEndTextView = itemView.findViewById<TextView>(R.id.totalEndTextView)
        private val onceCoinsView = itemView.findViewById<TextView>(R.id.onceCoinsView)

        private val onceGiftCoinsView = itemView.findViewById<TextView>(R.id.onceGiftCoinsView)
        private val onceGiftCoinsOriginTextView =
            itemView.findViewById<TextView>(R.id.onceGiftCoinsOriginTextView)
        private val finalGiftCoinsTextView =
            itemView.findViewById<TextView>(R.id.finalGiftCoinsTextView)
        private val finalGiftCoinsOriginTextView =
            itemView.findViewById<TextView>(R.id.finalGiftCoinsOriginTextView)
        private val tagView = itemView.findViewById<TextView>(R.id.tagView)
        private val onceTextView = itemView.findViewById<TextView>(R.id.onceTextView)
        private val finalTextView = itemView.findViewById<TextView>(R.id.finalTextView)

        private val firstSpaceView = itemView.findViewById<View>(R.id.firstSpaceView)
        private val secondSpaceView = itemView.findViewById<View>(R.id.secondSpaceView)

        private val illustrateIconView = itemView.findViewById<ImageView>(R.id.illustrateIconView)

        /**
         * All three click targets report adapterPosition as it is at click time, not the position
         * the holder was bound with.
         */
        init {
            illustrateIconView.setOnClickListener {
                adapter.itemClickListener?.onCardClick(adapter, it, adapterPosition)
            }

            giftImage.setOnClickListener {
                adapter.itemClickListener?.onCardClick(adapter, it, adapterPosition)
            }

            rootView.setOnClickListener {
                adapter.itemClickListener?.onCardClick(adapter, it, adapterPosition)
            }

            countdownView.setAutoRelease(adapter.autoRelease)
        }

        /**
         * seconds is the time left until activityEndTime, which is in milliseconds. Integer
         * division truncates, so an end time 90 500 ms away gives 90. The branches are checked in
         * order: an exposed item with actTime shows a fixed value, time left starts a live timer,
         * an expired item with actTime hides the countdown and notifies, and anything else just
         * hides it.
         */
        fun bindCountdown(info: DailyCoinsBundleBCardInfo) {
            val seconds = (info.activityEndTime() - System.currentTimeMillis()) / 1000L

            if (info.needExpose && info.actTime > 0) {
                // The two spacer views swap with the countdown. The second spacer is shown while
                // the countdown is visible and the first one while it is hidden, in every branch.
                firstSpaceView.visibility = View.GONE
                secondSpaceView.visibility = View.VISIBLE
                countdownView.visibility = View.VISIBLE

                // The fixed actTime text is shown, and stopCountdown makes sure no timer left over
                // from an earlier item keeps changing it.
                countdownView.setCountdownText(info.actTime)
                countdownView.stopCountdown()
            } else if (seconds > 0) {
                countdownView.visibility = View.VISIBLE
                firstSpaceView.visibility = View.GONE
                secondSpaceView.visibility = View.VISIBLE

                // The finish listener is set before startCountdown, so even a very short timer
                // reports its end to the adapter's listener.
                countdownView.setOnCountdownListener(object :
                    SimpleCountdownView.OnCountdownListener {
                    override fun onFinish() {
                        adapter.itemClickListener?.onCountdownEnd()
                    }
                })

                countdownView.startCountdown(seconds)

            } else if (info.actTime > 0) {// 倒计时已结束：隐藏并通知
                countdownView.visibility = View.GONE
                firstSpaceView.visibility = View.VISIBLE

                secondSpaceView.visibility = View.GONE
                countdownView.stopCountdown()

                // This runs on every attach of an expired card with actTime, so the listener can
                // receive onCountdownEnd more than once for the same card.
                adapter.itemClickListener?.onCountdownEnd()
            } else {
                countdownView.visibility = View.GONE
                firstSpaceView.visibility = View.VISIBLE

                secondSpaceView.visibility = View.GONE

                countdownView.stopCountdown()
            }
        }

        @SuppressLint("RestrictedApi")
        fun bindContent(info: DailyCoinsBundleBCardInfo) {
            try {
                // Example: when the list holds at least one TLA card, each non-TLA card gets 5dp
                // of padding above and below. TLA cards, and every card in a list with no TLA, get
                // 0. Padding is set on every bind because holders are reused.
                val padding = if (info.isTla.not() && adapter.hasTla) {
                    paddingPx
                } else
                    0

                itemView.setPadding(0, padding, 0, padding)

                // 标题
                buyBtn.text =
                    SpanUtil.sizedText(
                        info.title,
                        18
                    )
                // 总币数
                totalView.text =
                    "${info.totalStr} "
                totalEndTextView.text =
                    itemView.context.getString(R.string.simple_benefits_packet_total) + " "

                // 立即得币数
                val atOnceMoneyStr = info.atOnceGetMoneyStr
                // Null or blank hides the view. The old text stays but is not visible.
                if (atOnceMoneyStr.isNullOrBlank()) {
                    onceCoinsView.visibility = View.GONE
                } else {
                    onceCoinsView.visibility = View.VISIBLE
                    onceCoinsView.text = info.atOnceGetMoneyStr
                }

                // 立即得的赠币数
                val atOnceGiftStr = info.atOnceGetGiftStr
                if (atOnceGiftStr.isNullOrBlank()) {
                    onceGiftCoinsView.visibility = View.GONE
                } else {
                    onceGiftCoinsView.visibility = View.VISIBLE
                    onceGiftCoinsView.text = info.atOnceGetGiftStr
                }

                // 立即得的赠币原价
                if (info.isTla && info.atOnceGetGift != info.atOnceGetGiftOrigin && !info.atOnceGetGiftOriginStr.isNullOrBlank()) {
                    // When the struck-through original price is shown, the current gift text gets
                    // 15dp of bottom padding. The else branch resets it to 0 so a reused holder
                    // does not keep it. setPaintFlags replaces all paint flags with strike-through
                    // plus anti-alias.
                    onceGiftCoinsView.setPadding(4.dp, 0, 4.dp, 15.dp)
                    onceGiftCoinsOriginTextView.visibility = View.VISIBLE
                    onceGiftCoinsOriginTextView.setPaintFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    )
                    onceGiftCoinsOriginTextView.text = info.atOnceGetGiftOriginStr
                } else {
                    onceGiftCoinsView.setPadding(4.dp, 0, 4.dp, 0)
                    onceGiftCoinsOriginTextView.visibility = View.GONE
                }

                val finalStr = info.finalMonthGetGiftStr
                // When the final-month string is blank, the whole final group is hidden and its
                // inner texts keep values from any earlier bind.
                if (finalStr.isNullOrBlank()) {
                    finalContent.visibility = View.GONE
                } else {
                    finalContent.visibility = View.VISIBLE
                    finalGiftCoinsTextView.text = info.finalMonthGetGiftStr
                    // Example: canSignDays 30 gives "30 " followed by the localized days string.
                    finalTextView.text =
                        info.canSignDays.toString() + " " + itemView.resources.getString(R.string.days)

                    // Tla包：显示划线原价
                    if (info.isTla && info.finalMonthGetGift != info.finalMonthGetGiftOrigin && !info.finalMonthGetGiftOriginStr.isNullOrBlank()) {
                        finalGiftCoinsOriginTextView.visibility = View.VISIBLE
                        finalGiftCoinsOriginTextView.setPaintFlags(
                            Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                        )
                        finalGiftCoinsOriginTextView.text = info.finalMonthGetGiftOriginStr
                    } else {
                        finalGiftCoinsOriginTextView.visibility = View.GONE
                    }
                }

                // The casts expect both groups to sit in a LinearLayout. If a cast fails, the
                // exception goes to the outer catch and the rest of the styling below is not
                // applied.
                val lp = onceContent.layoutParams as LinearLayout.LayoutParams
                val finalLp = finalContent.layoutParams as LinearLayout.LayoutParams

                if (info.extCardRewards.isNullOrEmpty().not()) {
                    giftImage.visibility = View.VISIBLE
                } else {
                    giftImage.visibility = View.GONE
                }

                // Only a card that has ext rewards and a non-blank instant gift string gets the
                // 153/86 weight split. Every other combination uses 166/127. The values are set
                // every time, so reused holders never keep the other split.
                if (info.extCardRewards.isNullOrEmpty().not()) {
                    if (!info.atOnceGetGiftStr.isNullOrBlank()) {
                        lp.weight = 153f
                        finalLp.weight = 86f
                    } else {
                        lp.weight = 166f
                        finalLp.weight = 127f
                    }
                } else {
                    lp.weight = 166f
                    finalLp.weight = 127f
                }

                // Assigning the layout params back makes the changed weights take effect.
                onceContent.layoutParams = lp
                finalContent.layoutParams = finalLp


                if (!info.extPercent.isNullOrBlank()) {
                    tagView.visibility = View.VISIBLE
                    // The percent text is followed by a trailing space, as with totalView.
                    tagView.text = "${info.extPercent} "
                } else {
                    tagView.visibility = View.GONE
                }

                // These vals have no initializers, so Kotlin requires every when branch to assign
                // each of them. A new style value must be added to all four branches.
                val bgId: Int

                val totalColor: Int
                val textColor: Int
                val giftColor: Int
                val giftOriginColor: Int

                val btnBgId: Int
                val discountBgId: Int
                val illustrateIconBgId: Int
                val countDownBgId: Int
                val countDownContentColor: Int
                val countDownDividerTextColor: Int
                val countDownHintTextColor: Int
                val contentBgId: Int

                val buyBtnTextColor: Int
                // cardType 2, 3 and 4 each pick their own palette. Any other value, including 1, 0
                // or a negative number, falls to the palette with the _1 resources.
                when (info.cardType) {
                    2 -> {
                        bgId = R.drawable.coin_shop_bundle_b_card_bg_2
                        totalColor = Color.parseColor("#883f03")
                        textColor = Color.parseColor("#99724138")
                        giftColor = Color.parseColor("#883f03")
                        giftOriginColor = Color.parseColor("#cc883f03")

                        btnBgId = R.drawable.daily_coins_bundle_list_item_btn_bg_2
                        discountBgId = R.drawable.daily_coins_bundle_list_item_discount_bg_2

                        illustrateIconBgId = R.drawable.coin_shop_bundle_b_card_illustrate_icon_2

                        countDownBgId = R.drawable.daily_coins_bundle_count_down_bg_2
                        countDownContentColor = Color.parseColor("#be8c60")
                        countDownDividerTextColor = Color.parseColor("#be8c60")
                        countDownHintTextColor = Color.parseColor("#be8c60")

                        contentBgId = R.drawable.daily_coins_bundle_content_bg_2

                        buyBtnTextColor = Color.WHITE
                    }

                    3 -> {
                        bgId = R.drawable.coin_shop_bundle_b_card_bg_3
                        totalColor = Color.parseColor("#fedcbb")
                        textColor = Color.parseColor("#99d4a272")
                        giftColor = Color.parseColor("#fedcbb")
                        giftOriginColor = Color.parseColor("#ccdead7e")

                        btnBgId = R.drawable.daily_coins_bundle_list_item_btn_bg_3
                        discountBgId = R.drawable.daily_coins_bundle_list_item_discount_bg_3

                        illustrateIconBgId = R.drawable.coin_shop_bundle_b_card_illustrate_icon_3

                        countDownBgId = R.drawable.daily_coins_bundle_count_down_bg_3
                        countDownContentColor = Color.parseColor("#c69e8f")
                        countDownDividerTextColor = Color.parseColor("#c69e8f")
                        countDownHintTextColor = Color.parseColor("#c69e8f")

                        contentBgId = R.drawable.daily_coins_bundle_content_bg_3

                        buyBtnTextColor = Color.WHITE
                    }

                    4 -> {
                        bgId = R.drawable.coin_shop_bundle_b_card_bg_4
                        totalColor = Color.parseColor("#ffeed3")
                        textColor = Color.parseColor("#99ffdca9")
                        giftColor = Color.parseColor("#ffdca9")
                        giftOriginColor = Color.parseColor("#cc978365")

                        btnBgId = R.drawable.daily_coins_bundle_list_item_btn_bg_4
                        discountBgId = R.drawable.daily_coins_bundle_list_item_discount_bg_4

                        illustrateIconBgId = R.drawable.coin_shop_bundle_b_card_illustrate_icon_4

                        countDownBgId = R.drawable.daily_coins_bundle_count_down_bg_4
                        countDownContentColor = Color.parseColor("#bab7b1")
                        countDownDividerTextColor = Color.parseColor("#bab7b1")
                        countDownHintTextColor = Color.parseColor("#bab7b1")

                        contentBgId = R.drawable.daily_coins_bundle_content_bg_4

                        // In this branch only, the buy button text uses a dark color instead of
                        // white.
                        buyBtnTextColor = Color.parseColor("#252339")
                    }

                    else -> {
                        bgId = R.drawable.coin_shop_bundle_b_card_bg_1
                        totalColor = Color.parseColor("#78176b")
                        textColor = Color.parseColor("#997d4275")
                        giftColor = Color.parseColor("#7d4275")
                        giftOriginColor = Color.parseColor("#cc7d4275")

                        btnBgId = R.drawable.daily_coins_bundle_list_item_btn_bg_1
                        discountBgId = R.drawable.daily_coins_bundle_list_item_discount_bg_1

                        illustrateIconBgId = R.drawable.coin_shop_bundle_b_card_illustrate_icon_1

                        countDownBgId = R.drawable.daily_coins_bundle_count_down_bg_1
                        countDownContentColor = Color.parseColor("#b87cb0")
                        countDownDividerTextColor = Color.parseColor("#b87cb0")
                        countDownHintTextColor = Color.parseColor("#b87cb0")

                        contentBgId = R.drawable.daily_coins_bundle_content_bg_1

                        buyBtnTextColor = Color.WHITE
                    }
                }

                // The chosen palette is applied to every styled view on every bind, so no color
                // from a previous item stays on a reused holder.
                contentRootView.setBackgroundResource(bgId)
                totalView.setTextColor(totalColor)
                totalEndTextView.setTextColor(totalColor)

                onceTextView.setTextColor(textColor)
                finalTextView.setTextColor(textColor)

                onceCoinsView.setTextColor(giftColor)

                onceGiftCoinsView.setTextColor(giftColor)
                finalGiftCoinsTextView.setTextColor(giftColor)
                onceGiftCoinsOriginTextView.setTextColor(giftOriginColor)

                finalGiftCoinsOriginTextView.setTextColor(giftOriginColor)

                // The three content blocks share one background so they match within a card.
                onceContent.setBackgroundResource(contentBgId)
                finalContent.setBackgroundResource(contentBgId)
                giftImage.setBackgroundResource(contentBgId)

                buyBtn.setBackgroundResource(btnBgId)
                buyBtn.setTextColor(buyBtnTextColor)

                finalGiftCoinsOriginTextView.setBackgroundResource(discountBgId)

                onceGiftCoinsOriginTextView.setBackgroundResource(discountBgId)

                illustrateIconView.setImageResource(illustrateIconBgId)

                // Only the look of the countdown is set here; whether it runs and what it shows is
                // decided by bindCountdown when the view attaches.
                countdownView.setContentBg(countDownBgId)
                countdownView.setContentTextColor(countDownContentColor)
                countdownView.setDividerTextColor(countDownDividerTextColor)
                countdownView.setContentHintTextColor(countDownHintTextColor)
            } catch (e: Exception) {

            }
        }

        /**
         * Called from onViewDetachedFromWindow so a detached card's timer stops.
         */
        fun releaseCountdown() {
            countdownView.stopCountdown()
        }
    }
}
