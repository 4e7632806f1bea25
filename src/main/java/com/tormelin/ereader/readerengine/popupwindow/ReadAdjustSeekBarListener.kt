/*
 * Turns user drags on the reader's layout seek bars into settings on the popup's bookControl, then
 * tells the popup's optional listener what changed. Changes that don't come from the user are
 * skipped, so setting progress in code writes nothing back. Margin bars refresh the preview and
 * call onMarginChanged. Spacing bars convert progress, show the result in a label and call
 * onSpacingChanged. When a drag ends, the bar is reported to SensorsDataAutoTrackHelper as a
 * click.
 */
package com.tormelin.ereader.readerengine.popupwindow

import android.widget.SeekBar
import android.widget.TextView

import com.tormelin.app.ereader.R.id as ReaderId
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class ReadAdjustSeekBarListener(val popView: ReadAdjustMarginPopView) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (!fromUser)
            return
        // Bar ids come from one R class, while the value labels below are looked up through the
        // separately imported ReaderId.
        when (seekBar.id) {
            R.id.bodyMarginLeftSeekBar -> {
                // Margin progress is stored as is, with no scaling, so progress 12 stores 12.
                popView.bookControl.bodyMarginLeft = progress
                popView.updatePreview()
                popView.listener?.onMarginChanged()
            }
            R.id.bodyMarginTopSeekBar -> {
                popView.bookControl.bodyMarginTop = progress
                popView.updatePreview()
                popView.listener?.onMarginChanged()
            }
            R.id.bodyMarginRightSeekBar -> {
                popView.bookControl.bodyMarginRight = progress
                popView.updatePreview()
                popView.listener?.onMarginChanged()
            }
            R.id.bodyMarginBottomSeekBar -> {
                popView.bookControl.bodyMarginBottom = progress
                popView.updatePreview()
                popView.listener?.onMarginChanged()
            }
            R.id.lineSpacingSeekBar -> {
                // The multiplier is 0.5 plus a tenth per step, so progress 10 gives 1.5, shown as
                // "1.5". This branch sets the label instead of calling updatePreview.
                popView.bookControl.lineSpacingMultiplier = progress / 10.0f + 0.5f
                (popView.findViewById<TextView>(ReaderId.lineSpacingValueView) as TextView).text = "%.1f".format(popView.bookControl.lineSpacingMultiplier)
                popView.listener?.onSpacingChanged()
            }
            R.id.paragraphSpacingSeekBar -> {
                // This uses the same tenth-per-step scale but starts at 1.0, so progress 5 gives
                // 1.5.
                popView.bookControl.paragraphSpacingMultiplier = progress / 10.0f + 1.0f
                (popView.findViewById<TextView>(ReaderId.paragraphSpacingValueView) as TextView).text = "%.1f".format(popView.bookControl.paragraphSpacingMultiplier)
                popView.listener?.onSpacingChanged()
            }
            R.id.textLetterSpacingSeekBar -> {
                // Progress is counted in hundredths offset by -0.5, so progress 0 gives -0.50 and
                // 75 gives 0.25, shown with two decimals.
                popView.bookControl.textLetterSpacing = (progress / 100.0f - 0.5f)
                (popView.findViewById<TextView>(ReaderId.textLetterSpacingValueView) as TextView).text = "%.2f".format(popView.bookControl.textLetterSpacing)
                popView.listener?.onSpacingChanged()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    @SensorsDataInstrumented
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
    }

}
