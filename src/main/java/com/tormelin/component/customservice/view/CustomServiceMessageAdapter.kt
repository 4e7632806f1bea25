/*
 * Shows one row per conversation from a list the owner sets, and passes taps back through
 * listener: a row tap opens the conversation, and the delete button asks to remove it, giving its
 * position.
 */
package com.tormelin.component.customservice.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.util.AppUtils

/** The rows of the conversation list: the other side, the latest message, its time, unread mark. */
class CustomServiceMessageAdapter : RecyclerView.Adapter<CustomServiceMessageAdapter.Holder>() {

    interface MessageActionListener {
        fun onMessageClick(msg: CustomServiceDbMsg)
        fun onMessageDelete(msg: CustomServiceDbMsg, position: Int)
    }

    var listener: MessageActionListener? = null

    /**
     * Replaced by the owner, which has to notify the adapter itself; nothing here calls notify.
     */
    var messages: ArrayList<CustomServiceDbMsg> = arrayListOf()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val headView: ImageView = view.findViewById(R.id.headView)
        val nameView: TextView = view.findViewById(R.id.nameView)
        val contentView: TextView = view.findViewById(R.id.contentView)
        val timeView: TextView = view.findViewById(R.id.timeView)
        val unreadView: View = view.findViewById(R.id.unreadView)
        val deleteView: View = view.findViewById(R.id.deleteBtn)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.cdc_cs_message_list_item, parent, false)
    ).apply {
        // Handlers are set once per holder and read adapterPosition at tap time, so a recycled
        // holder reports its current row; getOrNull drops a tap while the position is -1 or past
        // the end.
        itemView.setOnClickListener { messages.getOrNull(adapterPosition)?.let { listener?.onMessageClick(it) } }
        deleteView.setOnClickListener { messages.getOrNull(adapterPosition)?.let { listener?.onMessageDelete(it, adapterPosition) } }
    }

    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val msg = messages[position]
        // The row shows the other side: for a latest message the user sent, its to fields; for one
        // received, its sender.
        holder.headView.load(if (msg.beMyMsgType) msg.toHeadUrl else msg.headUrl) {
            placeholder(R.drawable.cdc_cs_default_user_head)
            error(R.drawable.cdc_cs_default_user_head)
        }
        holder.nameView.text = if (msg.beMyMsgType) msg.toNickname else msg.nickname
        // A message with no text reads as a picture when it has one, else as a plain message
        // label.
        holder.contentView.text = msg.msg.content.ifBlank {
            holder.itemView.context.getString(if (msg.msg.picture.isBlank()) R.string.cdc_cs_message else R.string.cdc_cs_picture)
        }
        holder.timeView.text = AppUtils.formatTime(msg.timestampInMillis)
        holder.unreadView.visibility = if (msg.hasRead) View.GONE else View.VISIBLE
    }
}
