/*
 * Binds each VipsMembershipBenefit row with a remotely loaded icon and its text.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.VipsMembershipBenefit
import com.tormelin.ereader3.en.R

class VipsMembershipBenefitListAdapter :
    BaseQuickAdapter<VipsMembershipBenefit, BaseViewHolder>(R.layout.vips_membership_benefit_list_item) {
    override fun convert(holder: BaseViewHolder, benefit: VipsMembershipBenefit) {
        val benefitItemIcon = holder.getView<ImageView>(R.id.benefitItemIcon)
        val iconUrl = benefit.iconUrl
        val imageLoader = Coil.imageLoader(benefitItemIcon.context)
        // The default benefit icon stands in while loading, after a failed load and when iconUrl
        // is null.
        val request = ImageRequest.Builder(benefitItemIcon.context)
            .data(iconUrl)
            .target(benefitItemIcon)
            .placeholder(R.drawable.vips_membership_benefit_item_default_icon)
            .error(R.drawable.vips_membership_benefit_item_default_icon)
            .fallback(R.drawable.vips_membership_benefit_item_default_icon)
            .build()
        // The request is queued and fills the icon asynchronously, so the text below is set before
        // the image arrives.
        imageLoader.enqueue(request)
        holder.setText(R.id.benefitItemText, benefit.text)
    }
}
