/*
 * Binds one gift reward image into a holder owned by DailyCoinsBundleExtGiftAdapter. Night
 * styling, a visible mask and the night placeholder, applies only when that adapter's
 * extendedEnabled flag and the reader's night mode are both on.
 */
package com.tormelin.ereader.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.ExtCardRewards
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader3.en.R

class GiftViewHolder(view: View, private val adapter: DailyCoinsBundleExtGiftAdapter) :
    RecyclerView.ViewHolder(view) {
    val coverView: RoundCornerImageView = view.findViewById(R.id.giftItemImageView)
    val maskView: View = view.findViewById(R.id.maskView)

    fun bind(item: ExtCardRewards, position: Int) {
        val isExtendedNightMode =
            adapter.extendedEnabled && ReadBookControl.getInstance().isNight
        // Set in both cases, because a recycled holder may still carry the previous row's mask
        // state.
        maskView.visibility = if (isExtendedNightMode) View.VISIBLE else View.GONE
        val placeholderResId =
            if (isExtendedNightMode) R.drawable.daily_coins_bundle_gift_item_default_night_bg else R.drawable.daily_coins_bundle_gift_item_default_bg
        coverView.load(item.imageUrl) {
            placeholder(placeholderResId)
            error(placeholderResId)
            // Asks Coil for a software bitmap instead of a hardware one.
            allowHardware(false)
        }
    }
}
