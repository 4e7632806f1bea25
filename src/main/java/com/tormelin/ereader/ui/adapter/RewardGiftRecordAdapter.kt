/*
 * Shows gift-sending records in a list that loops without end. setRecords swaps in the whole list
 * and redraws, getItemCount reports a huge count while records exist, and getRecord maps each
 * bound position back onto the list before the view holder fills its cached views.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.tormelin.ereader.model.RewardGiftRecordInfo
import com.tormelin.ereader3.en.R

class RewardGiftRecordAdapter: RecyclerView.Adapter<RewardGiftRecordAdapter.RewardGiftRecordViewHolder>() {
    /**
     * Never null, because setRecords turns a null argument into an empty list.
     */
    private var records = arrayListOf<RewardGiftRecordInfo>()

    fun setRecords(newRecords: ArrayList<RewardGiftRecordInfo>?) {
        records = newRecords ?: arrayListOf()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RewardGiftRecordViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.reward_gift_record_list_item,
            parent,
            false
        )
        return RewardGiftRecordViewHolder(view)
    }

    inner class RewardGiftRecordViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once when the holder is created and reused on every bind.
         */
        val headImageView: ImageView = view.findViewById(R.id.headView)
        val nickNameView: TextView = view.findViewById(R.id.nickNameView)
        val sentView: TextView = view.findViewById(R.id.sentView)
        val giftImageView: ImageView = view.findViewById(R.id.giftView)
        val countView: TextView = view.findViewById(R.id.countView)

        fun bind(info: RewardGiftRecordInfo) {
            itemView.alpha = 1.0f
            // The default head image shows while loading, when loading fails and when userImg is
            // null.
            headImageView.load(info.userImg) {
                placeholder(R.drawable.default_user_head)
                error(R.drawable.default_user_head)
                fallback(R.drawable.default_user_head)
            }
            nickNameView.text = info.nick
            sentView.text = info.sentStr
            giftImageView.load(info.giftIcon)
            countView.text = info.sentCount
        }
    }

    override fun onBindViewHolder(holder: RewardGiftRecordViewHolder, position: Int) {
        // A null record comes only from an empty list, which shows no rows.
        getRecord(position)?.let {
            holder.bind(it)
        }
    }

    /**
     * Counts the real records, unlike getItemCount, which reports the looped size.
     */
    fun getRecordCount(): Int {
        return records.size
    }

    // Positions wrap around the records; an empty list yields null
    fun getRecord(position: Int): RewardGiftRecordInfo? {
        return try {
            // With 3 records, position 7 maps to 7 % 3 = 1, the second record; with none, the
            // modulo by zero throws and the catch returns null.
            records[position % getRecordCount()]
        } catch (e: Exception) {
            null
        }
    }

    override fun getItemCount(): Int {
        // Int.MAX_VALUE keeps the scroll effectively endless; an empty list shows no rows.
        return if (records.isEmpty()) 0 else Int.MAX_VALUE
    }
}
