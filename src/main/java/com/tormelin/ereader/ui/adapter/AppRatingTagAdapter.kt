/*
 * Shows rating tags in a RecyclerView, with an optional refresh button at position 0.
 * getItemCount, getItemViewType and positionOffset all read showRefreshItem, so an adapter
 * position maps to a tags index by subtracting one when the button is shown. Tapping a tag toggles
 * its selected state, records its id in selectedTagIds and reports it through tagClickListener,
 * while tapping the button calls onRefresh. Selection lives in the id set rather than in the
 * views, so bind restores it when holders are recycled.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.tormelin.ereader.model.AppRatingTag
import com.tormelin.ereader3.en.R

class AppRatingTagAdapter(
    val nightMode: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * onTagSelected fires after each toggle, whether the tag became selected or deselected, so a
     * listener reads selectedTagIds for the current state.
     */
    interface OnTagSelectedListener {
        fun onTagSelected(tag: AppRatingTag)
        fun onRefresh()
    }

    val tags = arrayListOf<AppRatingTag>()
    /**
     * setTags never clears this set, so an id stays selected across reloads and shows as selected
     * again if a tag with that id comes back.
     */
    val selectedTagIds : MutableSet<Long> = mutableSetOf()

    var tagClickListener : OnTagSelectedListener? = null
    var showRefreshItem = true

    /**
     * Added to an adapter position to get a tags index: with the button shown, position 3 maps to
     * tags[2].
     */
    val positionOffset get() = if (showRefreshItem) {
        -1 // 刷新按钮
    } else {
        0
    }

    /**
     * Replaces the whole list and redraws every row, since no per-item change is reported.
     */
    fun setTags(tags: List<AppRatingTag>) {
        this.tags.clear()
        this.tags.addAll(tags)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RefreshAdapterViewHolder) return

        if (holder !is TagAdapterViewHolder) return

        // getOrNull returns null for a position that falls outside tags, and the holder is then
        // left unbound.
        val tag = tags.getOrNull(position + positionOffset) ?: return

        holder.bind(tag)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.app_rating_refresh_list_item, parent, false)
            return RefreshAdapterViewHolder(view, this)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.app_rating_tag_list_item, parent, false)
        return TagAdapterViewHolder(view, this)
    }

    override fun getItemCount() : Int {
        // Example: three tags with the button shown give four items.
        return tags.size + if (showRefreshItem) {
            1 // 刷新按钮
        } else {
            0
        }
    }

    override fun getItemViewType(position: Int): Int {

        // Only position 0 can be the button. View type 0 picks the refresh layout in
        // onCreateViewHolder, and any other type picks the tag layout.
        if (position == 0 && showRefreshItem) {
            return 0 // 刷新按钮
        }

        return 1 // 标签按钮
    }

    inner class TagAdapterViewHolder(view: View, val adapter: AppRatingTagAdapter) : RecyclerView.ViewHolder(view) {

        val tagTextView = view.findViewById<TextView>(R.id.tagView)

        init {

            // nightMode is fixed when the adapter is built, so the theme is applied once per
            // holder here and never changed in bind.
            if (nightMode) {
                tagTextView.background = view.resources.getDrawable(R.drawable.app_rating_tag_bg_night)
                tagTextView.setTextColor(ContextCompat.getColorStateList(view.context, R.color.app_rating_tag_text_color_night))
            } else {
                tagTextView.background = view.resources.getDrawable(R.drawable.app_rating_tag_bg)
                tagTextView.setTextColor(ContextCompat.getColorStateList(view.context, R.color.app_rating_tag_text_color))
            }

            // The view's selected state is flipped first, then mirrored into selectedTagIds, so
            // the set and the visible state stay in step for the next bind.
            tagTextView.setOnClickListener {
                tagTextView.isSelected = !tagTextView.isSelected
                val tag = adapter.tags.getOrNull(position + positionOffset) ?: return@setOnClickListener

                if (tagTextView.isSelected) {
                    adapter.selectedTagIds.add(tag.id)
                } else {
                    adapter.selectedTagIds.remove(tag.id)
                }

                adapter.tagClickListener?.onTagSelected(tag)
            }
        }


        /**
         * Reads the selection from the shared id set rather than the holder, so a recycled view
         * does not keep the previous tag's state.
         */
        fun bind(tag: AppRatingTag) {
            tagTextView.text = tag.label
            tagTextView.isSelected = adapter.selectedTagIds.contains(tag.id)
        }
    }

    inner class RefreshAdapterViewHolder(view: View, val adapter: AppRatingTagAdapter) : RecyclerView.ViewHolder(view) {
        val refreshView = view.findViewById<ImageView>(R.id.refreshBtn)
        init {

            val context = view.context

            if (nightMode) {
                refreshView.setImageDrawable(context?.getDrawable(R.drawable.app_rating_tag_refresh_icon_night))
                refreshView.background = view.resources.getDrawable(R.drawable.app_rating_tag_bg_night)
            } else {
                refreshView.setImageDrawable(context?.getDrawable(R.drawable.app_rating_tag_refresh_icon))
                refreshView.background = view.resources.getDrawable(R.drawable.app_rating_tag_bg)
            }

            view.setOnClickListener {
                adapter.tagClickListener?.onRefresh()
            }
        }
    }
}
