/*
 * Binds each subscribed bundle row, showing the title and, as the subtitle, the expiry time taken
 * from ActiveCardInfo. Any binding exception is printed, and the row is left as it was.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.ActiveCardInfo
import com.tormelin.ereader3.en.R

class SubscribedBundleListAdapter :
    BaseQuickAdapter<ActiveCardInfo, BaseViewHolder>(R.layout.pop_window_subscribed_bundle_rv_item) {

    override fun convert(helper: BaseViewHolder, item: ActiveCardInfo) {
        try {
            with(helper) {
                setText(R.id.title, item.title)

                setText(R.id.subTitle, item.expireTime)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
