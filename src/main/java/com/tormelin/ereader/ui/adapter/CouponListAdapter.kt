/*
 * Shows coupons with at most one selected entry. setSelectedPosition records the index, mirrors it
 * into each item's selected flag and rebinds every row, and convert ticks the checkbox whose
 * position matches. Each description is cut to its first wrapped line, which is cached on the
 * item, and the row shows either that short text or the full text.
 */
package com.tormelin.ereader.ui.adapter

import android.text.Layout
import android.text.StaticLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.CouponItem
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.SpanUtil
import com.tormelin.ereader3.en.R

class CouponListAdapter() : BaseQuickAdapter<CouponItem, BaseViewHolder>(R.layout.coupon_list_item) {

    /**
     * -1 means no coupon is selected.
     */
    @JvmField
    var selectedPosition = -1

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Passing -1 clears every flag. notifyDataSetChanged rebinds all rows, so the previously
        // ticked checkbox is cleared too.
        data.forEachIndexed { index, couponItem -> couponItem.selected = index == position }
        notifyDataSetChanged()
    }

    public override fun convert(helper: BaseViewHolder, item: CouponItem) {
        helper.addOnClickListener(R.id.contentGroupView, R.id.descGroupView)
        helper.setText(R.id.priceView,
            SpanUtil.sizedText(
                mContext.resources.getString(R.string.price_unit) + item.money,
                28
            )
        )
        helper.setText(R.id.typeNameView, item.name)
        helper.setText(R.id.titleView, item.extText)
        helper.setText(R.id.timeView, mContext.resources.getString(R.string.valid_until) + AppBizUtils.formatDate(item.endTime, false))
        // Literal backslash escapes in the stored text become real line breaks. "\\r\\n" is
        // replaced first so it becomes one CRLF rather than a stray backslash-r followed by a
        // newline.
        val desc = item.desc
            .replace("\\r\\n", "\r\n")
            .replace("\\n", "\n")
        val descView = helper.getView<TextView>(R.id.descView)
        // shortDesc is computed once and then reused. StaticLayout wraps desc at the view's
        // maxWidth, the first layout line's end index cuts the text, and line breaks are stripped.
        // For example, "Valid on orders\nover 10" gives "Valid on orders", so needExpand is true.
        if (item.shortDesc.isNullOrBlank()) {
            // 短描述取首行文本
            val layout = StaticLayout(
                desc,
                descView.paint,
                descView.maxWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f, false
            )
            item.shortDesc = desc.substring(0, layout.getLineEnd(0)).replace("\r\n", "").replace("\n", "")
            item.needExpand = desc != item.shortDesc
        }
        if (item.needExpand) {
            helper.setGone(R.id.expandIconView, true)
            if (item.expanded) {
                descView.setText(desc)
                helper.setImageResource(R.id.expandIconView, R.drawable.coupon_list_item_collapse_icon)
            } else {
                descView.setText(item.shortDesc)
                helper.setImageResource(R.id.expandIconView, R.drawable.coupon_list_item_expand_icon)
            }
        } else {
            helper.setGone(R.id.expandIconView, false)
            descView.setText(desc)
        }
        val checkboxView = helper.getView<TextView>(R.id.checkboxView)
        // The tick follows selectedPosition, not the item's selected flag.
        checkboxView.isSelected = helper.adapterPosition == selectedPosition
    }

    fun getSelectedItem() = getItem(selectedPosition)

}
