/*
 * Fills GiftViewHolder rows, all inflated from one gift layout, with a list of ExtCardRewards, and
 * hands the adapter itself to every holder; setRewards replaces the whole list and redraws every
 * row.
 */
package com.tormelin.ereader.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.model.ExtCardRewards
import com.tormelin.ereader3.en.R

class DailyCoinsBundleExtGiftAdapter(val extendedEnabled: Boolean) :
    RecyclerView.Adapter<GiftViewHolder>() {

    private var rewards: List<ExtCardRewards> = listOf()
    /**
     * Null until the first onCreateViewHolder runs, then the context of the most recent parent.
     */
    var context: Context? = null

    fun setRewards(rewards: List<ExtCardRewards>?) {
        // A null argument becomes an empty list, so getItemCount returns 0 instead of failing.
        this.rewards = rewards ?: emptyList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.daily_coins_bundle_gift_list_item, parent, false)
        return GiftViewHolder(view, this)
    }

    override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
        holder.bind(rewards[position], position)
    }

    override fun getItemCount(): Int = rewards.size
}
