/*
 * Binds each Font row of a typeface picker: the name or a preview image, night or day colors, and
 * whether a download button, a progress indicator or a selected mark shows. The look follows
 * ReadBookControl.isNight, and the selected mark compares the font with ReadBookControl.fontPath,
 * so a row only reflects a change of theme or font once it is bound again. Taps on downloadView go
 * to the adapter's child click listener.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.model.Font
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader3.en.R

class TypefaceSelectListAdapter : BaseQuickAdapter<Font, BaseViewHolder>(R.layout.typeface_list_item) {

    companion object

    /**
     * Fetched once, on first bind; isNight and fontPath are still read on every call to convert.
     */
    private val readBookControl by lazy { ReadBookControl.getInstance() }
    /**
     * In this adapter library setGone(id, true) makes the view visible and setGone(id, false) sets
     * it GONE, so each branch below shows exactly one of the name text and the preview image.
     */
    override fun convert(holder: BaseViewHolder, font: Font) {

        holder.setText(R.id.typefaceNameView, font.fontName)
        holder.addOnClickListener(R.id.downloadView)
        if (readBookControl.isNight) {
            holder.setTextColor(
                R.id.typefaceNameView,
                mContext.resources.getColor(R.color.main_text_night_color)
            )
            holder.setImageResource(R.id.selectedView, R.drawable.typeface_selected_night)
            holder.setTextColor(
                R.id.downloadView,
                mContext.resources.getColor(R.color.second_text_night_color)
            )
            holder.setBackgroundRes(R.id.downloadView, R.drawable.typeface_download_night_btn)
            // Fonts with fontId -100 or -101 never load a preview image and always show their
            // name.
            if (font.fontId != -100 && font.fontId != -101) {
                // The night preview is preferred; with no night URL the day preview is used, and
                // with neither the plain name shows.
                if (!font.fontImageUrlNight.isNullOrEmpty()) {
                    holder.setGone(R.id.typefaceNameView, false)
                    holder.setGone(R.id.typefaceImageView, true)
                    val imageView = holder.getView<ImageView>(R.id.typefaceImageView)
                    val imageLoader = Coil.imageLoader(imageView.context)
                    val request = ImageRequest.Builder(imageView.context)
                        .data(font.fontImageUrlNight)
                        .target(imageView)
                        .build()
                    // The load runs asynchronously and fills imageView when it completes.
                    imageLoader.enqueue(request)
                } else if (!font.fontImageUrl.isNullOrEmpty()) {
                    holder.setGone(R.id.typefaceNameView, false)
                    holder.setGone(R.id.typefaceImageView, true)
                    val imageView = holder.getView<ImageView>(R.id.typefaceImageView)
                    val imageLoader = Coil.imageLoader(imageView.context)
                    val request = ImageRequest.Builder(imageView.context)
                        .data(font.fontImageUrl)
                        .target(imageView)
                        .build()
                    imageLoader.enqueue(request)
                } else {
                    holder.setGone(R.id.typefaceNameView, true)
                    holder.setGone(R.id.typefaceImageView, false)
                }
            } else {
                holder.setGone(R.id.typefaceNameView, true)
                holder.setGone(R.id.typefaceImageView, false)
            }

        } else {
            holder.setTextColor(
                R.id.typefaceNameView,
                mContext.resources.getColor(R.color.main_text_color)
            )
            holder.setImageResource(R.id.selectedView, R.drawable.typeface_selected)
            holder.setTextColor(R.id.downloadView, Color.parseColor("#666666"))
            holder.setBackgroundRes(R.id.downloadView, R.drawable.typeface_download_btn)
            // Day mode ignores fontImageUrlNight.
            if (font.fontId != -100 && font.fontId != -101) {
                if (!font.fontImageUrl.isNullOrEmpty()) {
                    holder.setGone(R.id.typefaceNameView, false)
                    holder.setGone(R.id.typefaceImageView, true)
                    val imageView = holder.getView<ImageView>(R.id.typefaceImageView)
                    val imageLoader = Coil.imageLoader(imageView.context)
                    val request = ImageRequest.Builder(imageView.context)
                        .data(font.fontImageUrl)
                        .target(imageView)
                        .build()
                    imageLoader.enqueue(request)
                } else {
                    holder.setGone(R.id.typefaceNameView, true)
                    holder.setGone(R.id.typefaceImageView, false)
                }
            } else {
                holder.setGone(R.id.typefaceNameView, true)
                holder.setGone(R.id.typefaceImageView, false)
            }
        }

        // While a download runs only the progress view shows, and the download button and selected
        // mark are both hidden; comparing with true makes a null isDownloading count as not
        // downloading.
        if (font.isDownloading == true) {
            holder.setGone(R.id.progressView, true)
            holder.setGone(R.id.downloadView, false)
            holder.setGone(R.id.selectedView, false)
        } else {
            holder.setGone(R.id.progressView, false)
            if (font.fontId != -100 && font.fontId != -101) {
                // A font whose file already exists hides the download button; a missing file shows
                // it.
                if (AppBizUtils.isFontFileExists(font.fontName)) {
                    holder.setGone(R.id.downloadView, false)
                } else {
                    holder.setGone(R.id.downloadView, true)
                }
            } else {
                // The -100 and -101 entries never show a download button.
                holder.setGone(R.id.downloadView, false)
            }

            if ((readBookControl.fontPath.isNullOrEmpty() && font.fontId == -100) || (font.fontId == -101 && readBookControl.fontPath.startsWith(
                    "assets://"
                ))
            ) {
                holder.setGone(R.id.selectedView, true)
            } else {
                // downloaded fonts live in the "fonts" folder of the user biz directory
                if (readBookControl.fontPath == CDConfigs.getBaseDirPath() + "/cdUserBiz" + "/fonts/" + font.fontName) {
                    // For fontName "Serif" the row is marked only when fontPath equals
                    // getBaseDirPath() + "/cdUserBiz/fonts/Serif" as a string.
                    holder.setGone(R.id.selectedView, true)
                } else {
                    holder.setGone(R.id.selectedView, false)
                }
            }
        }
    }
}
