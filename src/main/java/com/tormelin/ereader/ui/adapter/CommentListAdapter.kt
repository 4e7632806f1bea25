/*
 * Binds one Comment to a recycled comment_list_item row. Text, rating, time, reply count and
 * support state are set directly, while the avatar, an optional avatar frame and up to three icons
 * load asynchronously through Coil. Because rows are reused, each optional view is shown or hidden
 * and stale images are cleared on every bind. Dislike and support taps are registered as child
 * clicks for the hosting screen to handle.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.Comment
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.widget.StarRatingView
import com.tormelin.ereader3.en.R

class CommentListAdapter() : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.comment_list_item) {

    public override fun convert(helper: BaseViewHolder, item: Comment) {
        // These taps go to the adapter's item-child click listener, not the row click.
        helper.addOnClickListener(R.id.dislikeView)
        helper.addOnClickListener(R.id.supportCountView)

        // 头像
        val headView = helper.getView<ImageView>(R.id.headView)
        val headUrl = item.headUrl
        val imageLoader = Coil.imageLoader(headView.context)
        // One default head drawable covers loading, a failed load and a null headUrl, so a reused
        // row does not keep the previous sender's avatar.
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
        // In BaseViewHolder, setGone(id, false) makes a view GONE and setGone(id, true) makes it
        // VISIBLE. The frame drawable was cleared just above so an old frame cannot linger.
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

        helper.setText(R.id.nameView, item.senderName)
        // The emoji text is used unless it is an empty string.
        helper.setText(R.id.contentView, item.emojiContent.ifEmpty { item.content })

        // 评分
        if (item.score == 0) {
            // A score of 0 means unrated and removes the stars; a score of 4 shows 4.0f stars.
            helper.setGone(R.id.ratingView, false)
        } else {
            helper.setGone(R.id.ratingView, true)
            val ratingView = helper.getView<StarRatingView>(R.id.ratingView)
            ratingView.rating = item.score.toFloat()
        }

        // 时间
        helper.setText(R.id.timeView, AppBizUtils.formatPrettyDate(item.sendTime))

        // 自己的评论隐藏 dislike 按钮
        val user = UserManager.user
        // userId is compared as text, so 1024 matches senderId "1024" and the dislike button is
        // removed from the user's own comment. With nobody logged in, the button stays.
        if (user != null && user.userId.toString() == item.senderId) {
            helper.setGone(R.id.dislikeView, false)
        } else {
            helper.setGone(R.id.dislikeView, true)
        }

        // 回复数
        helper.setText(R.id.replyCountView, item.commentCount.toString())

        // 顶赞
        val supportCountView = helper.getView<TextView>(R.id.supportCountView)
        supportCountView.setText(item.supportCount.toString())
        // The icon and text colour both follow hasSupport: the full icon with the first colour
        // when supported, otherwise the gray icon with the second colour.
        supportCountView.setCompoundDrawablesWithIntrinsicBounds(
            mContext.getDrawable(
                if (item.hasSupport) R.drawable.comment_list_item_like_count_full
                else R.drawable.comment_list_item_like_count_gray
            ), null, null, null
        )
        supportCountView.setTextColor(
            if (item.hasSupport) Color.parseColor("#ea328d") else Color.parseColor("#b0b0b0")
        )

        // Clearing the icons first stops a reused row from showing the previous comment's icons
        // while new loads run.
        helper.setImageDrawable(R.id.icon1View, null)
        helper.setImageDrawable(R.id.icon2View, null)
        helper.setImageDrawable(R.id.icon3View, null)

        // 图标
        val iconUrl1 = item.iconUrlList.getOrNull(0)
        // Only the first three iconUrlList entries are used; getOrNull makes a shorter list yield
        // null, which is hidden like a blank URL. setVisible(false) hides this icon but keeps its
        // space, while icons two and three use setGone and collapse.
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
