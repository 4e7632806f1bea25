/*
 * Shows benefit rows as an icon loaded from item.iconUrl with Coil next to the item's title text.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.DailyCoinsBundleBenefitItem
import com.tormelin.ereader3.en.R

class DailyCoinsBundleBenefitListAdapter : BaseQuickAdapter<DailyCoinsBundleBenefitItem, BaseViewHolder>(R.layout.daily_coins_bundle_benefit_list_item) {

    override fun convert(helper: BaseViewHolder, item: DailyCoinsBundleBenefitItem) {
        val giftCoinsImage = helper.getView<ImageView>(R.id.iconView)
        // The request runs in the background and writes the loaded image into the row's icon view,
        // while the title below is set right away.
        Coil.imageLoader(giftCoinsImage.context).enqueue(
            ImageRequest.Builder(giftCoinsImage.context)
                .data(item.iconUrl)
                .target(giftCoinsImage)
                .build()
        )
        helper.setText(R.id.contentView, item.title)
    }
}
