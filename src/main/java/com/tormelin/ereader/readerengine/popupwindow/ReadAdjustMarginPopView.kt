/*
 * Shows a popup of seek bars and step buttons for letter spacing, line spacing, paragraph spacing
 * and the four body margins, all read from the shared ReadBookControl instance. setupSeekBars
 * turns each setting into a zero-based integer progress, so progress 0 stands for the setting's
 * minimum, and writes the value into its label. Preset buttons write both spacing multipliers into
 * bookControl, call setupSeekBars again to resync the bars, then notify the listener. Step buttons
 * move a bar's progress by one, and every bar reports its changes to one shared
 * ReadAdjustSeekBarListener. Child views are looked up once and then served from a cache keyed by
 * id.
 */
package com.tormelin.ereader.readerengine.popupwindow

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import com.tormelin.app.ereader.R.id as appId
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader3.en.R

class ReadAdjustMarginPopView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), View.OnClickListener {
    /**
     * Callbacks for the host; only onSpacingChanged is called from this class, by the preset
     * buttons.
     */
    interface OnMarginAdjustListener {
        fun onMarginChanged()

        fun onSpacingChanged()
    }

    /**
     * Only non-null lookups are stored, so an id missing from the layout is searched again on
     * every call.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Supplies the values shown on the bars and receives the multipliers written by the preset
     * buttons.
     */
    val bookControl = ReadBookControl.getInstance()

    /**
     * 监听SeekBar滑动
     */
    private val seekBarListener = ReadAdjustSeekBarListener(this)

    /**
     * Kotlin runs initializers in declaration order, so viewCache, bookControl and seekBarListener
     * already exist here; inflateViews uses all three.
     */
    init {
        inflateViews(context)
    }

    /**
     * Reads bookControl on each call, so it serves both the first setup and the resync after a
     * preset. Ranges become bar maxima of 100 for letter spacing, 25 for line spacing, 90 for
     * paragraph spacing and 100 for each margin.
     */
    private fun setupSeekBars() {

        // Letter spacing 0.25 at precision 100 gives progress 25 - (-50) = 75 out of 100.
        bindFloatSeekBar(
            findView<AppCompatSeekBar>(appId.textLetterSpacingSeekBar),
            findView<TextView?>(appId.textLetterSpacingValueView),
            bookControl.textLetterSpacing,
            -0.5F,
            0.5F,
            100
        )
        // Line spacing 1.5 at precision 10 gives progress 15 - 5 = 10 out of 25.
        bindFloatSeekBar(
            findView<AppCompatSeekBar>(appId.lineSpacingSeekBar),
            findView<TextView?>(appId.lineSpacingValueView),
            bookControl.lineSpacingMultiplier,
            0.5F,
            3F,
            10
        )
        // Paragraph spacing 1.8 at precision 10 gives progress 18 - 10 = 8 out of 90.
        bindFloatSeekBar(
            findView<AppCompatSeekBar>(appId.paragraphSpacingSeekBar),
            findView<TextView?>(appId.paragraphSpacingValueView),
            bookControl.paragraphSpacingMultiplier,
            1F,
            10F,
            10
        )

        // With a minimum of 0, a margin's progress equals its value.
        bindIntSeekBar(
            findView<AppCompatSeekBar>(appId.bodyMarginLeftSeekBar),
            findView<TextView?>(appId.bodyMarginLeftValueView),
            bookControl.bodyMarginLeft,
            0,
            100
        )
        bindIntSeekBar(
            findView<AppCompatSeekBar>(appId.bodyMarginTopSeekBar),
            findView<TextView?>(appId.bodyMarginTopValueView),
            bookControl.bodyMarginTop,
            0,
            100
        )
        bindIntSeekBar(
            findView<AppCompatSeekBar>(appId.bodyMarginRightSeekBar),
            findView<TextView?>(appId.bodyMarginRightValueView),
            bookControl.bodyMarginRight,
            0,
            100
        )
        bindIntSeekBar(
            findView<AppCompatSeekBar>(appId.bodyMarginBottomSeekBar),
            findView<TextView?>(appId.bodyMarginBottomValueView),
            bookControl.bodyMarginBottom,
            0,
            100
        )
    }

    /**
     * Shifts the range so progress runs from 0 to max - min; the label shows the unshifted value.
     */
    private fun bindIntSeekBar(
        seekBar: AppCompatSeekBar,
        valueView: TextView?,
        currentValue: Int,
        min:Int,
        max: Int
    ) {
        // The maximum is set before the progress because a SeekBar clamps progress to its current
        // maximum.
        seekBar.max = max - min
        seekBar.progress = currentValue - min
        valueView?.let {
            it.text = String.format("%d", currentValue)
        }
    }

    /**
     * Multiplies the value and both bounds by precision so that fractional settings fit the
     * SeekBar's integer progress.
     */
    private fun bindFloatSeekBar(
        seekBar: AppCompatSeekBar,
        valueView: TextView?,
        currentValue: Float,
        min: Float,
        max: Float,
        precision: Int
    ) {
        // 按精度将浮点值放大为整数进度
        seekBar.apply {
            // toInt truncates toward zero; with a negative minimum such as -0.5 at precision 100
            // this gives -50, and subtracting it moves the range up to start at 0.
            val minValue = (min * precision).toInt()
            this.max = (max * precision).toInt() - minValue
            this.progress = (currentValue * precision).toInt() - minValue
        }
        valueView?.let {
            when {
                // Decimal places match the step size: two for precision 100, one for 10, none
                // below.
                precision >= 100 -> it.text = String.format("%.2f", currentValue)
                precision >= 10 -> it.text = String.format("%.1f", currentValue)
                else -> it.text = String.format("%.0f", currentValue)
            }
        }
    }

    private fun inflateViews(context: Context) {
        // Fills this FrameLayout with the layout's children; setupSeekBars and every findView call
        // rely on those children, so this must run first.
        inflate(context, R.layout.pop_read_adjust_margin, this)

        setupSeekBars()

        findView<TextView>(appId.singleSpacingBtn).setOnClickListener(this)
        findView<TextView>(appId.doubleSpacingBtn).setOnClickListener(this)
        findView<TextView>(appId.tripleSpacingBtn).setOnClickListener(this)
        findView<TextView>(appId.defaultSpacingBtn).setOnClickListener(this)

        findView<ImageView>(appId.reduceTextLetterSpacingBtn).setOnClickListener(this)
        // The same listener object is attached to all seven bars, and it also sees the progress
        // changes made by the step buttons, with fromUser false.
        findView<AppCompatSeekBar>(appId.textLetterSpacingSeekBar).setOnSeekBarChangeListener(
            seekBarListener
        )
        findView<ImageView>(appId.increaseTextLetterSpacingBtn).setOnClickListener(this)

        findView<ImageView>(appId.reduceLineSpacingBtn).setOnClickListener(this)
        findView<AppCompatSeekBar>(appId.lineSpacingSeekBar).setOnSeekBarChangeListener(
            seekBarListener
        )
        findView<ImageView>(appId.increaseLineSpacingBtn).setOnClickListener(this)

        findView<ImageView>(appId.reduceParagraphSpacingBtn).setOnClickListener(this)
        findView<AppCompatSeekBar>(appId.paragraphSpacingSeekBar).setOnSeekBarChangeListener(
            seekBarListener
        )
        findView<ImageView>(appId.increaseParagraphSpacingBtn).setOnClickListener(this)

        findView<ImageView>(appId.reduceBodyMarginLeftBtn).setOnClickListener(this)
        findView<AppCompatSeekBar>(appId.bodyMarginLeftSeekBar).setOnSeekBarChangeListener(
            seekBarListener
        )
        findView<ImageView>(appId.increaseBodyMarginLeftBtn).setOnClickListener(this)

        findView<ImageView>(appId.reduceBodyMarginTopBtn).setOnClickListener(this)
        findView<AppCompatSeekBar>(appId.bodyMarginTopSeekBar).setOnSeekBarChangeListener(
            seekBarListener
        )
        findView<ImageView>(appId.increaseBodyMarginTopBtn).setOnClickListener(this)

        findView<ImageView>(appId.reduceBodyMarginRightBtn).setOnClickListener(this)
        findView<AppCompatSeekBar>(appId.bodyMarginRightSeekBar).setOnSeekBarChangeListener(
            seekBarListener
        )
        findView<ImageView>(appId.increaseBodyMarginRightBtn).setOnClickListener(this)

        findView<ImageView>(appId.reduceBodyMarginBottomBtn).setOnClickListener(this)
        findView<AppCompatSeekBar>(appId.bodyMarginBottomSeekBar).setOnSeekBarChangeListener(
            seekBarListener
        )
        findView<ImageView>(appId.increaseBodyMarginBottomBtn).setOnClickListener(this)
    }

    /**
     * Handles both the spacing presets and the step buttons for each of the seven bars.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // The multipliers are written before setupSeekBars so that the bars and labels show
            // the new values before the listener is told.
            R.id.singleSpacingBtn -> {
                bookControl.paragraphSpacingMultiplier = 0.6F
                bookControl.lineSpacingMultiplier = 1.5F
                setupSeekBars()
                listener?.onSpacingChanged()
            }
            R.id.doubleSpacingBtn -> {
                bookControl.paragraphSpacingMultiplier = 1.2F
                bookControl.lineSpacingMultiplier = 1.8F
                setupSeekBars()
                listener?.onSpacingChanged()
            }
            R.id.tripleSpacingBtn -> {
                bookControl.paragraphSpacingMultiplier = 1.8F
                bookControl.lineSpacingMultiplier = 2F
                setupSeekBars()
                listener?.onSpacingChanged()
            }
            R.id.defaultSpacingBtn -> {
                // Restores both multipliers from ReadBookControl's shared default values.
                bookControl.paragraphSpacingMultiplier = ReadBookControl.defaultParagraphSpacing
                bookControl.lineSpacingMultiplier = ReadBookControl.defaultLineSpacing
                setupSeekBars()
                listener?.onSpacingChanged()
            }
            R.id.increaseTextLetterSpacingBtn -> {
                // One progress step is 0.01 of letter spacing, 0.1 of line or paragraph spacing,
                // and 1 of a margin; the SeekBar clamps steps that go past either end.
                findView<SeekBar>(appId.textLetterSpacingSeekBar).progress += 1
            }
            R.id.reduceTextLetterSpacingBtn -> {
                findView<SeekBar>(appId.textLetterSpacingSeekBar).progress -= 1
            }
            R.id.increaseLineSpacingBtn -> {
                findView<SeekBar>(appId.lineSpacingSeekBar).progress += 1
            }
            R.id.reduceLineSpacingBtn -> {
                findView<SeekBar>(appId.lineSpacingSeekBar).progress -= 1
            }
            R.id.increaseParagraphSpacingBtn -> {
                findView<SeekBar>(appId.paragraphSpacingSeekBar).progress += 1
            }
            R.id.reduceParagraphSpacingBtn -> {
                findView<SeekBar>(appId.paragraphSpacingSeekBar).progress -= 1
            }
            R.id.increaseBodyMarginLeftBtn -> {
                findView<SeekBar>(appId.bodyMarginLeftSeekBar).progress += 1
            }
            R.id.reduceBodyMarginLeftBtn -> {
                findView<SeekBar>(appId.bodyMarginLeftSeekBar).progress -= 1
            }
            R.id.increaseBodyMarginTopBtn -> {
                findView<SeekBar>(appId.bodyMarginTopSeekBar).progress += 1
            }
            R.id.reduceBodyMarginTopBtn -> {
                findView<SeekBar>(appId.bodyMarginTopSeekBar).progress -= 1
            }
            R.id.increaseBodyMarginRightBtn -> {
                findView<SeekBar>(appId.bodyMarginRightSeekBar).progress += 1
            }
            R.id.reduceBodyMarginRightBtn -> {
                findView<SeekBar>(appId.bodyMarginRightSeekBar).progress -= 1
            }
            R.id.increaseBodyMarginBottomBtn -> {
                findView<SeekBar>(appId.bodyMarginBottomSeekBar).progress += 1
            }
            R.id.reduceBodyMarginBottomBtn -> {
                findView<SeekBar>(appId.bodyMarginBottomSeekBar).progress -= 1
            }
        }
    }

    /**
     * Returns a cached view when there is one; otherwise calls findViewById on the receiver and
     * caches a non-null result under its id, even if the receiver differs from the view that
     * filled the cache.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> View.findView(id: Int): T {
        var result = viewCache[id]
        if (result == null) {
            result = this.findViewById<View?>(id)
            result?.let {
                viewCache.put(id, it)
            }
        }

        // The cast is unchecked, so asking for the wrong view type fails only where the result is
        // used.
        return result as T
    }

    /**
     * Stays null until setListener is called, and while null the preset buttons notify no one.
     */
    internal var listener: OnMarginAdjustListener? = null

    /**
     * Shows the settings' current values on the bars and their labels.
     */
    fun updatePreview() {
        // Re-reads the current settings, so it can be called after they change outside this view.
        setupSeekBars()
    }

    fun setListener(listener: OnMarginAdjustListener?) {
        // Replaces any earlier listener; passing null stops notifications.
        this.listener = listener
    }
}
