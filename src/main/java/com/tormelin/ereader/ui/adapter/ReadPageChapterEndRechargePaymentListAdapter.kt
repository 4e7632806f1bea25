/*
 * Binds the payment-method rows of the chapter-end recharge list and marks the row whose adapter
 * position equals selectedPosition. Each row picks night or day resources from the ReadBookControl
 * singleton. Each bind also loads the method's icon and shows the bonus tip only when the tip has
 * text. Assigning selectedPosition rebinds every row, so the highlight moves.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader3.en.R

class ReadPageChapterEndRechargePaymentListAdapter : BaseQuickAdapter<PaymentTypeInfo, BaseViewHolder>(R.layout.read_page_chapter_end_recharge_payment_list_item) {

    // Property to store selected payment method index, default value is 0
    var selectedPosition: Int = 0
        set(position) {
            field = position

            if ((position < 0) || (position >= itemCount)) {
                field = 0
            }

            // Rebinding every row is needed so that the previously selected row clears its
            // isSelected state as well.
            notifyDataSetChanged()
        }

    /**
     * The singleton is fetched only on first access, on the first row bind.
     */
    private val readBookControlLazy: Lazy<ReadBookControl> = lazy { ReadBookControl.getInstance() }

    override fun convert(helper: BaseViewHolder, item: PaymentTypeInfo) {
        try {
            // Every resource and colour is set on both branches, so a recycled view never keeps
            // the other theme's look.
            if (readBookControl.isNight) {
                helper.getView<ViewGroup>(R.id.paymentView).setBackgroundResource(R.drawable.return_read_recharge_recommend_payment_item_night_bg)
                helper.getView<ImageView>(R.id.selectView).setImageResource(R.drawable.return_read_recharge_recommend_payment_icon_night_bg)
                helper.getView<ImageView>(R.id.iconView).alpha = 0.5f
                helper.getView<TextView>(R.id.bonusView).setBackgroundResource(R.drawable.read_page_chapter_end_recharge_payment_item_bonus_night_bg)
                helper.getView<TextView>(R.id.bonusView).setTextColor(Color.parseColor("#923061"))
            } else {
                helper.getView<ViewGroup>(R.id.paymentView).setBackgroundResource(R.drawable.return_read_recharge_recommend_payment_item_bg)
                helper.getView<ImageView>(R.id.selectView).setImageResource(R.drawable.return_read_recharge_recommend_payment_icon_bg)
                helper.getView<ImageView>(R.id.iconView).alpha = 1f
                helper.getView<TextView>(R.id.bonusView).setBackgroundResource(R.drawable.read_page_chapter_end_recharge_payment_item_bonus_bg)
                helper.getView<TextView>(R.id.bonusView).setTextColor(Color.parseColor("#f450a1"))
            }
            // This compares the holder's adapter position, not the data index, with
            // selectedPosition.
            helper.getView<ViewGroup>(R.id.paymentView).isSelected = helper.adapterPosition == selectedPosition
            
            var iconOptions = ImageRequest
                    .Builder(helper.getView<ImageView>(R.id.iconView).context)
                    .data(item.imgUrl)
                    .target(helper.getView<ImageView>(R.id.iconView))
            iconOptions.crossfade(false)
            Coil.imageLoader(helper.getView<ImageView>(R.id.iconView).context).enqueue(iconOptions.build())

            // The text is cleared as well as hidden, so a recycled row cannot show the previous
            // item's tip.
            if(item.tip.isNullOrBlank()) {
                helper.setGone(R.id.bonusView,false)
                helper.setText(R.id.bonusView,"")
            }else{
                helper.setGone(R.id.bonusView,true)
                helper.setText(R.id.bonusView,item.tip)
            }
            
        } catch (e: Exception) {
            // Binding errors are ignored
        }
    }

    private val readBookControl: ReadBookControl
        get() = readBookControlLazy.value
}
