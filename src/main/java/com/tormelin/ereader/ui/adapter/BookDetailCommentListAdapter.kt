/*
 * Fills each row of a book's comment list: the sender's avatar and optional frame, name, text,
 * star score, pretty time, reply and support counts, and up to three icons. Clicks on the dislike
 * and support views go through BaseQuickAdapter's child click mechanism, so the screen's item
 * child click listener handles them. Rows are recycled, so each optional image is cleared or
 * hidden before it is filled. A row then never shows a picture left over from an earlier comment.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import coil.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.Comment
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.widget.StarRatingView
import com.tormelin.ereader3.en.R

class BookDetailCommentListAdapter :
    BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.book_detail_comment_list_item) {

    public override fun convert(helper: BaseViewHolder, item: Comment) {
        // Registers these ids with the adapter so taps on them reach its item child click
        // listener, not the row click.
        helper.addOnClickListener(R.id.dislikeView)
        helper.addOnClickListener(R.id.supportCountView)
        val commentItem = item

        val headView1 = helper.getView<ImageView>(R.id.headView)
        headView1.load(commentItem.headUrl) {
            placeholder(R.drawable.default_user_head)
            error(R.drawable.default_user_head)
            fallback(R.drawable.default_user_head)
        }

        val headFrameViewId = R.id.headFrameView
        // Clearing first stops a recycled row from briefly showing the previous comment's frame
        // while the new one loads.
        helper.setImageDrawable(headFrameViewId, null)
        if (commentItem.headFrameUrl.isNullOrBlank()) {
            // In this library's holder, setGone(id, true) makes the view visible and setGone(id,
            // false) hides it as GONE.
            helper.setGone(headFrameViewId, false)
        } else {
            helper.setGone(headFrameViewId, true)
            val headFrameView = helper.getView<ImageView>(headFrameViewId)
            headFrameView.load(commentItem.headFrameUrl)
        }

        helper.setText(R.id.nameView, commentItem.senderName)
        // Falls back to the plain content only when emojiContent is exactly empty; a string of
        // spaces is still shown.
        helper.setText(R.id.contentView, commentItem.emojiContent.ifEmpty { commentItem.content })

        val ratingView = R.id.ratingView
        // A score of 0 means no rating and hides the stars. Any other score is shown as is, so a
        // score of 4 sets rating 4.0f.
        if (commentItem.score == 0) {
            helper.setGone(ratingView, false)
        } else {
            helper.setGone(ratingView, true)
            val rating = helper.getView<StarRatingView>(ratingView)
            rating.rating = commentItem.score.toFloat()
        }

        helper.setText(R.id.timeView, AppBizUtils.formatPrettyDate(commentItem.sendTime))

        // The dislike view shows for everyone who did not write the comment, including signed-out
        // users. It is hidden only when the signed-in user's id, turned to a string, equals
        // senderId.
        if (UserManager.user == null ||
            UserManager.user!!.userId.toString() != commentItem.senderId
        ) {
            helper.setGone(R.id.dislikeView, true)
        } else {
            helper.setGone(R.id.dislikeView, false)
        }

        helper.setText(R.id.replyCountView, commentItem.commentCount.toString())

        val supportCountView = helper.getView<TextView>(R.id.supportCountView)
        supportCountView.text = commentItem.supportCount.toString()
        // The icon and the text color both follow hasSupport, so a supported comment gets the full
        // icon with one color and any other comment gets the gray icon with another.
        supportCountView.setCompoundDrawablesWithIntrinsicBounds(
            mContext.getDrawable(
                if (commentItem.hasSupport) R.drawable.comment_list_item_like_count_full
                else R.drawable.comment_list_item_like_count_gray
            ), null, null, null
        )
        supportCountView.setTextColor(
            if (commentItem.hasSupport) Color.parseColor("#ea328d")
            else Color.parseColor("#b0b0b0")
        )

        // All three icon slots are cleared before any loads, so a row with fewer icons than its
        // previous use shows no stale ones.
        helper.setImageDrawable(R.id.icon1View, null)
        helper.setImageDrawable(R.id.icon2View, null)
        helper.setImageDrawable(R.id.icon3View, null)

        // getOrNull returns null past the end of the list, so with two URLs the third slot is
        // simply hidden.
        val iconUrl1 = commentItem.iconUrlList.getOrNull(0)
        if (iconUrl1.isNullOrBlank()) {
            helper.setVisible(R.id.icon1View, false)
        } else {
            helper.setVisible(R.id.icon1View, true)
            val icon1View1 = helper.getView<ImageView>(R.id.icon1View)
            icon1View1.load(iconUrl1)
        }

        val iconUrl2 = commentItem.iconUrlList.getOrNull(1)
        if (iconUrl2.isNullOrBlank()) {
            helper.setGone(R.id.icon2View, false)
        } else {
            helper.setVisible(R.id.icon2View, true)
            val icon2View = helper.getView<ImageView>(R.id.icon2View)
            icon2View.load(iconUrl2)
        }

        val iconUrl3 = commentItem.iconUrlList.getOrNull(2)
        if (iconUrl3.isNullOrBlank()) {
            helper.setGone(R.id.icon3View, false)
        } else {
            helper.setVisible(R.id.icon3View, true)
            val icon3View = helper.getView<ImageView>(R.id.icon3View)
            icon3View.load(iconUrl3)
        }
    }
}
