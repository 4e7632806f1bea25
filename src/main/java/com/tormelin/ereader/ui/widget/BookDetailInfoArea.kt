/*
 * Fills the info section of a book detail page from a BookDetailInfo: score and stars, read and
 * word counts, a collapsible introduction, a horizontal tag list and the latest chapter row.
 * bind() must run before any click does anything, because every click handler reads the stored
 * detailInfo. The description's expanded state lives on the model rather than the view, so binding
 * the same object again restores it. Chapter and tag taps are forwarded through mListener from the
 * base class, and description and latest-chapter taps are also reported to analytics.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.model.BookDetailInfo
import com.tormelin.ereader.ui.adapter.BookDetailTagListAdapter
import com.tormelin.ereader.widget.StarRatingView
import com.tormelin.ereader3.en.R

class BookDetailInfoArea @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    BookDetailAreaBase(context, attrs), View.OnClickListener {

    private lateinit var scoreView: TextView
    private lateinit var starView: StarRatingView
    private lateinit var readingCountView: TextView
    private lateinit var readingCountHintView: TextView
    private lateinit var wordCountView: TextView
    private lateinit var wordCountHintView: TextView
    private lateinit var descView: TextView
    private lateinit var descExpandView: ImageView
    private val tagAdapter = BookDetailTagListAdapter()
    private val tagRecyclerView: RecyclerView
    private val latestChapterContainer: ViewGroup
    private val latestChapterView: TextView
    private val latestChapterUpdateView: TextView
    /**
     * Last bound book, read by onClick; null makes every click a no-op.
     */
    private var detailInfo: BookDetailInfo? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.book_detail_info_area, this)
        scoreView = findViewById(R.id.bookScoreView)
        starView = findViewById(R.id.bookStarView)
        readingCountView = findViewById(R.id.bookReadingCountView)
        readingCountHintView = findViewById(R.id.bookReadingCountHintView)
        wordCountView = findViewById(R.id.bookWordCountView)
        wordCountHintView = findViewById(R.id.bookWordCountHintView)
        descView = findViewById(R.id.bookDescView)
        descExpandView = findViewById(R.id.bookDescExpandView)
        // Each tag carries its own link, which is handed to the listener like any other chapter
        // link.
        tagAdapter.setOnItemClickListener { _, _, position ->
            val tag = tagAdapter.getItem(position) ?: return@setOnItemClickListener
            mListener?.onChapterReadClick(tag.link)
        }
        tagRecyclerView = findViewById(R.id.tagRecyclerView)
        tagRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        tagRecyclerView.adapter = tagAdapter
        latestChapterContainer = findViewById(R.id.bookLatestChapterContainer)
        latestChapterContainer.setOnClickListener(this)
        latestChapterView = findViewById(R.id.bookLatestChapterView)
        latestChapterView.setOnClickListener(this)
        latestChapterUpdateView = findViewById(R.id.bookLatestChapterUpdateView)
        latestChapterUpdateView.setOnClickListener(this)
    }

    fun bind(info: BookDetailInfo?) {
        detailInfo = info
        // A null info clears detailInfo so clicks stop working, but the views keep showing the
        // previous book.
        if (info == null) {
            return
        }

        scoreView.text = info.score
        // Unparseable scores fall back to zero stars, for example "4.5" gives 4.5f and "N/A" gives
        // 0f.
        starView.rating = info.score.toFloatOrNull() ?: 0f

        // Each count and its hint label are hidden or shown together, so a label never appears
        // without its value.
        if (info.readNum.isNullOrBlank()) {
            readingCountView.gone()
            readingCountHintView.gone()
        } else {
            readingCountView.visible()
            readingCountHintView.visible()
            readingCountView.text = info.readNum
        }

        if (info.wordCount.isNullOrBlank()) {
            wordCountView.gone()
            wordCountHintView.gone()
        } else {
            wordCountView.visible()
            wordCountHintView.visible()
            wordCountView.text = info.wordCount
        }

        if (info.introduce.isNullOrBlank()) {
            descView.gone()
        } else {
            descView.visible()
            // Clears any three-line cap left over from an earlier bind, so the pre-draw check
            // measures the full text.
            descView.maxLines = Int.MAX_VALUE
            val hint = context.getString(R.string.book_detail_introduction)
            val spannable = SpannableStringBuilder(hint + info.introduce)
            // Only the prefix from the introduction heading string is bolded: a heading of 12
            // characters bolds indices 0 to 12. EXCLUSIVE_INCLUSIVE would also bold text inserted
            // right at the end of that prefix.
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                hint.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            descView.text = spannable
            // Once laid out, collapse long descriptions to three lines unless already expanded
            descView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The listener removes itself on first use, so the collapse check runs once
                    // per bind and not on every frame.
                    descView.viewTreeObserver.removeOnPreDrawListener(this)
                    // A description of 5 lines collapses to 3 with the expand arrow shown unless
                    // the model says it is expanded, and taps then toggle it. A description of 2
                    // lines shows in full and gets no tap handler.
                    if (descView.lineCount > 3) {
                        if (info.descExpanded) {
                            descView.maxLines = Int.MAX_VALUE
                            descExpandView.gone()
                        } else {
                            descView.maxLines = 3
                            descExpandView.visible()
                        }
                        descView.setOnClickListener(this@BookDetailInfoArea)
                    } else {
                        descView.maxLines = Int.MAX_VALUE
                        descExpandView.gone()
                        descView.setOnClickListener(null)
                    }
                    // Returning false cancels this draw pass, so the next pass uses the new
                    // maxLines and no frame shows the uncollapsed text.
                    return false
                }
            })
        }

        if (info.tags.isNullOrEmpty()) {
            // Empty data is still pushed to the adapter so that tags from a previously bound book
            // are cleared.
            tagAdapter.setNewData(ArrayList())
            tagRecyclerView.gone()
        } else {
            tagRecyclerView.visible()
            tagAdapter.setNewData(info.tags)
        }

        // The latest-chapter row appears only when a chapter name exists. The update remark is set
        // without its own blank check.
        if (info.catalog.chapterName.isNullOrBlank()) {
            latestChapterContainer.gone()
        } else {
            latestChapterContainer.visible()
            latestChapterView.text = info.catalog.chapterName
            latestChapterUpdateView.text = info.catalog.updateRemark
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bookDescView -> {
                // Checks the state before flipping it: an expanded description collapses to 3
                // lines and shows the arrow, otherwise it opens fully. The new state is then saved
                // on the model so later binds keep it.
                detailInfo?.let {
                    val param = hashMapOf<String, Any>()
                    param["position"] = 60100010L
                    param["bookid"] = it.bookId
                    SensorsDataHelper.reportCDClick(param)
                    if (it.descExpanded) {
                        descView.maxLines = 3
                        descExpandView.visible()
                    } else {
                        descView.maxLines = Int.MAX_VALUE
                        descExpandView.gone()
                    }
                    it.descExpanded = !it.descExpanded
                }
            }

            // The chapter title and update text have their own click listeners, so this branch
            // only fires for taps elsewhere in the row. It opens by chapter index rather than by
            // link.
            R.id.bookLatestChapterContainer -> {
                detailInfo?.let {
                    val param = hashMapOf<String, Any>()
                    param["position"] = 60020000L
                    param["bookid"] = it.bookId
                    SensorsDataHelper.reportCDClick(param)
                    mListener?.onLatestChapterClick(
                        it.bookId,
                        it.name,
                        it.authorName,
                        it.coverUrl,
                        it.catalog.chapterIndex
                    )
                }
            }

            // The title and update labels both open the latest chapter by its link, and neither
            // sends an analytics event.
            R.id.bookLatestChapterView -> {
                detailInfo?.let {
                    mListener?.onChapterReadClick(it.catalog.link)
                }
            }

            R.id.bookLatestChapterUpdateView -> {
                detailInfo?.let {
                    mListener?.onChapterReadClick(it.catalog.link)
                }
            }
        }
    }

    companion object
}
