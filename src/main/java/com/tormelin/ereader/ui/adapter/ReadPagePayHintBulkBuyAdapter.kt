/*
 * Binds ChapterDiscountInfo rows for the bulk-buy options in the reading page's pay hint. Each row
 * shows a name, a coin price, an optional original price and an optional discount label. The
 * reader's night flag and text colour select the background and text colours. An item whose
 * batchBuyStatus is 4 is drawn disabled, while isDefault marks the row selected.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader3.en.R

class ReadPagePayHintBulkBuyAdapter (
) : BaseQuickAdapter<ChapterDiscountInfo, BaseViewHolder>(
    R.layout.read_page_pay_hint_bulk_buy_item
) {

    override fun convert(holder: BaseViewHolder, item: ChapterDiscountInfo) {
        try {
            //====获取与购买状态相关的View！
            val isBatchBuyStatus = item.batchBuyStatus == 4
            val groupView = holder.getView<ViewGroup>(R.id.contentView) //整个item view
            val discountView: TextView = holder.getView<TextView>(R.id.discountView) //折扣提示View

            //第一步：选中与可用状态设置
            groupView.isSelected = item.isDefault
            groupView.isEnabled = !isBatchBuyStatus
            discountView.isEnabled = !isBatchBuyStatus

            //第二步：文本内容设置
            //-1-：设置章节名称
            holder.setText(R.id.chapterView, SpanUtil.sizedText(item.name, 17))
            //-2-：设置价格
            holder.setText(
                R.id.coinView, AppBizUtils.getFormattedString(
                    CDApplication.RESOURCE_CONTEXT,
                    R.string.money_suffix, item.coin.toString()
                )
            )
            //-3-：设置原价，数值加一个括号“()”
            if (item.originCoin == 0) {
                // setVisible(false) keeps the view's space, unlike setGone used for the discount
                // label. This keeps the price line laid out the same whether or not an original
                // price exists.
                holder.setVisible(R.id.originCoinView, false)
            } else {
                holder.setVisible(R.id.originCoinView, true)
                // For example, originCoin 120 becomes "(120)" followed by the money string, passed
                // through buildStrikeText.
                holder.setText(R.id.originCoinView, SpanUtil.buildStrikeText("(" + item.originCoin + ")" + mContext.getResources().getString(R.string.money)))
            }
            //-4-：设置折扣提示
            if (!item.discount.isNullOrEmpty() && "0" != item.discount) {
                holder.setGone(R.id.discountView, true)
                holder.setText(R.id.discountView, item.discount)
            } else {
                holder.setGone(R.id.discountView, false)
                holder.setText(R.id.discountView, "")
            }

            //第三步：“不可点击状态”字体颜色适配
            val readBookControl = ReadBookControl.getInstance()
            // Disabled chapter and original-price text uses the reading text color at 20% alpha.
            val colorForDisable = CommonUtil.colorWithAlpha(readBookControl.textColor,0.2f)
            // Both branches set every colour and background, so recycled rows switching between
            // day and night, or between enabled and disabled, are fully restyled.
            if (readBookControl.isNight) {
                //=====》夜间模式
                groupView.setBackgroundResource(R.drawable.read_page_pay_hint_bulk_buy_btn_night_bg) //设置背景
                //设置字体颜色
                if (isBatchBuyStatus) { //不可点击状态
                    holder.setTextColor(R.id.chapterView, colorForDisable)
                    // The disabled coin colour is its own literal rather than colorForDisable,
                    // while the chapter and original price share the reader-derived colour.
                    holder.setTextColor(R.id.coinView, Color.parseColor("#4d91265c"))
                    holder.setTextColor(R.id.originCoinView, colorForDisable)
                } else { //可点击状态
                    holder.setTextColor(R.id.chapterView, readBookControl.textColor)
                    holder.setTextColor(R.id.coinView, Color.parseColor("#91265c"))
                    holder.setTextColor(R.id.originCoinView, readBookControl.textColor)
                }
                //------------设置discountView样式
                discountView.setBackgroundResource(R.drawable.read_page_pay_hint_bulk_buy_tip_night_bg)
                discountView.setTextColor(Color.parseColor("#c3aead"))
            } else {
                //=====>白天模式
                groupView.setBackgroundResource(R.drawable.read_page_pay_hint_bulk_buy_btn_bg) //设置背景
                //设置字体颜色
                if (isBatchBuyStatus) { //不可点击状态
                    holder.setTextColor(R.id.chapterView, colorForDisable)
                    holder.setTextColor(R.id.coinView, Color.parseColor("#4df450a1"))
                    holder.setTextColor(R.id.originCoinView,colorForDisable)
                } else { //可点击状态
                    holder.setTextColor(R.id.chapterView, readBookControl.textColor)
                    holder.setTextColor(R.id.coinView, Color.parseColor("#f450a1"))
                    holder.setTextColor(R.id.originCoinView, readBookControl.textColor)
                }
                //------------设置discountView样式
                discountView.setBackgroundResource(R.drawable.read_page_pay_hint_bulk_buy_tip_bg)
                discountView.setTextColor(mContext.resources.getColor(R.color.white))
            }
        } catch (e: Exception) {
            // A failure anywhere in binding is only logged, and the row keeps whatever was set
            // before the exception.
            e.printStackTrace()
        }
    }

}
