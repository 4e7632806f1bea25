/*
 * Binds one ReplyComment to a reused comment_reply_list_item row in the same way as the top-level
 * comment list. It has no rating, no reply count and no own-comment check, so the dislike view is
 * always shown. The avatar, optional frame and up to three icons load asynchronously through Coil.
 * Each optional view is reset on every bind because rows are recycled.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.ReplyComment
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader3.en.R

class CommentReplyListAdapter() : BaseQuickAdapter<ReplyComment, BaseViewHolder>(R.layout.comment_reply_list_item) {

    /**
     * Here the item is nullable. A null item returns before anything is bound, so the row keeps
     * whatever its previous bind set.
     */
    public override fun convert(helper: BaseViewHolder, item: ReplyComment?) {
        if (item == null) return
        // Dislike and support taps go to the adapter's item-child click listener.
        helper.addOnClickListener(R.id.dislikeView)
        helper.addOnClickListener(R.id.supportCountView)

        // 头像
        val headView = helper.getView<ImageView>(R.id.headView)
        val headUrl = item.headUrl
        val imageLoader = Coil.imageLoader(headView.context)
        // The default head image covers loading, failure and a null headUrl alike.
        val headRequest = ImageRequest.Builder(headView.context)
            .data(headUrl)
            .target(headView)
            .apply {
                placeholder(R.drawable.default_user_head)
                error(R.drawable.default_user_head)
                fallback(R.drawable.default_user_head)
            }
            .build()
        imageLoader.enqueue(headRequest)

        // 头像框
        helper.setImageDrawable(R.id.headFrameView, null)
        // The frame image is cleared just before this check. For a blank URL the view is removed
        // (setGone false); otherwise it is made visible and loaded.
        if (item.headFrameUrl.isNullOrBlank()) {
            helper.setGone(R.id.headFrameView, false)
        } else {
            helper.setGone(R.id.headFrameView, true)
            val headFrameView = helper.getView<ImageView>(R.id.headFrameView)
            val imageLoader = Coil.imageLoader(headFrameView.context)
            val request = ImageRequest.Builder(headFrameView.context)
                .data(item.headFrameUrl)
                .target(headFrameView)
                .build()
            imageLoader.enqueue(request)
        }

        // 顶赞
        val supportCountView = helper.getView<TextView>(R.id.supportCountView)
        supportCountView.setText(item.supportCount.toString())
        // hasSupport picks both the icon, full or gray, and the matching text colour.
        supportCountView.setCompoundDrawablesWithIntrinsicBounds(
            mContext.getDrawable(
                if (item.hasSupport) R.drawable.comment_list_item_like_count_full
                else R.drawable.comment_list_item_like_count_gray
            ), null, null, null
        )
        supportCountView.setTextColor(
            if (item.hasSupport) Color.parseColor("#ea328d") else Color.parseColor("#b0b0b0")
        )

        helper.setText(R.id.nameView, item.senderName)
        // Emoji text is shown unless it is empty, in which case the plain content is used. The
        // time shown below is replyTime.
        helper.setText(R.id.contentView, item.emojiContent.ifEmpty { item.content })
        helper.setText(R.id.timeView, AppBizUtils.formatPrettyDate(item.replyTime))

        // Old icon images are cleared so a recycled row does not flash the previous reply's icons.
        helper.setImageDrawable(R.id.icon1View, null)
        helper.setImageDrawable(R.id.icon2View, null)
        helper.setImageDrawable(R.id.icon3View, null)

        // 图标
        val iconUrl1 = item.iconUrlList.getOrNull(0)
        // Icons map to iconUrlList indices 0 to 2, and a missing index gives null and is hidden.
        // The first icon turns invisible and keeps its slot, while the others collapse with
        // setGone.
        if (iconUrl1.isNullOrBlank()) {
            helper.setVisible(R.id.icon1View, false)
        } else {
            helper.setVisible(R.id.icon1View, true)
            val icon1View = helper.getView<ImageView>(R.id.icon1View)
            val imageLoader = Coil.imageLoader(icon1View.context)
            val iconRequest = ImageRequest.Builder(icon1View.context)
                .data(iconUrl1)
                .target(icon1View)
                .build()
            imageLoader.enqueue(iconRequest)
        }

        val iconUrl2 = item.iconUrlList.getOrNull(1)
        if (iconUrl2.isNullOrBlank()) {
            helper.setGone(R.id.icon2View, false)
        } else {
            helper.setVisible(R.id.icon2View, true)
            val icon2View = helper.getView<ImageView>(R.id.icon2View)
            val imageLoader = Coil.imageLoader(icon2View.context)
            val iconRequest = ImageRequest.Builder(icon2View.context)
                .data(iconUrl2)
                .target(icon2View)
                .build()
            imageLoader.enqueue(iconRequest)
        }

        val iconUrl3 = item.iconUrlList.getOrNull(2)
        if (iconUrl3.isNullOrBlank()) {
            helper.setGone(R.id.icon3View, false)
        } else {
            helper.setVisible(R.id.icon3View, true)
            val icon3View = helper.getView<ImageView>(R.id.icon3View)
            val imageLoader = Coil.imageLoader(icon3View.context)
            val iconRequest = ImageRequest.Builder(icon3View.context)
                .data(iconUrl3)
                .target(icon3View)
                .build()
            imageLoader.enqueue(iconRequest)
        }
    }
}
