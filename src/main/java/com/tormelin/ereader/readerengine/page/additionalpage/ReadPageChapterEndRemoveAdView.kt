/*
 * Shows an end-of-chapter hint line. Tapping it posts the remove-ad URL from the book info on the
 * "readPageChapterEndRemoveAdHandleNdAction" LiveEventBus channel. Construction inflates the
 * layout and applies the colour scheme. setData fills in the text and click handler, then restyles
 * the line. The no-argument initView reads the night flag each time it runs, so calling it again
 * switches the colours.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus

class ReadPageChapterEndRemoveAdView(context: Context) : AdditionalTxtLineView(context) {

    /**
     * Assigned by initView(context) during construction. The no-argument initView reads it, so
     * inflation must happen before any styling.
     */
    private lateinit var hintView: TextView

    private val mReadBookControl by lazy {
        ReadBookControl.getInstance()
    }

    /**
     * The click handler reads this field when the tap happens, so it always posts the URL from the
     * latest setData call.
     */
    private var removeAdUrl: String = ""

    init {
        initView(context)
    }

    fun setData(bookInfo: ReadPageBookInfo, chapterInfo: ReadPageChapterInfo) {
        // A null or blank book id returns early and keeps the previous text, URL and handler, with
        // no restyle.
        if (chapterInfo.bookId.isNullOrBlank()) {
            return
        }

        removeAdUrl = bookInfo.chapterEndRemoveAdInfo.removeAdUrl
        hintView.text = bookInfo.chapterEndRemoveAdInfo.removeAdRemark
        hintView.throttleClick({
            LiveEventBus.get<String>("readPageChapterEndRemoveAdHandleNdAction")
                .post(removeAdUrl)
        })

        // Restyles so the new content matches the current night mode.
        initView()
    }

    fun initView(context: Context) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.read_page_chapter_end_remove_ad_view, this)
        hintView = view.findViewById<TextView>(R.id.chapterEndRemoveAdHintView)

        initView()
    }

    // Applies the day or night colours and icons.
    override fun initView() {
        // Read from the shared ReadBookControl instance on every call rather than cached.
        val isNight = mReadBookControl.isNight
        if (isNight) {
            hintView.setTextColor(Color.parseColor("#895e2b"))
            hintView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.read_page_chapter_end_remove_ad_left_icon_night,
                0,
                R.drawable.read_page_chapter_end_remove_ad_right_icon_night,
                0
            )
        } else {
            hintView.setTextColor(Color.parseColor("#cb8d44"))
            hintView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.read_page_chapter_end_remove_ad_left_icon,
                0,
                R.drawable.read_page_chapter_end_remove_ad_right_icon,
                0
            )
        }
    }


    /**
     * Only the hint line is reported as clickable.
     */
    override fun getClickableView(): ArrayList<View> {
        return arrayListOf(hintView)
    }

    override fun onPress() {
        // DO NOTHING
    }

    override fun onRelease() {
        // DO NOTHING
    }

    override fun refresh() {
        // DO NOTHING
    }
}
