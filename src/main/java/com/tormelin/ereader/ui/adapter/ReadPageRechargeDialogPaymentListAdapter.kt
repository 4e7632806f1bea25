/*
 * Binds payment method rows for a recharge dialog: a themed background, a radio indicator, an icon
 * loaded from a URL and an optional bonus tip. The constructor argument fixes the night or day
 * look. The selected row is held in selectedIndex and compared with each holder's position during
 * binding. Changing selectedIndex refreshes every row, so both the previous and the new selection
 * redraw.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader3.en.R

class ReadPageRechargeDialogPaymentListAdapter(private val nightMode: Boolean) :
    BaseQuickAdapter<PaymentTypeInfo, BaseViewHolder>(
        R.layout.read_page_recharge_dialog_payment_list_item
    ) {

    /**
     * Out-of-range values fall back to 0: with 3 items, both 5 and -1 become 0. Before data is
     * set, itemCount is 0, so any value is stored as 0.
     */
    var selectedIndex: Int = 0
        set(value) {
            field = value
            if (field < 0 || field >= itemCount) {
                field = 0
            }
            notifyDataSetChanged()
        }

    public override fun convert(helper: BaseViewHolder, item: PaymentTypeInfo) {
        // Any exception during binding is swallowed without logging, which leaves the row partly
        // bound.
        try {
            if (nightMode) {
                val paymentView = helper.getView<ViewGroup>(R.id.paymentView)
                paymentView.setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_night_bg)
                val paymentSelectView = helper.getView<ImageView>(R.id.paymentSelectView)
                paymentSelectView.setImageResource(R.drawable.read_page_pay_hint_radiobox_night_bg)
                val paymentIconView = helper.getView<ImageView>(R.id.paymentIconView)
                paymentIconView.alpha = 0.5f
                val paymentBonusView = helper.getView<TextView>(R.id.paymentBonusView)
                paymentBonusView.setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_night_bg)
                paymentBonusView.setTextColor(Color.parseColor("#a31a27"))
            } else {
                val paymentView = helper.getView<ViewGroup>(R.id.paymentView)
                paymentView.setBackgroundResource(R.drawable.read_page_pay_hint_payment_item_bg)
                val paymentSelectView = helper.getView<ImageView>(R.id.paymentSelectView)
                paymentSelectView.setImageResource(R.drawable.read_page_pay_hint_radiobox_bg)
                val paymentIconView = helper.getView<ImageView>(R.id.paymentIconView)
                paymentIconView.alpha = 1f
                val paymentBonusView = helper.getView<TextView>(R.id.paymentBonusView)
                paymentBonusView.setBackgroundResource(R.drawable.read_page_pay_hint_payment_bonus_bg)
                paymentBonusView.setTextColor(Color.parseColor("#ff2e43"))
            }

            // Selection is matched against the adapter position, so it follows row order rather
            // than which payment type the row holds.
            val paymentSelectView = helper.getView<ImageView>(R.id.paymentSelectView)
            paymentSelectView.isSelected = helper.adapterPosition == selectedIndex

            val paymentIconView = helper.getView<ImageView>(R.id.paymentIconView)
            // The icon is fetched through Coil's image loader for the view's context, with
            // hardware bitmaps disabled for this request.
            val imageLoader: ImageLoader = Coil.imageLoader(paymentIconView.context)
            val requestBuilder = ImageRequest.Builder(paymentIconView.context)
                .data(item.imgUrl)
                .target(paymentIconView)
            requestBuilder.allowHardware(false)
            imageLoader.enqueue(requestBuilder.build())

            // A null or blank tip collapses the bonus badge and clears its text; any other tip is
            // shown as given.
            if (item.tip.isNullOrBlank()) {
                helper.setGone(R.id.paymentBonusView, false)
                helper.setText(R.id.paymentBonusView, "")
            } else {
                helper.setGone(R.id.paymentBonusView, true)
                helper.setText(R.id.paymentBonusView, item.tip)
            }
        } catch (e: Exception) {
        }
    }
}
