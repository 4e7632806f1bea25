/*
 * Lays out a chat's messages as rows. ConversationActivity sets the list and the listeners, and
 * each holder made here is given the adapter itself.
 */
package com.tormelin.component.customservice.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.util.CustomLinkListener

/**
 * The rows of a chat. Row types: 100 a received message, 101 the user's, 102 and 103 the same
 * holding only a picture.
 */
class CustomServiceAdapter : RecyclerView.Adapter<BaseViewHolder2>() {

    interface ResendListener {
        fun onResend(msg: CustomServiceDbMsg)
    }

    interface PictureClickListener {
        fun onClick(picture: String)
    }

    interface VoteListener {
        fun onVote(msg: CustomServiceDbMsg, useful: Boolean)
    }

    @JvmField
    var resendListener: ResendListener? = null

    @JvmField
    var linkListener: CustomLinkListener? = null

    @JvmField
    var pictureClickListener: PictureClickListener? = null

    @JvmField
    var voteListener: VoteListener? = null

    /**
     * Replaced whole by the activity, which then calls notifyDataSetChanged; nothing here compares
     * old and new lists.
     */
    var messages: List<CustomServiceDbMsg> = emptyList()

    fun getMessageAt(position: Int): CustomServiceDbMsg? = messages.getOrNull(position)

    override fun getItemViewType(position: Int): Int {
        val msg = messages[position].msg
        // Picture-only means a picture with no text and no links. Example: the user's message
        // holding just a picture gives 101 + 2 = 103; a received message with both text and
        // picture gives 100.
        val pictureOnly = msg.picture.isNotBlank() && msg.content.isBlank() && msg.replyLinkUrl.isEmpty()
        return (if (messages[position].beMyMsgType) 101 else 100) + (if (pictureOnly) 2 else 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder2 =
        TextMessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cdc_cs_conv_list_item, parent, false), this)

    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(holder: BaseViewHolder2, position: Int) = holder.bind(messages[position])
}
