/*
 * Feeds banner covers to a RecyclerView as an endless loop: the item count is Int.MAX_VALUE, and
 * each position maps onto the banner list by modulo. setBanners replaces the list and redraws
 * everything. Each bound row loads its banner's cover with Coil and tags its view with the banner
 * and its holder. A click on a row's container goes to the optional listener with the raw looped
 * position, which getBanner maps back to a banner, and is then reported to the Sensors Data click
 * tracker.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.tormelin.ereader.model.BookstoreChannelItemBanner
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import java.util.ArrayList

class BookstoreTypeS5Adapter : RecyclerView.Adapter<BookstoreTypeS5Adapter.BookstoreTypeS5ViewHolder>() {

    var listener: OnItemClickListener? = null
    private var banners: ArrayList<BookstoreChannelItemBanner> = arrayListOf()

    fun setBanners(list: ArrayList<BookstoreChannelItemBanner>?) {
        // A null list becomes empty, so bannerCount is zero and getBanner returns null for every
        // position.
        this.banners = list ?: arrayListOf()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookstoreTypeS5ViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.bookstore_item_type_s5_list_item, parent, false)
        return BookstoreTypeS5ViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: BookstoreTypeS5ViewHolder, position: Int) {
        // With no banner nothing is bound, so the holder keeps whatever it showed before.
        getBanner(position)?.let {
            holder.bind(it)
        }
    }

    val bannerCount: Int
        get() {
            return banners.size
        }

    // Positions wrap around the banner list; an empty list yields null.
    fun getBanner(position: Int): BookstoreChannelItemBanner? {
        return try {
            // With 3 banners, position 7 gives index 7 % 3 = 1. With none, the modulo by zero
            // throws ArithmeticException, which the catch turns into null.
            banners[position % bannerCount]
        } catch (e: Exception) {
            null
        }
    }

    // Effectively endless so the banners can be scrolled in a loop.
    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    interface OnItemClickListener {
        fun onItemClick(adapter: BookstoreTypeS5Adapter?, view: View?, position: Int)
    }

    inner class BookstoreTypeS5ViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val bookContainer: View = itemView.findViewById(R.id.bookContainer)
        val coverView: ImageView = itemView.findViewById(R.id.bookCoverView)

        init {
            bookContainer.setOnClickListener {
                // adapterPosition is the looped list position, not a banner index; pass it to
                // getBanner to get the banner.
                listener?.onItemClick(this@BookstoreTypeS5Adapter, it, adapterPosition)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        fun bind(banner: BookstoreChannelItemBanner) {
            // The tags let code that only holds the item view reach both the banner and this
            // holder.
            itemView.setTag(R.id.view_tag_bookstore_index_item, banner)
            itemView.setTag(R.id.view_tag_bookstore_item_type_S5_view_holder, this)

            coverView.load(banner.coverUrl) {
                error(R.drawable.default_book_cover_icon)
                placeholder(R.drawable.default_book_cover_icon)
                fallback(R.drawable.default_book_cover_icon)
            }
        }
    }
}
