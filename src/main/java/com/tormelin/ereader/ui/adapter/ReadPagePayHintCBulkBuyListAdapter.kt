/*
 * Binds each bulk-purchase option row of a pay hint list: the chapter count with a singular or
 * plural label, the price, an optional struck-through original price and an optional discount
 * badge. The item's isDefault flag marks the selected option. It drives the root's selected state,
 * the coin group's margins and the price colour. Colours and backgrounds are chosen at bind time
 * from the reader's global night flag, so a theme switch only appears once the rows are rebound.
 * Each branch sets every attribute it touches in both cases because row views are recycled.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader3.en.R

class ReadPagePayHintCBulkBuyListAdapter : BaseQuickAdapter<ChapterDiscountInfo, BaseViewHolder>(
    R.layout.read_page_pay_hint_c_bulk_buy_list_item
) {

    /**
     * The whole binding sits inside a try, so an exception is only printed. The row then keeps
     * whatever was set before the failure, which may include values from a previously bound item.
     */
    public override fun convert(helper: BaseViewHolder, item: ChapterDiscountInfo) {
        try {
            val rootView = helper.getView<ViewGroup>(R.id.rootView)
            rootView.isSelected = item.isDefault
            helper.setText(R.id.chapterCountView, item.value)
            // An exact string comparison picks the label: "1" gets the singular string, while "3"
            // or "10" get the plural, and so would a value such as "01".
            if (item.value == "1") {
                helper.setText(
                    R.id.chapterCountHintView,
                    R.string.read_page_pay_hint_bulk_buy_chapter
                )
            } else {
                helper.setText(
                    R.id.chapterCountHintView,
                    R.string.read_page_pay_hint_bulk_buy_chapters
                )
            }
            helper.setText(
                R.id.coinView,
                AppBizUtils.getFormattedString(
                    CDApplication.RESOURCE_CONTEXT,
                    R.string.money_suffix,
                    item.coin.toString()
                )
            )
            // A zero original price hides the view with setVisible, which keeps its space in the
            // layout instead of collapsing it. Any other value, such as 120, is formatted with the
            // same money suffix as the current price and drawn with a strike-through.
            if (item.originCoin == 0) {
                helper.setVisible(R.id.originCoinView, false)
            } else {
                helper.setVisible(R.id.originCoinView, true)
                val originCoinText = AppBizUtils.getFormattedString(
                    CDApplication.RESOURCE_CONTEXT,
                    R.string.money_suffix,
                    item.originCoin.toString()
                )
                helper.setText(
                    R.id.originCoinView,
                    SpanUtil.buildStrikeText(originCoinText)
                )
            }
            // A null, empty or literal "0" discount counts as no discount. The badge is collapsed
            // and its text cleared so that a recycled row cannot show an older badge.
            if (item.discount.isNullOrEmpty() || item.discount == "0") {
                helper.setGone(R.id.discountView, false)
                helper.setText(R.id.discountView, "")
            } else {
                helper.setGone(R.id.discountView, true)
                helper.setText(R.id.discountView, item.discount)
            }

            // The default row's coin group is inset by 2dp on the left, right and bottom, with no
            // top inset, and other rows reset all margins to zero. This only applies when the
            // params are LinearLayout params, and they are reassigned so the view is laid out
            // again.
            val strokeWidth = 2.getDp()
            val coinGroupView = helper.getView<ViewGroup>(R.id.coinGroupView)
            val coinGroupLayoutParams = coinGroupView.layoutParams
            if (coinGroupLayoutParams is LinearLayout.LayoutParams) {
                if (item.isDefault) {
                    coinGroupLayoutParams.setMargins(
                        strokeWidth,
                        0,
                        strokeWidth,
                        strokeWidth
                    )
                } else {
                    coinGroupLayoutParams.setMargins(0, 0, 0, 0)
                }
                coinGroupView.layoutParams = coinGroupLayoutParams
            }

            // The night flag is read from the reader singleton on every bind rather than stored in
            // the adapter.
            val isNight = ReadBookControl.getInstance().isNight
            if (isNight) {
                rootView.setBackgroundResource(R.drawable.read_page_pay_hint_c_bulk_buy_list_item_night_bg)
                helper.setTextColor(
                    R.id.chapterCountView,
                    Color.parseColor("#deffffff")
                )
                helper.setTextColor(
                    R.id.chapterCountHintView,
                    Color.parseColor("#61ffffff")
                )
                coinGroupView.setBackgroundResource(R.drawable.read_page_pay_hint_c_bulk_buy_list_item_coin_night_bg)
                // The default row's price uses the same highlight colour in night and day mode;
                // only the unselected price colour differs.
                if (item.isDefault) {
                    helper.setTextColor(
                        R.id.coinView,
                        Color.parseColor("#ea328d")
                    )
                } else {
                    helper.setTextColor(
                        R.id.coinView,
                        Color.parseColor("#ddffffff")
                    )
                }
                helper.setTextColor(
                    R.id.originCoinView,
                    Color.parseColor("#61ffffff")
                )
                val discountView = helper.getView<TextView>(R.id.discountView)
                discountView.setBackgroundResource(R.drawable.read_page_pay_hint_c_bulk_buy_list_item_tip_night_bg)
                discountView.setTextColor(Color.parseColor("#deffffff"))
            } else {
                rootView.setBackgroundResource(R.drawable.read_page_pay_hint_c_bulk_buy_list_item_bg)
                helper.setTextColor(
                    R.id.chapterCountView,
                    Color.parseColor("#333333")
                )
                helper.setTextColor(
                    R.id.chapterCountHintView,
                    Color.parseColor("#999999")
                )
                coinGroupView.setBackgroundResource(R.drawable.read_page_pay_hint_c_bulk_buy_list_item_coin_bg)
                if (item.isDefault) {
                    helper.setTextColor(
                        R.id.coinView,
                        Color.parseColor("#ea328d")
                    )
                } else {
                    helper.setTextColor(
                        R.id.coinView,
                        Color.parseColor("#333333")
                    )
                }
                helper.setTextColor(
                    R.id.originCoinView,
                    Color.parseColor("#999999")
                )
                val discountView = helper.getView<TextView>(R.id.discountView)
                discountView.setBackgroundResource(R.drawable.read_page_pay_hint_c_bulk_buy_list_item_tip_bg)
                discountView.setTextColor(Color.WHITE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
