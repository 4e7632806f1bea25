package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader3.en.R as EnR

/**
 * Pay hint layout variant whose initView only applies reader theme colors and day or night
 * resources. Content and click handling are not set here.
 */
class ReadPagePayHintBView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ReadPagePayHintBaseView(context, attrs, defStyleAttr) {

    var autoBuyCheckView: ImageView? = null
    var chapterPreviewPage: ChapterPreviewPage? = null
    var hasPaymentSelected = false

    /**
     * Every mode-dependent view is set in both branches, so running this again after a theme
     * change leaves nothing from the previous mode behind.
     */
    override fun initView() {
        // Two tints derived from the reader text color. Labels use the 0.6 tint and the fainter
        // hint rows use the 0.38 tint.
        val mainAlphaColor = CommonUtil.colorWithAlpha(mReadBookControl.textColor, 0.6f)
        val hintAlphaColor = CommonUtil.colorWithAlpha(mReadBookControl.textColor, 0.38f)

        // Night masks dim the fixed-price and sneak-preview cards. They are hidden in day mode.
        if(mReadBookControl.isNightMode){
            findViewById<View>(R.id.fixedPriceMaskView).visibility = View.VISIBLE
        }else{
            findViewById<View>(R.id.fixedPriceMaskView).visibility = View.GONE
        }

        if(mReadBookControl.isNightMode){
            findViewById<View>(R.id.sneakPreviewMaskView).visibility = View.VISIBLE
        }else{
            findViewById<View>(R.id.sneakPreviewMaskView).visibility = View.GONE
        }

        //支持作者
        findViewById<TextView>(R.id.supportAuthorHintView).setTextColor(mainAlphaColor)
        // The night and day variants each replace both the left and right drawables, so neither
        // side keeps the other mode's icon.
        if(mReadBookControl.isNightMode){
            findViewById<TextView>(R.id.supportAuthorHintView).setCompoundDrawablesWithIntrinsicBounds(EnR.drawable.read_page_pay_hint_support_author_left_night_icon,0,EnR.drawable.read_page_pay_hint_support_author_right_night_icon,0)
        }else{
            findViewById<TextView>(R.id.supportAuthorHintView).setCompoundDrawablesWithIntrinsicBounds(EnR.drawable.read_page_pay_hint_support_author_left_icon,0,EnR.drawable.read_page_pay_hint_support_author_right_icon,0)
        }

        //余额
        if(chapterPreviewPage?.isNewbieStatus == true){
            if(mReadBookControl.isNightMode){
                findViewById<TextView>(R.id.unlockHintView).setTextColor(resources.getColor(EnR.color.main_primary_night_color))
            }else{
                findViewById<TextView>(R.id.unlockHintView).setTextColor(resources.getColor(EnR.color.main_primary_color))
            }
        }else{
            // Outside newbie status the unlock hint uses the full, unfaded text color, unlike the
            // faded balance label below.
            findViewById<TextView>(R.id.unlockHintView).setTextColor(mReadBookControl.textColor)
        }
        findViewById<TextView>(R.id.balanceHintView).setTextColor(mainAlphaColor)
        findViewById<TextView>(R.id.coinView).setTextColor(mReadBookControl.textColor)
        findViewById<View>(R.id.balanceDividerView).setBackgroundColor(mReadBookControl.textColor)
        // Setting the background color just above installs a fresh drawable, so this 128 of 255
        // (about 50%) alpha must come after it or it would be replaced. The divider then shows the
        // text color at half strength.
        findViewById<View>(R.id.balanceDividerView).background.alpha = 128
        findViewById<TextView>(R.id.giftView).setTextColor(mReadBookControl.textColor)
        if(mReadBookControl.isNightMode){
            findViewById<TextView>(R.id.coinView).setCompoundDrawablesWithIntrinsicBounds(0,0,EnR.drawable.read_page_pay_hint_balance_coin_night_icon,0)
            findViewById<TextView>(R.id.giftView).setCompoundDrawablesWithIntrinsicBounds(0,0,EnR.drawable.read_page_pay_hint_balance_gift_night_icon,0)
        }else{
            findViewById<TextView>(R.id.coinView).setCompoundDrawablesWithIntrinsicBounds(0,0,EnR.drawable.read_page_pay_hint_balance_coin_icon,0)
            findViewById<TextView>(R.id.giftView).setCompoundDrawablesWithIntrinsicBounds(0,0,EnR.drawable.read_page_pay_hint_balance_gift_icon,0)
        }

        //刷新
        if(mReadBookControl.isNightMode){
            findViewById<ImageView>(R.id.refreshIconView).setImageResource(EnR.drawable.read_page_pay_hint_refresh_night)
        }else{
            findViewById<ImageView>(R.id.refreshIconView).setImageResource(EnR.drawable.read_page_pay_hint_refresh)
        }

        //看广告解锁
        if(mReadBookControl.isNightMode){
            findViewById<LinearLayout>(R.id.watchVideoAdBtn).setBackgroundResource(EnR.drawable.read_page_pay_hint_watch_video_ad_btn_bg_night)
            findViewById<ImageView>(R.id.watchVideoAdIconView).setImageResource(EnR.drawable.read_page_pay_hint_watch_video_ad_night_icon)
            findViewById<TextView>(R.id.watchVideoAdHintView).setTextColor(Color.parseColor("#a25b14"))
            findViewById<TextView>(R.id.watchVideoAdRemainingDaysView).setTextColor(Color.parseColor("#615c5f"))
            // The colored span is rebuilt from the view's current text, so the text must already
            // be in place when this runs. Only the highlight color differs between modes.
            findViewById<TextView>(R.id.watchVideoAdRemainingDaysView).setText(SpanUtil.ColorTextHelper.colorText(findViewById<TextView>(R.id.watchVideoAdRemainingDaysView).text,Color.parseColor("#8c1e55")))
            findViewById<View>(R.id.watchAdTaskMaskView).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.watchVideoAdBtn).setBackgroundResource(EnR.drawable.read_page_pay_hint_watch_video_ad_btn_bg)
            findViewById<ImageView>(R.id.watchVideoAdIconView).setImageResource(EnR.drawable.read_page_pay_hint_watch_video_ad_icon)
            findViewById<TextView>(R.id.watchVideoAdHintView).setTextColor(Color.parseColor("#d98f45"))
            findViewById<TextView>(R.id.watchVideoAdRemainingDaysView).setTextColor(Color.parseColor("#a29a9e"))
            findViewById<TextView>(R.id.watchVideoAdRemainingDaysView).setText(SpanUtil.ColorTextHelper.colorText(findViewById<TextView>(R.id.watchVideoAdRemainingDaysView).text,Color.parseColor("#e56db0")))
            findViewById<View>(R.id.watchAdTaskMaskView).visibility = View.GONE
        }

        //优惠券
        if(mReadBookControl.isNightMode){
            findViewById<TextView>(R.id.unlockChapterByCouponBtn).setBackgroundResource(EnR.drawable.read_page_pay_hint_coupon_unlock_btn_night_bg)
            findViewById<TextView>(R.id.unlockChapterByCouponBtn).setTextColor(Color.parseColor("#89416a"))
        }else{
            findViewById<TextView>(R.id.unlockChapterByCouponBtn).setBackgroundResource(EnR.drawable.read_page_pay_hint_coupon_unlock_btn_bg)
            findViewById<TextView>(R.id.unlockChapterByCouponBtn).setTextColor(Color.parseColor("#e56db0"))
        }

        //充值
        if(mReadBookControl.isNightMode){
            findViewById<LinearLayout>(R.id.payment1View).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_item_night_bg)
            findViewById<ImageView>(R.id.payment1SelectView).setImageResource(EnR.drawable.read_page_pay_hint_radiobox_night_bg)
            // Icons are dimmed to half opacity at night. The day branch resets them to 1f, so
            // switching back to day restores full opacity.
            findViewById<ImageView>(R.id.payment1IconView).alpha = 0.5f
            findViewById<TextView>(R.id.payment1BonusView).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_bonus_night_bg)
            findViewById<TextView>(R.id.payment1BonusView).setTextColor(Color.parseColor("#a31a27"))
            findViewById<LinearLayout>(R.id.payment2View).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_item_night_bg)
            findViewById<ImageView>(R.id.payment2SelectView).setImageResource(EnR.drawable.read_page_pay_hint_radiobox_night_bg)
            findViewById<ImageView>(R.id.payment2IconView).alpha = 0.5f
            findViewById<TextView>(R.id.payment2BonusView).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_bonus_night_bg)
            findViewById<TextView>(R.id.payment2BonusView).setTextColor(Color.parseColor("#a31a27"))
            findViewById<LinearLayout>(R.id.payment3View).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_item_night_bg)
            findViewById<ImageView>(R.id.payment3SelectView).setImageResource(EnR.drawable.read_page_pay_hint_radiobox_night_bg)
            findViewById<ImageView>(R.id.payment3IconView).alpha = 0.5f
            findViewById<TextView>(R.id.payment3BonusView).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_bonus_night_bg)
            findViewById<TextView>(R.id.payment3BonusView).setTextColor(Color.parseColor("#a31a27"))
        }else{
            findViewById<LinearLayout>(R.id.payment1View).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_item_bg)
            findViewById<ImageView>(R.id.payment1SelectView).setImageResource(EnR.drawable.read_page_pay_hint_radiobox_bg)
            findViewById<ImageView>(R.id.payment1IconView).alpha = 1f
            findViewById<TextView>(R.id.payment1BonusView).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_bonus_bg)
            findViewById<TextView>(R.id.payment1BonusView).setTextColor(Color.parseColor("#ff2e43"))
            findViewById<LinearLayout>(R.id.payment2View).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_item_bg)
            findViewById<ImageView>(R.id.payment2SelectView).setImageResource(EnR.drawable.read_page_pay_hint_radiobox_bg)
            findViewById<ImageView>(R.id.payment2IconView).alpha = 1f
            findViewById<TextView>(R.id.payment2BonusView).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_bonus_bg)
            findViewById<TextView>(R.id.payment2BonusView).setTextColor(Color.parseColor("#ff2e43"))
            findViewById<LinearLayout>(R.id.payment3View).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_item_bg)
            findViewById<ImageView>(R.id.payment3SelectView).setImageResource(EnR.drawable.read_page_pay_hint_radiobox_bg)
            findViewById<ImageView>(R.id.payment3IconView).alpha = 1f
            findViewById<TextView>(R.id.payment3BonusView).setBackgroundResource(EnR.drawable.read_page_pay_hint_payment_bonus_bg)
            findViewById<TextView>(R.id.payment3BonusView).setTextColor(Color.parseColor("#ff2e43"))
        }

        //按钮
        if(mReadBookControl.isNightMode){
            findViewById<TextView>(R.id.payBtn).setBackgroundResource(EnR.drawable.read_page_pay_hint_buy_btn_night_bg)
            findViewById<TextView>(R.id.payBtn).setTextColor(Color.parseColor("#c3aead"))
            findViewById<TextView>(R.id.payBtnTipView).setBackgroundResource(EnR.drawable.read_page_pay_hint_pay_btn_tip_night_bg)
            findViewById<TextView>(R.id.payBtnTipView).setTextColor(Color.parseColor("#a1a1a1"))
        }else{
            findViewById<TextView>(R.id.payBtn).setBackgroundResource(EnR.drawable.read_page_pay_hint_buy_btn_bg)
            findViewById<TextView>(R.id.payBtn).setTextColor(context.resources.getColor(EnR.color.white))
            findViewById<TextView>(R.id.payBtnTipView).setBackgroundResource(EnR.drawable.read_page_pay_hint_pay_btn_tip_bg)
            findViewById<TextView>(R.id.payBtnTipView).setTextColor(context.resources.getColor(EnR.color.white))
        }
        findViewById<TextView>(R.id.payOptionsBtn).setTextColor(mainAlphaColor)
        if(mReadBookControl.isNightMode){
            findViewById<TextView>(R.id.payOptionsBtnTipView).setBackgroundResource(EnR.drawable.read_page_pay_hint_pay_btn_tip_night_bg)
            findViewById<TextView>(R.id.payOptionsBtnTipView).setTextColor(Color.parseColor("#a1a1a1"))
        }else{
            findViewById<TextView>(R.id.payOptionsBtnTipView).setBackgroundResource(EnR.drawable.read_page_pay_hint_pay_btn_tip_bg)
            findViewById<TextView>(R.id.payOptionsBtnTipView).setTextColor(context.resources.getColor(EnR.color.white))
        }

        //链接
        findViewById<TextView>(R.id.footLink1Btn).setTextColor(mReadBookControl.secondaryTextColor)
        findViewById<TextView>(R.id.footLink2Btn).setTextColor(mReadBookControl.secondaryTextColor)
        findViewById<TextView>(R.id.footLink3Btn).setTextColor(mReadBookControl.secondaryTextColor)
        if(mReadBookControl.isNightMode){
            findViewById<TextView>(R.id.footLink1Btn).setBackgroundResource(EnR.drawable.read_page_pay_hint_link_btn_night_bg)
            findViewById<TextView>(R.id.footLink2Btn).setBackgroundResource(EnR.drawable.read_page_pay_hint_link_btn_night_bg)
            findViewById<TextView>(R.id.footLink3Btn).setBackgroundResource(EnR.drawable.read_page_pay_hint_link_btn_night_bg)
        }else{
            findViewById<TextView>(R.id.footLink1Btn).setBackgroundResource(EnR.drawable.read_page_pay_hint_link_btn_bg)
            findViewById<TextView>(R.id.footLink2Btn).setBackgroundResource(EnR.drawable.read_page_pay_hint_link_btn_bg)
            findViewById<TextView>(R.id.footLink3Btn).setBackgroundResource(EnR.drawable.read_page_pay_hint_link_btn_bg)
        }


        //前往金币商店
        if(mReadBookControl.isNightMode){
            // autoBuyCheckView is not looked up here. While it is null these calls are skipped, so
            // it must be assigned before initView for the coin shop styling to show.
            autoBuyCheckView?.setBackgroundResource(EnR.drawable.read_page_pay_hint_recharge_goto_coin_shop_night_bg)
            autoBuyCheckView?.setImageResource(EnR.drawable.read_page_pay_hint_recharge_goto_coin_shop_arrow_night_icon)
        }else{
            autoBuyCheckView?.setBackgroundResource(EnR.drawable.read_page_pay_hint_coin_shop_goto_b_bg)
            autoBuyCheckView?.setImageResource(EnR.drawable.read_page_pay_hint_coin_shop_goto_arrow_icon)
        }

        //每日金币礼包遮罩
        if(mReadBookControl.isNightMode){
            // In day mode the mask stays in the layout but is fully transparent. At night it is a
            // black overlay with alpha 0x66, which is 102 of 255 (about 40%).
            findViewById<View>(R.id.dailyCoinsBundleMaskView).setBackgroundColor(Color.parseColor("#66000000"))
        }else{
            findViewById<View>(R.id.dailyCoinsBundleMaskView).setBackgroundColor(Color.parseColor("#00000000"))
        }


        //下一章自动购买
        findViewById<View>(R.id.dividerBulkBuyView).setBackgroundColor(CommonUtil.colorWithAlpha(mReadBookControl.textColor, 0.2f))
        findViewById<TextView>(R.id.bulkBuyHintView).setTextColor(hintAlphaColor)
        if(mReadBookControl.isNightMode){
            findViewById<ImageView>(R.id.autoBuyNextChapterView).setImageResource(EnR.drawable.read_page_pay_hint_checkbox_night_bg)
        }else{
            findViewById<ImageView>(R.id.autoBuyNextChapterView).setImageResource(EnR.drawable.read_page_pay_hint_checkbox_bg)
        }
        findViewById<TextView>(R.id.autoBuyNextChapterHintView).setTextColor(hintAlphaColor)
        if(mReadBookControl.isNightMode){
            findViewById<ImageView>(R.id.autoBulkBuyCheckboxView).setImageResource(EnR.drawable.read_page_pay_hint_checkbox_night_bg)
        }else{
            findViewById<ImageView>(R.id.autoBulkBuyCheckboxView).setImageResource(EnR.drawable.read_page_pay_hint_checkbox_bg)
        }
        findViewById<TextView>(R.id.autoBulkBuyHintView).setTextColor(hintAlphaColor)


        // This uses the visible and gone helpers rather than setting visibility directly, but the
        // rule matches the masks above: shown only at night.
        if(mReadBookControl.isNightMode){
            visible(findViewById<View>(R.id.svipCardMaskView))
        }else{
            gone(findViewById<View>(R.id.svipCardMaskView))
        }
    }
    
}
