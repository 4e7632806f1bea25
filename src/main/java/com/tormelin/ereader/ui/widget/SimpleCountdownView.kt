/*
 * Shows a countdown as four cells (days, hours, minutes, seconds), each a digit text above a unit
 * hint, with divider texts between them; initAttributes builds all of them once from XML
 * attributes and the field defaults. startCountdown drives a ViewCountdownTimer whose ticks split
 * a four-part string from DateTimeUtil across the cells, and setCountdownText does the same split
 * once with no timer. Both paths hide the day cell while its part reads "00", show it again when
 * it turns nonzero, and resize it with adjustTextWidth when its digit count changes. The listener
 * hears about a finished or too-short countdown; stopCountdown and, with autoRelease, window
 * detachment drop it and cancel the timer.
 */
package com.tormelin.ereader.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.util.DateTimeUtil
import com.tormelin.ereader.util.ViewCountdownTimer
import kotlin.math.max

class SimpleCountdownView : LinearLayout {

    /**
     * Single-method callback. It fires when the timer finishes and also straight away when
     * startCountdown is given a value of 1 or less.
     */
    fun interface OnCountdownListener {
        fun onFinish()
    }

    /**
     * Set by setOnCountdownListener. stopCountdown and the auto-release path in
     * onDetachedFromWindow reset it to null, and startCountdown never restores it, so a caller
     * restarting after a stop must register the listener again.
     */
    private var listener: OnCountdownListener? = null
    /**
     * Holds only the most recent timer. startCountdown cancels the previous one before it creates
     * a replacement, so two timers never write into the cells at once.
     */
    private var timer: ViewCountdownTimer<SimpleCountdownView>? = null
    /**
     * Read from the simpleCountdownShowDay attribute before the hint views are created. It decides
     * whether every unit hint is visible, not only the day hint.
     */
    private var showDay = false

    /**
     * Unit hint views sit under each digit text. Only the setContentHint* setters reach them after
     * construction.
     */
    private var secondHint: TextView? = null
    private var minuteHint: TextView? = null
    private var hourHint: TextView? = null
    private var dayHint: TextView? = null
    /**
     * Vertical containers, each stacking one digit text over its hint. These, not the texts, are
     * the direct children of this horizontal layout.
     */
    private var secondGroup: LinearLayout? = null
    private var minuteGroup: LinearLayout? = null
    private var hourGroup: LinearLayout? = null
    private var dayGroup: LinearLayout? = null
    /**
     * Divider views. hourDivider follows the hour group and minuteDivider follows the minute
     * group; the second group has no divider after it.
     */
    private var minuteDivider: TextView? = null
    private var hourDivider: TextView? = null
    private var dayDivider: TextView? = null

    /**
     * Digit texts. Each one starts as "00", and that starting value is the first oldText the day
     * cell's width check compares against.
     */
    private var secondText: TextView? = null
    private var minuteText: TextView? = null
    private var hourText: TextView? = null
    private var dayText: TextView? = null

    /**
     * When true, getContentLayoutParams gives each digit text the width timeWidth instead of
     * wrap-content.
     */
    private var fixedContentSize = false
    /**
     * Zero passed to setBackgroundResource removes the background, so digit cells have none unless
     * the attribute sets a drawable.
     */
    private var timeBackgroundRes = 0

    /**
     * Nothing in this class reads or writes this map.
     */
    private val views = mutableMapOf<Int, View>()

    private var timeTextColor = Color.BLACK
    /**
     * Sizes in these field initializers are converted to pixels here. They run after the
     * LinearLayout super constructor, so resources and displayMetrics are already available.
     */
    private var timeTextSize = spToPx(10f)
    /**
     * WRAP_CONTENT (a negative constant) doubles as the "no fixed size" marker. adjustTextWidth
     * tests timeWidth < 0 to detect it.
     */
    private var timeWidth = LayoutParams.WRAP_CONTENT
    private var timeHeight = LayoutParams.WRAP_CONTENT
    private var timePadding = dpToPx(0.5f)

    private var hintTextColor = Color.BLACK
    private var hintTextSize = spToPx(6f)
    private var hintPaddingTop = dpToPx(2f)

    private var dayUnit = "D"
    private var hourUnit = "H"
    private var minuteUnit = "M"
    private var secondUnit = "S"


    private var dividerTextColor = Color.BLACK
    private var dividerTextSize = spToPx(10f)

    private var dividerText = ":"

    /**
     * Filled during initAttributes from the attribute, or from dividerText when the attribute is
     * absent, so the day divider defaults to ":".
     */
    private var dayDividerText = ""
    private var dayDividerTextColor = Color.BLACK
    private var dayDividerTextSize = spToPx(10f)


    private var dividerPadding = dpToPx(2f)
    private var dayDividerPadding = dpToPx(2f)

    /**
     * Used only for measuring day texts in adjustTextWidth. Its size is set to timeTextSize in
     * initAttributes and updated by setContentTextSize, so measurements follow the digit text
     * size.
     */
    private var textPaint = TextPaint()

    /**
     * There is no Context-only constructor. Code that creates the view must pass attrs, which may
     * be null, and then every default applies.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttributes(attrs)
    }

    private fun getContentHintLayoutParams(): LayoutParams {
        return LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * Each unit gets its own vertical, horizontally centred group, so a hint stays centred under
     * digits whose width changes.
     */
    private fun getContentGroupView(): LinearLayout {
        val result = LinearLayout(context)
        result.orientation = VERTICAL
        result.gravity = Gravity.CENTER_HORIZONTAL
        return result
    }

    /**
     * Height is timeHeight in both branches; only the width depends on fixedContentSize.
     */
    private fun getContentLayoutParams(): LayoutParams {
        return if (fixedContentSize) {
            LayoutParams(timeWidth, timeHeight)
        } else {
            LayoutParams(LayoutParams.WRAP_CONTENT, timeHeight)
        }
    }

    /**
     * Read in onDetachedFromWindow. When false, detaching leaves the listener and timer untouched.
     */
    private var autoRelease = true


    /**
     * The day cell's width is the base timeWidth (the old text's width when timeWidth is
     * wrap-content) plus however much wider the new text measures
     * than the old, plus padding on both sides. For example, timeWidth 20, "100" measuring 18 px
     * against "00" at 12 px, and timePadding 1.5 gives 20 + 6 + 3 = 29. When the new text is
     * narrower, the difference is negative and max keeps the base width.
     */
    fun adjustTextWidth(newText: String, oldText: String) {
        // These are called only when the day text's character count changes, for example from "00"
        // to "100", which keeps measuring off the per-tick path.
        val newTextWidth = textPaint.measureText(newText)
        val oldTextWidth = textPaint.measureText(oldText)
        val oldParams = dayText?.layoutParams
        var minWidth = if (timeWidth < 0) oldTextWidth.toInt() else timeWidth
        minWidth = max(minWidth, (newTextWidth - oldTextWidth).toInt() + minWidth)
        oldParams?.width = minWidth + (2 * timePadding).toInt()
        dayText?.layoutParams = oldParams
    }

    /**
     * Public, but the constructor already calls it. A second call appends another full set of
     * cells and dividers, because addView only adds.
     */
    fun initAttributes(attrs: AttributeSet?) {
        //设置倒计时文本控件默认值
        if (attrs != null) {
            // With null attrs this whole block is skipped, and the views are built from the field
            // initializer defaults.
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.SimpleCountdownView)

            // Any exception while reading stops the reading there. Fields not yet read keep their
            // defaults, and the views are still built.
            try {
                // 获取自定义属性及其默认值

                timeTextColor = typedArray.getColor(
                    R.styleable.SimpleCountdownView_simpleCountdownTimeTextColor,
                    timeTextColor
                )
                timeTextSize = typedArray.getDimension(
                    R.styleable.SimpleCountdownView_simpleCountdownTimeTextSize,
                    timeTextSize
                )
                timeBackgroundRes = typedArray.getResourceId(
                    R.styleable.SimpleCountdownView_simpleCountdownTimeBgRes,
                    timeBackgroundRes
                )
                timeWidth = typedArray.getDimensionPixelSize(
                    R.styleable.SimpleCountdownView_simpleCountdownTimeWidth,
                    timeWidth
                )
                timeHeight = typedArray.getDimensionPixelSize(
                    R.styleable.SimpleCountdownView_simpleCountdownTimeHeight,
                    timeHeight
                )

                fixedContentSize = typedArray.getBoolean(
                    R.styleable.SimpleCountdownView_simpleCountdownTimeFixedSize,
                    fixedContentSize
                )

                dividerTextColor = typedArray.getColor(
                    R.styleable.SimpleCountdownView_simpleCountdownDividerColor,
                    dividerTextColor
                )

                // The default comes from dividerTextColor read just above, so the day divider
                // inherits the general divider colour unless set. Reordering these reads would
                // break that fallback.
                dayDividerTextColor = typedArray.getColor(
                    R.styleable.SimpleCountdownView_simpleCountdownDayDividerColor,
                    dividerTextColor
                )

                dividerTextSize = typedArray.getDimension(
                    R.styleable.SimpleCountdownView_simpleCountdownDividerTextSize,
                    dividerTextSize
                )

                // dividerText is not an attribute, so the fallback is always its initial value.
                dayDividerText = typedArray.getString(R.styleable.SimpleCountdownView_simpleCountdownDayDividerText)
                    ?: dividerText

                // As with the colour, this falls back to dividerTextSize, which must be read
                // before it.
                dayDividerTextSize = typedArray.getDimension(
                    R.styleable.SimpleCountdownView_simpleCountdownDayDividerTextSize,
                    dividerTextSize
                )

                timePadding = typedArray.getDimension(
                    R.styleable.SimpleCountdownView_simpleCountdownTimeHorizontalPadding,
                    timePadding
                )
                dividerPadding = typedArray.getDimension(
                    R.styleable.SimpleCountdownView_simpleCountdownDividerHorizontalPadding,
                    dividerPadding
                )

                dayDividerPadding = typedArray.getDimension(
                    R.styleable.SimpleCountdownView_simpleCountdownDayDividerHorizontalPadding,
                    dayDividerPadding
                )

                //设置自动释放定时器
                autoRelease = typedArray.getBoolean(
                    R.styleable.SimpleCountdownView_simpleCountdownAutoRelease,
                    autoRelease
                )

                //尺寸单位设置
                hintPaddingTop =
                    typedArray.getDimension(
                        R.styleable.SimpleCountdownView_simpleCountdownHintTopPadding, hintPaddingTop
                    )

                hintTextColor =
                    typedArray.getColor(
                        R.styleable.SimpleCountdownView_simpleCountdownHintTextColor, hintTextColor
                    )

                hintTextSize = typedArray.getDimension(
                    R.styleable.SimpleCountdownView_simpleCountdownHintTextSize, hintTextSize
                )

                dayUnit = typedArray.getString(R.styleable.SimpleCountdownView_simpleCountdownDayHint) ?: dayUnit
                hourUnit = typedArray.getString(R.styleable.SimpleCountdownView_simpleCountdownHourHint) ?: hourUnit
                minuteUnit = typedArray.getString(R.styleable.SimpleCountdownView_simpleCountdownMinuteHint) ?: minuteUnit
                secondUnit = typedArray.getString(R.styleable.SimpleCountdownView_simpleCountdownSecondHint) ?: secondUnit

                // Must be read before createHintView runs below, since each hint's visibility is
                // fixed at creation from this flag.
                showDay = typedArray.getBoolean(R.styleable.SimpleCountdownView_simpleCountdownShowDay, showDay)
            } catch (_: Exception) {
            } finally {
                // 返回TypedArray以供回收
                typedArray.recycle()
            }
        }
        //创建Group视图
        dayGroup = getContentGroupView()


        //创建Text视图
        dayText = createTimeView()
        // createHintView puts a placeholder "D" in every hint; the next line overwrites it with
        // the unit text.
        dayHint = createHintView()
        dayHint?.text = dayUnit
        dayGroup?.addView(dayText, getContentLayoutParams())
        dayGroup?.addView(dayHint, getContentHintLayoutParams())

        //创建Group视图
        hourGroup = getContentGroupView()

        //创建Text视图
        hourText = createTimeView()
        hourHint = createHintView()
        hourHint?.text = hourUnit
        hourGroup?.addView(hourText, getContentLayoutParams())
        hourGroup?.addView(hourHint, getContentHintLayoutParams())

        //创建Group视图
        minuteGroup = getContentGroupView()

        //创建Text视图
        minuteText = createTimeView()
        minuteHint = createHintView()
        minuteHint?.text = minuteUnit
        minuteGroup?.addView(minuteText, getContentLayoutParams())
        minuteGroup?.addView(minuteHint, getContentHintLayoutParams())

        //创建Group视图
        secondGroup = getContentGroupView()

        //创建Text视图
        secondText = createTimeView()
        secondHint = createHintView()
        secondHint?.text = secondUnit
        secondGroup?.addView(secondText, getContentLayoutParams())
        secondGroup?.addView(secondHint, getContentHintLayoutParams())

        // Only the day divider uses the separate day text, colour, size and padding; the hour and
        // minute dividers share the general values.
        dayDivider = createDividerView(
            dayDividerText, dayDividerTextColor, dayDividerTextSize, dayDividerPadding.toInt()
        )

        hourDivider = createDividerView(
            dividerText, dividerTextColor, dividerTextSize, dividerPadding.toInt()
        )

        minuteDivider = createDividerView(
            dividerText, dividerTextColor, dividerTextSize, dividerPadding.toInt()
        )

        // Keeps the measuring paint in step with the digit text size for adjustTextWidth.
        textPaint.textSize = timeTextSize

        orientation = HORIZONTAL
        // Top gravity aligns the digit rows across groups, and the dividers, sized to timeHeight,
        // line up with the digits rather than the hints.
        gravity = Gravity.TOP

        val dividerParam = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )

        val contentParam = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )

        // Child order gives the run day, divider, hour, divider, minute, divider, second.
        addView(dayGroup, contentParam)
        addView(dayDivider, dividerParam)

        addView(hourGroup, contentParam)
        addView(hourDivider, dividerParam)

        addView(minuteGroup, contentParam)
        addView(minuteDivider, dividerParam)

        addView(secondGroup, contentParam)
    }

    fun createDividerView(
        text: String, textColor: Int, textSize: Float, dividerPadding: Int
    ): TextView {
        val result = TextView(context)
        result.text = text
        // A height equal to timeHeight with centre gravity keeps the divider glyph vertically
        // level with the digit cells.
        result.height = timeHeight
        result.setTextColor(textColor)
        result.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        result.includeFontPadding = false
        // Padding goes only on left and right, so dividerPadding controls the gap between cells
        // without moving the glyph vertically.
        result.setPadding(dividerPadding, 0, dividerPadding, 0)
        result.gravity = Gravity.CENTER
        return result
    }


    fun createTimeView(): TextView {
        val result = TextView(context)
        result.height = timeHeight
        result.setTextColor(timeTextColor)
        result.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize)
        result.setBackgroundResource(timeBackgroundRes)
        result.gravity = Gravity.CENTER
        result.setLines(1)
        result.includeFontPadding = false
        // minWidth counts padding on both sides. For example, timeWidth 20 with timePadding 1.5
        // gives 20 + 3 = 23.
        result.minWidth = timeWidth + (2 * timePadding).toInt()
        // Fractional padding is truncated by toInt here, while minWidth above doubles it before
        // truncating, so 1.5 pads 1 px per side but adds 3 to minWidth.
        result.setPadding(timePadding.toInt(), 0, timePadding.toInt(), 0)
        result.text = "00"
        return result
    }



    fun createHintView(): TextView {
        val result = TextView(context)
        result.setTextColor(hintTextColor)
        result.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize)
        result.setLines(1)
        result.setPadding(0, hintPaddingTop.toInt(), 0, 0)
        // Hint visibility is decided only here and again when the day cell reappears, so changing
        // showDay later does not affect hints that already exist.
        result.visibility = if (showDay) VISIBLE else GONE
        result.text = "D"
        result.gravity = Gravity.CENTER
        return result
    }

    fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics
        )
    }

    fun spToPx(sp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)
    }


    @SuppressLint("SetTextI18n")
    fun startCountdown(totalMillis: Long) {
        // Cancels any running timer first so a restart replaces the countdown rather than running
        // two.
        timer?.cancel()
        // Short input zeroes the digits and notifies the listener at once, synchronously, with no
        // timer. Unlike setCountdownText, it does not touch the day cell's visibility.
        if (totalMillis <= 1L) {
            dayText?.text = "00"
            hourText?.text = "00"
            minuteText?.text = "00"
            secondText?.text = "00"
            listener?.onFinish()
            return
        }
        timer = object : ViewCountdownTimer<SimpleCountdownView>(this
            , totalMillis * 1000
                , 1000L)  {
            override fun onTick(
                host: SimpleCountdownView,
                millisUntilFinished: Long
            ) {
                // A failure while parsing or updating views is swallowed, so a bad tick leaves the
                // previous digits showing instead of crashing the timer.
                runCatching {
                    val result = DateTimeUtil.getCountdownTimeByMillisWithFour(
                        millisUntilFinished,
                        ":"
                    ).split(":")
                    //滴答
                    if (result.size == 4) {
                        val oldText = dayText?.text.toString()
                        // Width is recalculated only when the number of day digits changes. For
                        // example, "00" to "100" is a change from 2 to 3 characters.
                        if (oldText.length != result[0].length) {
                            //位数发生变化，调整天数控件宽度
                            adjustTextWidth(result[0], oldText)
                        }
                        // The day cell, its divider and its hint hide together while the day part
                        // is "00". The visibility check avoids redundant updates on each tick.
                        if (result[0] == "00") {
                            if (dayText?.visibility == VISIBLE) {
                                dayText?.visibility = GONE
                                dayDivider?.visibility = GONE
                                dayHint?.visibility = GONE
                            }
                        } else if (result[0] != "00") {
                            if (dayText?.visibility == GONE) {
                                dayText?.visibility = VISIBLE
                                dayDivider?.visibility = VISIBLE
                                // When the cell returns, the hint follows showDay again, so hints
                                // stay hidden if the flag is off.
                                dayHint?.visibility = if (showDay) VISIBLE else GONE
                            }
                        }
                        dayText?.text = result[0]
                        hourText?.text = result[1]
                        minuteText?.text = result[2]
                        secondText?.text = result[3]
                    }
                }
            }

            @SuppressLint("SetTextI18n")
            override fun onFinish(host: SimpleCountdownView) {
                // Digits reset to zero before the listener is told, so a listener that reads the
                // view sees the finished state.
                runCatching {
                    dayText?.text = "00"
                    hourText?.text = "00"
                    minuteText?.text = "00"
                    secondText?.text = "00"
                    listener?.onFinish()
                }
            }
        }
        timer?.start()
    }

    fun stopCountdown() {
        runCatching {
            // Clearing the listener before cancelling means any later onFinish notifies nobody.
            // The listener is not restored by a restart.
            listener = null
            timer?.cancel()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This release runs only when auto-release is enabled, either by attribute or by
        // setAutoRelease.
        if (autoRelease) {
            runCatching {
                listener = null
                timer?.cancel()
            }
        }
    }

    /**
     * Changes only the existing hint views; the hintTextSize field stays as it was.
     */
    fun setContentHintTextSize(sizePx: Float) {
        dayHint?.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
        hourHint?.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
        minuteHint?.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
        secondHint?.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
    }

    fun setContentHintTextColor(textColor: Int) {
        dayHint?.setTextColor(textColor)
        hourHint?.setTextColor(textColor)
        minuteHint?.setTextColor(textColor)
        secondHint?.setTextColor(textColor)
    }

    fun setContentBg(resId: Int) {
        dayText?.setBackgroundResource(resId)
        hourText?.setBackgroundResource(resId)
        minuteText?.setBackgroundResource(resId)
        secondText?.setBackgroundResource(resId)
    }

    fun setContentTextColor(textColor: Int) {
        dayText?.setTextColor(textColor)
        hourText?.setTextColor(textColor)
        minuteText?.setTextColor(textColor)
        secondText?.setTextColor(textColor)
    }

    fun setContentTextSize(sizePx: Float) {
        dayText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
        hourText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
        minuteText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
        secondText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
        // Updating the paint keeps later day-width measurements consistent with the new digit
        // size. The hint and divider setters have no such paint to update.
        textPaint.textSize = sizePx
    }

    @SuppressLint("SetTextI18n")
    fun setCountdownText(totalSeconds: Long) {
        // At 1 second or less this hides the day cell and zeroes the digits, but unlike
        // startCountdown it never calls the listener.
        if (totalSeconds <= 1) {
            dayText?.visibility = GONE
            dayDivider?.visibility = GONE
            dayHint?.visibility = GONE
            dayText?.text = "00"
            hourText?.text = "00"
            minuteText?.text = "00"
            secondText?.text = "00"
            return
        }
        runCatching {
            // The seconds are converted to milliseconds for the formatter, for example 90 seconds
            // becomes 90000.
            val result = DateTimeUtil.getCountdownTimeByMillisWithFour(
                totalSeconds * 1000,
                ":"
            ).split(":")
            //滴答
            if (result.size == 4) {
                // Same day-width and visibility handling as the timer's onTick, applied once for a
                // static value.
                val oldText = dayText?.text.toString()
                if (oldText.length != result[0].length) {
                    //位数发生变化，调整天数控件宽度
                    adjustTextWidth(result[0], oldText)
                }
                if (result[0] == "00") {
                    if (dayText?.visibility == VISIBLE) {
                        dayText?.visibility = GONE
                        dayDivider?.visibility = GONE
                        dayHint?.visibility = GONE
                    }
                } else if (result[0] != "00") {
                    if (dayText?.visibility == GONE) {
                        dayText?.visibility = VISIBLE
                        dayDivider?.visibility = VISIBLE
                        dayHint?.visibility = if (showDay) VISIBLE else GONE
                    }
                }
                dayText?.text = result[0]
                hourText?.text = result[1]
                minuteText?.text = result[2]
                secondText?.text = result[3]
            }
        }

    }

    /**
     * Only takes effect at the next detach; it neither cancels nor keeps a timer by itself.
     */
    fun setAutoRelease(autoRelease: Boolean) {
        this.autoRelease = autoRelease
    }

    /**
     * This also recolours the day divider, so calling setDividerDayTextColor first and then this
     * overrides the day colour.
     */
    fun setDividerTextColor(color: Int) {
        dayDivider?.setTextColor(color)
        hourDivider?.setTextColor(color)
        minuteDivider?.setTextColor(color)
    }

    fun setDividerDayTextColor(color: Int) {
        dayDivider?.setTextColor(color)
    }

    fun setOnCountdownListener(countdownListener: OnCountdownListener?) {
        this.listener = countdownListener
    }

}
