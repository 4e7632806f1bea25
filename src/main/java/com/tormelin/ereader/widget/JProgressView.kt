/*
 * Draws a progress indicator as a ring with an arc, a rounded bar, or a square-cornered bar,
 * chosen by style, with optional text on top. The constructor reads XML attributes into fields and
 * builds the three paints from them. onMeasure turns the measured size and padding into the shared
 * geometry (backgroundRect, the circle centre and radius, cornerRadius), and onDraw reads that
 * geometry to paint the chosen shape. Progress setters and each animator frame write the progress
 * field and then invalidate. That works from the main thread or from any other thread.
 */
package com.tormelin.ereader.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Looper
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import com.tormelin.app.ereader.R
import kotlin.math.max
import kotlin.math.min

/**
 * Most setters return the view so calls can be chained.
 */
class JProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var centerY: Float = 0f
    private var centerX: Float = 0f
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundRect = RectF()
    private val progressRect = RectF()
    /**
     * Progress is a fraction of max: progress 25 with max 100 is a quarter of a turn or a quarter
     * of the bar width.
     */
    private var max: Int = 100
    private var backgroundStrokeWidth: Float = 10f
    private var backgroundColor: Int = Color.GRAY
    private var progressStrokeWidth: Float = 10f
    private var progressColor: Int = Color.GREEN
    /**
     * Uses resources during field initialisation, which works because the View superclass
     * constructor has already run.
     */
    private var textSize: Float = spToPx(20f)
    private var textColor: Int = Color.BLUE
    /**
     * Degrees in canvas terms, where 0 is the right-hand side and angles grow clockwise, so -90
     * starts the arc at the top.
     */
    private var startAngle: Float = -90f
    private var duration: Long = 2000
    /**
     * 0 gives a square-cornered bar, 1 a ring and 2 a rounded bar; any other value makes onDraw
     * paint nothing.
     */
    private var style: Int = 1
    private var contentHeight: Float = 0f
    private var contentWidth: Float = 0f
    private var cornerRadius: Float = 0f
    /**
     * A value below 1 means onMeasure derives the radius from the content size, and a derived
     * radius is kept on later passes.
     */
    private var circleRadius: Float = 0f //圆的半径
    private var progress: Float = 0f
    /**
     * 0 places the text at the left, 1 centres it and 2 places it at the right; the ring style
     * always centres it.
     */
    private var textAlign: Int = 1
    private var text: String = ""

    /**
     * Fills the inside of the ring under the background stroke, and is transparent unless an
     * attribute or setCircleColor sets it.
     */
    private val circlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private var autoStart: Boolean = false
    private var showText: Boolean = false
    private var animator: ValueAnimator? = null
    private var reverse: Boolean = false

    /**
     * Must stay below the field declarations: initialisers and init blocks run in order, so an
     * earlier block would have its values overwritten by the defaults.
     */
    init {
        readAttributes(attrs)
    }


    /**
     * Maps a start position code to a canvas angle: 0 is left, 1 top, 2 right, 3 bottom.
     */
    private fun styleToAngle(style: Int) = when(style) {
        0 -> 180f
        1 -> -90f
        2 -> 0f
        3 -> 90f
        else -> 0f
    }

    private fun spToPx(sp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp,
            resources.displayMetrics
        )
    }

    /**
     * Updates the paint only; the new size shows on the next draw, for example after refresh.
     */
    fun setTextSize(@Dimension textSize: Float): JProgressView {
        this.textSize = textSize
        setupTextPaint(textPaint, textColor)
        return this
    }

    fun setTextColor(@ColorInt textColor: Int): JProgressView {
        this.textColor = textColor
        setupTextPaint(textPaint, textColor)
        return this
    }

    /**
     * The ring paints switch between fill and stroke by style, so they are rebuilt here, and the
     * geometry of the new style is measured again.
     */
    fun setStyle(i: Int): JProgressView {
        style = i
        initPaints()
        requestLayout()
        return this
    }

    fun setProgressStrokeWidth(@Dimension progressStrokeWidth: Float): JProgressView {
        this.progressStrokeWidth = progressStrokeWidth
        setupRingPaint(progressPaint, progressColor,  progressStrokeWidth)
        return this
    }


    fun setBackgroundStrokeWidth(@Dimension backgroundStrokeWidth: Float): JProgressView {
        this.backgroundStrokeWidth = backgroundStrokeWidth
        setupRingPaint(backgroundPaint, backgroundColor, backgroundStrokeWidth)
        return this
    }

    fun setProgressBackgroundColor(@ColorInt backgroundColor: Int): JProgressView {
        this.backgroundColor = backgroundColor
        setupRingPaint(backgroundPaint, backgroundColor,  backgroundStrokeWidth)
        return this
    }

    fun setProgressColor(@ColorInt progressColor: Int): JProgressView {
        this.progressColor = progressColor
        setupRingPaint(progressPaint, progressColor, progressStrokeWidth)
        return this
    }

    /**
     * Stores the text before the redraw so the same frame shows the new progress and its label.
     */
    fun setProgressAndText(progress: Float, text:String): JProgressView {
        this.progress = progress
        this.text = text
        applyProgress(progress)
        return this
    }

    fun setProgress(progress: Float): JProgressView {
        this.progress = progress
        applyProgress(progress)
        return this
    }

    /**
     * invalidate may only be called on the main thread, so other threads go through
     * postInvalidate, which schedules the redraw there.
     */
    fun refresh():JProgressView {
        if (isMainThread()) {
            invalidate()
        } else {
            postInvalidate()
        }
        return this


    }
    /**
     * Every progress change, including each animator frame, ends here, so the field always holds
     * what is drawn.
     */
    private fun applyProgress(progress: Float) {
        this.progress = progress
        refresh()
    }


    private fun initPaints() {
        setupRingPaint(backgroundPaint, backgroundColor, backgroundStrokeWidth)
        setupRingPaint(progressPaint, progressColor, progressStrokeWidth)
        setupTextPaint(textPaint, textColor)
    }

    /**
     * The getters take positions in R.styleable.JProgressView, so each index must match that
     * array's order.
     */
    private fun readAttributes(attrs: AttributeSet?) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.JProgressView)
            try {
                progressColor = typedArray.getColor(3, progressColor)
                backgroundColor = typedArray.getColor(4, backgroundColor)
                backgroundStrokeWidth = typedArray.getDimension(5, backgroundStrokeWidth)
                progressStrokeWidth = typedArray.getDimension(6, progressStrokeWidth)
                textColor = typedArray.getColor(11, textColor)
                textSize = typedArray.getDimension(12, textSize)
                duration = typedArray.getInteger(0, duration.toInt()).toLong()
                // The start position defaults to code 1, so the arc starts at the top unless told
                // otherwise.
                startAngle = styleToAngle(typedArray.getInteger(2, 1))
                // Read as a raw integer, with fully transparent as the default, so no inner fill
                // is drawn unless it is set.
                circlePaint.color = typedArray.getInteger(1, Color.parseColor("#00000000") )
                style = typedArray.getInteger(14, style)
                // Whole-number progress only; setProgress takes fractions.
                progress =  typedArray.getInteger(15, 0).toFloat()
                max = typedArray.getInteger(16, max)
                textAlign = typedArray.getInteger(8, textAlign)
                showText = typedArray.getBoolean(13, showText)
                text = typedArray.getString(10) ?:text
                circleRadius = typedArray.getDimension(7, circleRadius)
                autoStart = typedArray.getBoolean(9, autoStart)
            } catch (e: Exception) {
                // attributes that failed to load keep their defaults
            } finally {
                typedArray.recycle()
            }
        }
        // Runs even without attributes, so the paints always start from the field values,
        // including the fill-or-stroke choice for the style.
        initPaints()
    }

    private fun setupTextPaint(paint: TextPaint, color: Int) {
        paint.color = color
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.textSize = this.textSize
    }

    /**
     * Both bar styles fill their rectangles. The ring strokes its outline with round caps, so the
     * arc ends are rounded.
     */
    private fun setupRingPaint(paint: Paint, color: Int, strokeWidth: Float) {
        paint.color = color
        paint.isAntiAlias = true
        if (style == 0 || style == 2) {
            paint.style = Paint.Style.FILL
        } else {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            paint.strokeCap = Paint.Cap.ROUND
        }
    }

    private fun setupAnimator() {
        // A running animator is ended first: it jumps to its end value, so the new run's target
        // is that progress and not a partly animated one.
        if (animator?.isRunning == true) {
            stop()
        }
        // Forward runs go from 0 up to the current progress and reverse runs from it down to 0, so
        // a reverse run leaves progress at 0 once it ends.
        animator = if (reverse) {
            ValueAnimator.ofFloat(progress, 0f)
        }else {
            ValueAnimator.ofFloat(0f, progress)
        }.apply {
            this.duration = this@JProgressView.duration
            this.startDelay = 0
            this.interpolator = LinearInterpolator()
            // Each frame overwrites progress with the animated value, so a later start uses
            // whatever value the last run ended on.
            this.addUpdateListener { updatedAnimator ->
                applyProgress(updatedAnimator.animatedValue as Float)
            }
        }
    }

    private fun drawRoundRectProgress(canvas: Canvas) {

        //绘制背景
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint)


        //绘制进度
        progressRect.apply { this.set(paddingLeft.toFloat(), paddingTop.toFloat() , paddingLeft + getProgressRectValue() , paddingTop + contentHeight) }

        // Uses the same corner radius as the background, so the filled part keeps the bar's
        // rounded ends.
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint)

        val fontMetrics = textPaint.getFontMetrics()

        val text = if (text.isEmpty()) {
            ""
        }else {
            text
        }

        // Font top is negative and bottom positive, so subtracting their average centres the glyph
        // box: top -20 and bottom 5 put the baseline 7.5 below the centre.
        val baseLine = backgroundRect.centerY() - fontMetrics.top / 2 - fontMetrics.bottom/2
        val measureText = textPaint.measureText(text, 0, text.length)

        // Left and right placements keep a 10 px gap, measured in the rectangle's own width
        // without adding left padding.
        val pl = when(textAlign) {
            0 -> {
                10f
            }
            1 -> {
                backgroundRect.centerX() - measureText/2
            }
            2 -> {
                backgroundRect.width() - measureText - 10
            }
            else -> backgroundRect.centerX() - measureText/2
        }

        if (showText) {
            canvas.drawText(text, pl , baseLine, textPaint)
        }
    }

    private fun drawRectProgress(canvas: Canvas) {

        //绘制背景
        canvas.drawRect(backgroundRect, backgroundPaint)


        //绘制进度
       progressRect.apply { this.set(paddingLeft.toFloat(), paddingTop.toFloat() , paddingLeft + getProgressRectValue() , paddingTop + contentHeight) }

        // A plain rectangle, so the corner radius computed in onMeasure plays no part in this
        // style.
        canvas.drawRect(progressRect, progressPaint)

        val fontMetrics = textPaint.getFontMetrics()

        val text = if (text.isEmpty()) {
            ""
        }else {
            text
        }

        val baseLine = backgroundRect.centerY() - fontMetrics.top / 2 - fontMetrics.bottom/2
        val measureText = textPaint.measureText(text, 0, text.length)

        val pl = when(textAlign) {
            0 -> {
                10f
            }
            1 -> {
                backgroundRect.centerX() - measureText/2
            }
            2 -> {
                backgroundRect.width() - measureText - 10
            }
            else -> backgroundRect.centerX() - measureText/2
        }

        if (showText) {
            canvas.drawText(text, pl , baseLine, textPaint)
        }
    }

    /**
     * The arc sweeps progress / max * 360 degrees from startAngle inside backgroundRect, the
     * circle's bounding square, so it lies on the background ring; 30 of 100 sweeps 108 degrees.
     */
    private fun drawCircleProgress(canvas: Canvas) {
        //绘制背景
        canvas.drawCircle(centerX, centerY, circleRadius, circlePaint)
        // Drawn after the inner fill so the ring stroke stays visible over it.
        canvas.drawCircle(centerX, centerY, circleRadius,  backgroundPaint)


        //绘制进度
        canvas.drawArc(backgroundRect, startAngle, progress / max * 360, false, progressPaint)

        val fontMetrics = textPaint.getFontMetrics()

        val text = if (text.isEmpty()) {
            ""
        }else {
            text
        }

        val baseLine = backgroundRect.centerY() - fontMetrics.top / 2 - fontMetrics.bottom/2
        val measureText = textPaint.measureText(text, 0, text.length)

        // Text is always centred horizontally here, whatever textAlign holds.
        val pl = backgroundRect.centerX() - measureText/2

        if (showText) {
            canvas.drawText(text, pl , baseLine, textPaint)
        }

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        when (style) {
            1 -> {
                //圆形进度条
                drawCircleProgress(canvas)
            }
            2 -> {
                //圆角进度条
                drawRoundRectProgress(canvas)
            }
            0 -> {
                //矩型进度条
                drawRectProgress(canvas)
            }

        }

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Only a view visible at inflation starts animating by itself; otherwise start must be
        // called.
        if (autoStart && this.visibility == View.VISIBLE) {
            start()
        }
    }

    fun start() {
        setupAnimator()
        animator?.start()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Content size excludes padding; the ring centre below is measured from the content origin
        // and does not add the left or top padding.
        contentWidth = measuredWidth.toFloat() - paddingLeft - paddingRight
        contentHeight = measuredHeight.toFloat() - paddingTop - paddingBottom
        val min = contentHeight
        when(style) {
            1 -> {
                //圆形进度条
                centerX = contentWidth/2
                centerY = contentHeight/2
                val maxR = min(centerX, centerY)
                // A wide area such as 300 by 200 keeps the centre at (150, 100) with room 100. A
                // tall one such as 200 by 300 moves the centre to (100, 100), so the ring sits at
                // the top.
                if (centerX != centerY) {
                    //当内容为椭圆时
                    centerY = maxR
                }
                // The stroke width is taken off so the stroke stays inside the area: room 100 with
                // 10 px strokes gives radius 90.
                if (circleRadius < 1f) {
                    circleRadius = maxR - max(backgroundStrokeWidth, progressStrokeWidth)
                }
                //以中心点为中心的矩形
                backgroundRect.set(centerX - circleRadius, centerY - circleRadius, centerX + circleRadius, centerY + circleRadius)
            }
            2 -> {
                // Half the content height, so the rounded bar has fully semicircular ends.
                cornerRadius = min / 2
                backgroundRect.apply {
                    this.set(paddingLeft.toFloat(), paddingTop.toFloat(), paddingLeft + contentWidth, paddingTop + contentHeight)
                }
            }
            0 -> {
                cornerRadius = min / 2
                backgroundRect.apply {
                    this.set(paddingLeft.toFloat(), paddingTop.toFloat(), paddingLeft + contentWidth, paddingTop + contentHeight)
                }
            }
        }
    }

    fun setTextBold(bold: Boolean) {
        if (bold) {
            textPaint.typeface = Typeface.DEFAULT_BOLD

        }else {
            textPaint.typeface = Typeface.DEFAULT

        }
    }

    fun stop() {
        animator?.end()
    }

    /**
     * Takes effect only on the next start, which builds a new animator.
     */
    fun setReverse(reverse: Boolean): JProgressView {
        this.reverse = reverse
        return this
    }

    /**
     * Does not redraw; the new scale appears on the next draw.
     */
    fun setMax(max: Int):JProgressView {
        this.max = max
        return this
    }

    fun setCircleColor(@ColorInt circleColor: Int):JProgressView {
        this.circlePaint.color = circleColor
        return this
    }

    fun setShowText(showText: Boolean):JProgressView {
        this.showText = showText
        return this

    }

    /**
     * Bar length in pixels: progress 30 of max 100 across 200 px of content gives 60.
     */
    fun getProgressRectValue() = (progress * contentWidth)/max

    /**
     * Compares threads directly, so it also works before any Handler exists on the current thread.
     */
    private fun isMainThread():Boolean = (Looper.getMainLooper().thread == Thread.currentThread())

    companion object


}
