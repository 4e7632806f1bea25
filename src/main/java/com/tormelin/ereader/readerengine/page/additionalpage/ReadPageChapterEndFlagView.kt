/*
 * Draws the chapter-end flag line in the reader page, picking the day or night drawable from
 * ReadBookControl's night flag. The constructor inflates the layout and applies the image.
 * bindData reapplies it so that a mode change since creation takes effect.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader3.en.R

class ReadPageChapterEndFlagView(context: Context) : AdditionalTxtLineView(context) {
    private lateinit var lineView: ImageView
    private val mReadBookControl by lazy { ReadBookControl.getInstance() }

    init {
        inflateLayout(context)
    }

    override fun refresh() {}

    override fun onPress() {}

    override fun onRelease() {}

    override fun getClickableView(): ArrayList<View> {
        // Returns an empty list, so this view exposes no tap targets.
        return arrayListOf()
    }

    fun inflateLayout(context: Context) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.read_page_chapter_end_flag_view, this)
        lineView = view.findViewById<ImageView>(R.id.lineView)
        initView()
    }

    override fun initView() {
        val isNight = mReadBookControl.isNight
        if (isNight) {
            lineView.setImageResource(R.drawable.read_page_chapter_end_flag_icon_night)
        } else {
            lineView.setImageResource(R.drawable.read_page_chapter_end_flag_icon)
        }
    }

    /**
     * All three parameters are unused; the call only refreshes the image for the current mode.
     */
    fun bindData(
        context: Context,
        info: ReadPageBookInfo?,
        chapterInfo: ReadPageChapterInfo?
    ) {
        initView()
    }
}
