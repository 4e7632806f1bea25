/*
 * Serves as the LinearLayout base for book-detail sections. It holds one optional listener that
 * subclasses call to pass taps on more, the latest chapter or a chapter link on to the host
 * screen.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

abstract class BookDetailAreaBase(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    var mListener: BookDetailListener? = null

    fun setListener(listener: BookDetailListener?) {
        mListener = listener
    }

    interface BookDetailListener {
        fun onMoreClick()
        fun onLatestChapterClick(
            bookId: String,
            bookName: String,
            authorName: String,
            coverUrl: String,
            chapter: Int
        )

        fun onChapterReadClick(link: String)
    }
}
