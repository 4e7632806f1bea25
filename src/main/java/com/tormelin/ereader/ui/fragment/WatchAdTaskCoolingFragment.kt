/*
 * Shows a countdown dialog whose circular progress view follows a cooldown tracked by
 * WatchAdTaskCoolingManager. The mode argument picks between the manager's read-page and bookshelf
 * callback lists, both when the dialog registers its listener and when dismiss unregisters it. The
 * manager's progress and text updates are drawn on the view, and the dialog closes once progress
 * reaches 1.0f or after five seconds. On open it also reports an exposure event for modes 1 and 2.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.tormelin.ereader.ActivityStack
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.util.WatchAdTaskCoolingManager
import com.tormelin.ereader.widget.JProgressView
import com.tormelin.ereader3.en.R

class WatchAdTaskCoolingFragment: BaseNoTitleDialogFragment() {

    /**
     * Assigned in doOnViewCreated before the listener is registered, so callbacks always find it
     * set.
     */
    private lateinit var progressView : JProgressView

    /** Selects which cooling registration of the manager is used (2, or anything else) */
    private val mode : Int by lazy { arguments?.getInt("mode", 1) ?: 1 }

    companion object {
        fun newInstance(mode : Int) : WatchAdTaskCoolingFragment {
            return WatchAdTaskCoolingFragment().apply {
                // Kept in the arguments, so a dialog that the system re-creates has them too.
                arguments = Bundle().apply {
                    putInt("mode", mode)
                }
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_watch_ad_task_cooling
    }

    /**
     * The same instance is passed to add and remove, so removal in dismiss matches the registered
     * callback.
     */
    private val listener =
        object : WatchAdTaskCoolingManager.CoolingCallback {
            override fun onReadPageCountdown(progress: Float, text: String) {
                updateProgress(progress, text)
            }

            override fun onCountdownFinished(progress: Float, text: String) {
                updateProgress(progress, text)
            }

            override fun onBookshelfCountdown(progress: Float, text: String) {
                updateProgress(progress, text)
            }

        }

    private fun updateProgress(progress: Float, text: String) {
        progressView.setProgressAndText(progress, text)
        // Only a value exactly equal to 1.0f closes the dialog here.
        if (progress == 1.0f) {
            dismiss()
        }
    }

    /**
     * Unregisters from the list chosen by the same mode test as doOnViewCreated, so the manager
     * stops calling back into a closed dialog.
     */
    override fun dismiss() {
        if (mode == 2) {
            WatchAdTaskCoolingManager.removeReadPageCallback(listener)
        } else {
            WatchAdTaskCoolingManager.removeBookshelfCallback(listener)
        }
        super.dismiss()
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        progressView = view.findViewById(R.id.coolingView)

        progressView.setCircleColor(Color.parseColor("#ebefff"))
        progressView.setStyle(1)
        progressView.setProgressColor(Color.parseColor("#f450a1"))
        progressView.setProgressBackgroundColor(Color.parseColor("#bac6ea"))
        progressView.setTextColor(Color.parseColor("#99a3cf"))
        progressView.setTextSize(DisplayUtil.sp2px(progressView.context, 12f))
        progressView.setTextBold(true)
        progressView.setBackgroundStrokeWidth(DisplayUtil.dp2px(progressView.context, 4f))
        progressView.setProgressStrokeWidth(DisplayUtil.dp2px(progressView.context, 4f))
        progressView.setReverse(false)
        progressView.setProgress(0.0f)
        // With max 1, the manager's progress values are used directly as a fraction of the circle.
        progressView.setMax(1)
        progressView.setShowText(true)
        progressView.refresh()

        // Mode 2 uses the read-page list; every other value, including the default 1, uses the
        // bookshelf list.
        if (mode == 2) {
            WatchAdTaskCoolingManager.addReadPageCallback(listener)
        } else {
            WatchAdTaskCoolingManager.addBookshelfCallback(listener)
        }

        // Close the dialog on its own after five seconds
        ActivityStack.getMainHandler().postDelayed({
            try {
                // Skips dismissing a dialog that is already detached or being removed; any
                // exception thrown while dismissing is ignored.
                if (!(this@WatchAdTaskCoolingFragment.isDetached || this@WatchAdTaskCoolingFragment.isRemoving) ) {
                    dismiss()
                }
            } catch (e: Exception) {
            }
        }, 5000L)
        // Maps mode 1 to serial 1 and mode 2 to serial 2; any other mode gives -1, and no exposure
        // is reported.
        val position =
            when (mode) {
                1 -> 1
                2 -> 2
                else -> -1
            }

        if (position != -1) {
            SensorsDataHelper.reportCDExposure(
                hashMapOf(
                    Pair("position", 20120100L),
                    Pair("serial", position)
                )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
