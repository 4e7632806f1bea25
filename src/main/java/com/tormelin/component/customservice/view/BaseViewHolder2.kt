package com.tormelin.component.customservice.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.util.AppUtils

/** A row of the chat: binds a message, with its time label and title shown only when set. */
abstract class BaseViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: CustomServiceDbMsg)

    fun bindTime(item: CustomServiceDbMsg, timeView: TextView) {
        timeView.visibility = if (item.showTime) View.VISIBLE else View.GONE
        timeView.text = if (item.showTime) AppUtils.formatTime(item.timestampInMillis) else ""
    }

    fun bindTitle(item: CustomServiceDbMsg, titleView: TextView) {
        titleView.visibility = if (item.msg.title.isBlank()) View.GONE else View.VISIBLE
        titleView.text = item.msg.title
    }
}
