/*
 * A RecyclerView adapter for page color styles, each shown as a circular icon filled with either a
 * solid color or a thumbnail, both loaded through Coil. setStyles replaces the whole list and
 * redraws every row. Rows get their data through getStyle, so a position out of range binds
 * nothing. The highlighted row is chosen at bind time by comparing each style's fullId with the
 * current style in ReadBookControl, unless its textConvert is 1. Row clicks go to an optional
 * ItemClickListener with the holder's current adapter position.
 */
package com.tormelin.ereader.readerengine.popupwindow

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageColorStyle
import com.tormelin.ereader3.en.R
import de.hdodenhof.circleimageview.CircleImageView

class ReadSettingsBackgroundListAdapter :
    RecyclerView.Adapter<ReadSettingsBackgroundListAdapter.BackgroundListViewHolder>() {

    @SuppressLint("NotifyDataSetChanged")
    fun setStyles(styles: ArrayList<ReadPageColorStyle>?) {
        // A null argument becomes an empty list, so getItemCount returns 0 instead of failing.
        this.styles = styles ?: ArrayList()
        notifyDataSetChanged()
    }

    private var selectedPosition = -1

    private var styles: ArrayList<ReadPageColorStyle> = ArrayList()

    private var itemClickListener: ItemClickListener? = null

    fun setItemClickListener(listener: ItemClickListener?) {
        itemClickListener = listener
    }

    interface ItemClickListener {
        fun onItemClick(adapter: ReadSettingsBackgroundListAdapter, itemView: View, position: Int)
    }

    inner class BackgroundListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val iconView: CircleImageView =
            itemView.findViewById(R.id.iconView)


        init {
            // adapterPosition is read at click time, so it follows moves made after binding. It
            // can be RecyclerView.NO_POSITION (-1) if the row has been removed.
            itemView.setOnClickListener {
                itemClickListener?.onItemClick(
                    this@ReadSettingsBackgroundListAdapter,
                    itemView,
                    adapterPosition
                )
            }
        }


        fun bind(style: ReadPageColorStyle) {

            // 使用 Coil 加载缩略图
            iconView.setImageDrawable(null)
            // The icon is cleared first so a reused row does not show its old image. A solid color
            // is wrapped in a ColorDrawable so it takes the same Coil request path as a thumbnail
            // URL.
            if (style.bgIsColor()) {
                val view: ImageView = iconView
                val drawable = ColorDrawable(style.bgColor)
                Coil.imageLoader(view.context).enqueue(
                    ImageRequest.Builder(view.context).data(drawable).target(view).build()
                )
            } else {
                val view: ImageView = iconView
                val thumbnailImgUrl = style.thumbnailImgUrl
                Coil.imageLoader(view.context).enqueue(
                    ImageRequest.Builder(view.context).data(thumbnailImgUrl).target(view).build()
                )
            }


            //处理选中的样式
            val readBookControl = ReadBookControl.getInstance()
            // When textConvert is 1, every row has a transparent border. Otherwise only the row
            // whose fullId matches the current style gets the primary-color border. Other rows are
            // set back to transparent because holders are reused.
            if (readBookControl.textConvert == 1) {
                iconView.borderColor =
                    itemView.context.resources.getColor(R.color.transparent)
            } else if (readBookControl.currentColorStyle.fullId == style.fullId) {
                iconView.borderColor = itemView.context.resources.getColor(R.color.main_primary_color)
            } else {
                iconView.borderColor = itemView.context.resources.getColor(R.color.transparent)
            }
        }
    }


    /**
     * getOrNull returns null for negative or too-large positions instead of throwing.
     */
    fun getStyle(position: Int): ReadPageColorStyle? {
        return styles.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return styles.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BackgroundListViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.pop_read_settings_choose_bg_list_item, parent, false
        )
        return BackgroundListViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: BackgroundListViewHolder,
        position: Int,
    ) {
        getStyle(position)?.let {
            holder.bind(it)
        }

    }
}
