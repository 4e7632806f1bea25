package com.tormelin.ereader.readerengine.page

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.readerengine.page.additionalpage.AdditionalTxtLineView
import com.tormelin.ereader.readerengine.page.additionalpage.AdditionalViewContainer
import kotlin.math.abs

/**
 * The reader's page: lays a chapter's title and text out in pages that fit the view with
 * ReadBookControl's settings (text size, spacing, margins, colours), draws the current page and
 * places the chapter's inline views (AdditionalTxtLineView) after its last line through an
 * AdditionalViewContainer. A tap on the left or right third or a swipe turns the page; past the
 * first or last page the listener is asked for the previous or next chapter.
 */
class ReadPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface PageListener {
        /** Past the chapter's last page; true when another chapter opens. */
        fun onTurnNextChapter(): Boolean

        /** Before the chapter's first page; true when another chapter opens. */
        fun onTurnPreviousChapter(): Boolean

        fun onPageChanged(pageIndex: Int, pageCount: Int)

        fun onCenterClick()

        fun onLongPress(pageText: String)
    }

    /** One laid-out line: its text, the top of its line box and whether it is the title. */
    class TxtLine(val text: String, val top: Float, val isTitle: Boolean, val offset: Int)

    /** One page: its lines and the inline views placed on it. */
    class TxtPage {
        val lines = ArrayList<TxtLine>()
        val views = ArrayList<AdditionalTxtLineView>()
        var startOffset = 0

        val text: String get() = lines.joinToString("\n") { it.text }
    }

    private val control = ReadBookControl.getInstance()
    private val container = AdditionalViewContainer(context, null)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    var listener: PageListener? = null

    private var title = ""
    private var text = ""
    private var tailViews: List<AdditionalTxtLineView> = emptyList()

    var pages: List<TxtPage> = emptyList()
        private set
    var pageIndex = 0
        private set

    /** The page asked for before the view had a size (-1: the last page). */
    private var wantedPage = 0
    private var wantedOffset = -1

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val third = width / 3f
            when {
                e.x in third..(width - third) || !control.canClickToTurnPage -> listener?.onCenterClick()
                e.x > width - third || control.clickAlwaysToTurnNextPage -> nextPage()
                else -> previousPage()
            }
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (abs(velocityX) < abs(velocityY)) return false
            if (velocityX < 0) nextPage() else previousPage()
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            if (control.canSelectText) listener?.onLongPress(pages.getOrNull(pageIndex)?.text ?: "")
        }
    })

    init {
        setWillNotDraw(false)
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Shows a chapter: its title, its text (paragraphs split by line breaks) and the views that
     * follow its last line, opened at pageIndex (-1: the last page).
     */
    fun setChapter(title: String, text: String, tailViews: List<AdditionalTxtLineView>, pageIndex: Int) {
        this.tailViews.filter { it !in tailViews }.forEach { it.onRecycle() }
        this.title = title
        this.text = text
        this.tailViews = tailViews
        wantedPage = pageIndex
        wantedOffset = -1
        layoutPages()
    }

    /** Lays the chapter out again with the current settings, staying at the same text. */
    fun relayout() {
        wantedOffset = pages.getOrNull(pageIndex)?.startOffset ?: -1
        layoutPages()
    }

    /** Applies the current day or night style to the inline views and lays the pages out again. */
    fun refreshTheme() {
        tailViews.forEach { it.initView() }
        relayout()
    }

    fun nextPage(): Boolean {
        if (pageIndex < pages.size - 1) {
            showPage(pageIndex + 1)
            return true
        }
        return listener?.onTurnNextChapter() ?: false
    }

    fun previousPage(): Boolean {
        if (pageIndex > 0) {
            showPage(pageIndex - 1)
            return true
        }
        return listener?.onTurnPreviousChapter() ?: false
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw || h != oldh) {
            if (pages.isNotEmpty()) wantedOffset = pages.getOrNull(pageIndex)?.startOffset ?: -1
            post { layoutPages() }
        }
    }

    private fun dp(value: Int): Float = DisplayUtil.dp2px(context, value.toFloat())

    private fun layoutPages() {
        if (width <= 0 || height <= 0) return
        val textSize = DisplayUtil.sp2px(context, control.textSize.toFloat())
        textPaint.textSize = textSize
        textPaint.color = control.textColor
        textPaint.letterSpacing = control.textLetterSpacing
        textPaint.typeface = if (control.textBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        titlePaint.textSize = DisplayUtil.sp2px(context, control.titleTextSize.toFloat())
        titlePaint.color = control.titleColor
        titlePaint.typeface = Typeface.DEFAULT_BOLD
        val left = dp(control.bodyMarginLeft)
        val right = width - dp(control.bodyMarginRight)
        val top = dp(control.bodyMarginTop)
        val bottom = height - dp(control.bodyMarginBottom)
        val lineWidth = (right - left).coerceAtLeast(textSize)
        val lineHeight = textSize * (1f + control.lineSpacingMultiplier * 0.5f)
        val paragraphGap = textSize * control.paragraphSpacingMultiplier * 0.2f

        val result = ArrayList<TxtPage>()
        var page = TxtPage()
        var y = top
        fun place(height: Float, offset: Int) {
            if (y + height > bottom && (page.lines.isNotEmpty() || page.views.isNotEmpty())) {
                result.add(page)
                page = TxtPage().also { it.startOffset = offset }
                y = top
            }
        }
        for (line in breakLines(title, titlePaint, lineWidth)) {
            place(titlePaint.textSize * 1.3f, 0)
            page.lines.add(TxtLine(line, y, true, 0))
            y += titlePaint.textSize * 1.3f
        }
        y += lineHeight - textSize
        val indent = if (control.indent > 0) "\u3000".repeat(control.indent) else ""
        var offset = 0
        for (paragraph in text.split("\n")) {
            val start = offset
            offset += paragraph.length + 1
            val trimmed = paragraph.trim()
            if (trimmed.isEmpty()) continue
            var lineOffset = start
            for (line in breakLines(indent + trimmed, textPaint, lineWidth)) {
                place(lineHeight, lineOffset)
                page.lines.add(TxtLine(line, y, false, lineOffset))
                lineOffset += line.length
                y += lineHeight
            }
            y += paragraphGap
        }
        for (view in tailViews) {
            view.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            place(view.measuredHeight.toFloat(), text.length)
            view.updateOffset(0f, y)
            page.views.add(view)
            y += view.measuredHeight
        }
        if (page.lines.isNotEmpty() || page.views.isNotEmpty() || result.isEmpty()) result.add(page)
        pages = result

        val target = when {
            wantedOffset >= 0 -> result.indexOfLast { it.startOffset <= wantedOffset }.coerceAtLeast(0)
            wantedPage < 0 -> result.size - 1
            else -> wantedPage.coerceIn(0, result.size - 1)
        }
        wantedOffset = -1
        showPage(target)
    }

    /** Greedy line breaking at spaces (anywhere in a word longer than the line). */
    private fun breakLines(paragraph: String, paint: Paint, lineWidth: Float): List<String> {
        val lines = ArrayList<String>()
        var rest = paragraph
        while (rest.isNotEmpty()) {
            var low = 1
            var high = rest.length
            while (low < high) {
                val mid = (low + high + 1) / 2
                if (paint.measureText(rest, 0, mid) <= lineWidth) low = mid else high = mid - 1
            }
            var count = low
            if (count < rest.length) {
                val space = rest.lastIndexOf(' ', count)
                if (space > 0) count = space + 1
            }
            lines.add(rest.substring(0, count).trimEnd())
            rest = rest.substring(count)
        }
        return lines
    }

    private fun showPage(index: Int) {
        pageIndex = index
        val page = pages.getOrNull(index) ?: return
        container.updateViews(ArrayList(page.views))
        container.updateChildPositions()
        invalidate()
        listener?.onPageChanged(pageIndex, pages.size)
    }

    override fun onDraw(canvas: Canvas) {
        val background = control.createBackgroundDrawable()
        background.setBounds(0, 0, width, height)
        background.draw(canvas)
        val page = pages.getOrNull(pageIndex) ?: return
        val left = dp(control.bodyMarginLeft)
        for (line in page.lines) {
            val paint = if (line.isTitle) titlePaint else textPaint
            canvas.drawText(line.text, left, line.top + paint.textSize, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
    }
}
