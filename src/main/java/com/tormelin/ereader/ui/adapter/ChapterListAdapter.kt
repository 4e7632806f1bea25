/*
 * Shows a book's chapter list. Each row gets the chapter name and a price slot that reads
 * downloaded, free, purchased, blank or a lock image. Which one depends on the chapter, whether
 * its file exists and the purchase records passed to setPurchasedChapters. One row can be
 * highlighted, and the list can be flipped between ascending and descending order. The ascending
 * flag is kept, so later setChapters calls keep the flipped order. When built with nightTheme,
 * colours and icons follow the night mode read from ReadBookControl.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader3.en.R

internal class ChapterListAdapter(
    val nightTheme: Boolean = false
) : BaseQuickAdapter<Chapter, BaseViewHolder>(R.layout.chapter_list_item) {

    /**
     * tailOffset, currentPosition and readChapterPosition are set from outside and read only by
     * convert to decide which row is highlighted.
     */
    var tailOffset = 0
    var currentPosition = 0
    var readChapterPosition = 0

    private var ascending = true

    /**
     * Fetched on first use; every read of readBookControl in convert sits behind a nightTheme
     * check, so with nightTheme false it is never fetched.
     */
    val readBookControlLazy =
        lazy {
            ReadBookControl.getInstance()
        }

    val readBookControl
        get() = readBookControlLazy.value

    /**
     * Purchase records searched by chapter id in findPurchasedChapter; setPurchasedChapters
     * replaces them as a whole.
     */
    private val purchasedChapters = arrayListOf<LocalPurchasedChapterInfo>()

    fun isAscending() = ascending

    fun setPurchasedChapters(chapters: ArrayList<LocalPurchasedChapterInfo>) {
        // An empty list is ignored, so the earlier purchase records stay and no redraw happens.
        if (chapters.isEmpty())
            return
        purchasedChapters.clear()
        purchasedChapters.addAll(chapters)
        notifyDataSetChanged()
    }

    fun setChapters(chapters: ArrayList<Chapter>) {
        val newData = chapters.toMutableList()
        // In descending mode the new data is reversed before display, so a reload keeps the order
        // set by reverseChapters.
        if (!ascending) newData.reverse()
        setNewData(newData)
    }

    override fun convert(helper: BaseViewHolder, item: Chapter) {
        // Night colours apply only when the adapter was built with nightTheme and the reader is in
        // night mode; otherwise day resources are used.
        if (nightTheme && readBookControl.isNight) {
            val colorStateList =
                mContext.resources.getColorStateList(R.color.chapter_name_text_night_color)
            (helper.getView<TextView>(R.id.chapterNameView)).setTextColor(colorStateList)
            helper.setTextColor(
                R.id.chapterPriceView,
                mContext.resources.getColor(R.color.main_text_night_color)
            )
            helper.setImageResource(R.id.svipIconView, R.drawable.chapter_list_svip_night_icon)
        } else {
            val colorStateList =
                mContext.resources.getColorStateList(R.color.chapter_name_text_color)
            (helper.getView<TextView>(R.id.chapterNameView)).setTextColor(colorStateList)
            helper.setTextColor(
                R.id.chapterPriceView,
                mContext.resources.getColor(R.color.second_text_color)
            )
            helper.setImageResource(R.id.svipIconView, R.drawable.chapter_list_svip_icon)
        }

        helper.setText(R.id.chapterNameView, item.chapterName)
        // In descending order the position is counted from the end of the list
        val isLastChapter = (tailOffset == readChapterPosition) &&
                ((ascending && (helper.adapterPosition == currentPosition))
                        || (!ascending && (helper.adapterPosition == (data.size - currentPosition - 1)))
                )
        // The highlight needs tailOffset equal to readChapterPosition and the row to match
        // currentPosition, mirrored when descending. With 10 chapters and currentPosition 3,
        // ascending order highlights row 3 and descending order highlights row 10 - 3 - 1 = 6.
        helper.getView<TextView>(R.id.chapterNameView).isSelected = isLastChapter
        // Free chapters show downloaded or free with no background; chapters whose coin is "0"
        // show downloaded or no text.
        if (item.isFreeChapter) {
            helper.setBackgroundRes(R.id.chapterPriceView, 0)
            if (item.isFileExist)
                helper.setText(R.id.chapterPriceView, R.string.already_download)
            else
                helper.setText(R.id.chapterPriceView, R.string.chapter_free)
            helper.setGone(R.id.svipIconView, false)
        } else if (item.coin == "0") {
            if (item.isFileExist) {
                helper.setText(R.id.chapterPriceView, R.string.already_download)
                helper.setBackgroundRes(R.id.chapterPriceView, 0)
            } else {
                helper.setText(R.id.chapterPriceView, "")
                helper.setBackgroundRes(R.id.chapterPriceView, 0)
            }
        } else {
            // Paid chapters consult their purchase record. Normal purchases and still-valid
            // expiring ones read downloaded or purchased. An expired one shows an invalid-lock
            // image, and any other record type shows downloaded or no text.
            val purchasedChapter = findPurchasedChapter(item.id)
            if (purchasedChapter != null) {
                if (purchasedChapter.isNormalChapter()) {
                    if (item.isFileExist) {
                        helper.setText(R.id.chapterPriceView, R.string.already_download)
                        helper.setBackgroundRes(R.id.chapterPriceView, 0)
                    } else {
                        helper.setText(R.id.chapterPriceView, R.string.already_purchased)
                        helper.setBackgroundRes(R.id.chapterPriceView, 0)
                    }
                } else if (purchasedChapter.isCanBeExpiredChapter()) {
                    if (purchasedChapter.valid) {
                        if (item.isFileExist) {
                            helper.setText(R.id.chapterPriceView, R.string.already_download)
                            helper.setBackgroundRes(R.id.chapterPriceView, 0)
                        } else {
                            helper.setText(R.id.chapterPriceView, R.string.already_purchased)
                            helper.setBackgroundRes(R.id.chapterPriceView, 0)
                        }
                    } else {
                        helper.setText(R.id.chapterPriceView, "")
                        if (nightTheme && readBookControl.isNight) {
                            helper.setBackgroundRes(
                                R.id.chapterPriceView,
                                R.drawable.chapter_list_ad_chapter_invalid_lock_night
                            )
                        } else {
                            helper.setBackgroundRes(
                                R.id.chapterPriceView,
                                R.drawable.chapter_list_ad_chapter_invalid_lock
                            )
                        }
                    }
                } else if (item.isFileExist) {
                    helper.setText(R.id.chapterPriceView, R.string.already_download)
                    helper.setBackgroundRes(R.id.chapterPriceView, 0)
                } else {
                    helper.setText(R.id.chapterPriceView, "")
                    helper.setBackgroundRes(R.id.chapterPriceView, 0)
                }
            } else {
                // With no purchase record, a downloaded file still reads downloaded; otherwise the
                // slot has no text over a lock image.
                if (item.isFileExist) {
                    helper.setText(R.id.chapterPriceView, R.string.already_download)
                    helper.setBackgroundRes(R.id.chapterPriceView, 0)
                } else {
                    helper.setText(R.id.chapterPriceView, "")
                    if (nightTheme && readBookControl.isNight) {
                        helper.setBackgroundRes(R.id.chapterPriceView, R.drawable.chapter_lock_night)
                    } else {
                        helper.setBackgroundRes(R.id.chapterPriceView, R.drawable.chapter_lock)
                    }
                }
            }
        }

        // The svip icon shows only for paid chapters with lockType 1; in this setGone call, true
        // makes the view visible and false hides it.
        if (!item.isFreeChapter && item.lockType == 1) {
            if (nightTheme && readBookControl.isNight) {
                helper.setImageResource(R.id.svipIconView, R.drawable.chapter_list_svip_night_icon)
            } else {
                helper.setImageResource(R.id.svipIconView, R.drawable.chapter_list_svip_icon)
            }
            helper.setGone(R.id.svipIconView, true)
        } else {
            helper.setGone(R.id.svipIconView, false)
        }
    }

    /**
     * Linear scan that returns the first record whose chapterId matches, or null when none does.
     */
    fun findPurchasedChapter(id: String): LocalPurchasedChapterInfo? {
        purchasedChapters.forEach {
            if (id == it.chapterId)
                return it
        }
        return null
    }

    fun reverseChapters() {
        // Reverses the shown list in place and flips ascending, which setChapters and the
        // highlight mirroring both read; on an empty list nothing changes, not even the flag.
        if (data.isNotEmpty()) {
            data.reverse()
            notifyDataSetChanged()
            ascending = !ascending
        }
    }
}
