/*
 * Shows a reading-task countdown: a title, an icon, a progress bar and a "finished" background,
 * all styled for day or night mode from ReadBookControl. setupData is the entry point. It cancels
 * any running animation, sets the title and then either jumps straight to a progress value or
 * animates from the current progress to the new one. Every path ends in updateHintStyle, which
 * pushes progress into the progress view and switches between the in-progress and finished looks.
 * The progress field is the shared state: the animator, isInProgress and the style code all read
 * it, and finished means it is exactly maxProgress.
 */
package com.tormelin.ereader.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.tormelin.ereader.model.ReportReadingTimeSpecialTask
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader3.en.R

/**
 * 阅读页面定向倒计时任务View
 */
class ReadPageTargetedCountDownView : FrameLayout {

    private lateinit var finishedView: View

    private lateinit var progressView: ReadPageTargetedCountDownProgressView

    private lateinit var hintView: TextView

    private lateinit var iconView: ImageView

    /**
     * 最小进度
     */
    private val minProgress: Float = 0f

    /**
     * 最大进度
     */
    private val maxProgress: Float = 1f

    /**
     * 当前进度
     */
    private var progress: Float = minProgress

    private var animator: ValueAnimator? = null

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The layout is inflated with this view as its parent, so the child views are found under
        // rootView, which is this view.
        val rootView = LayoutInflater.from(context).inflate(R.layout.read_page_targeted_count_down, this)
        finishedView = rootView.findViewById(R.id.finishedView)
        progressView = rootView.findViewById(R.id.progressView)
        hintView = rootView.findViewById(R.id.hintView)
        iconView = rootView.findViewById(R.id.iconView)
        // Called here because updateIcon also applies the initial hint style.
        updateIcon()
    }

    /**
     * Call again after the night-mode setting changes so the icon, the progress view theme and the
     * hint colours all follow it.
     */
    fun updateIcon() {
        val isNight = ReadBookControl.getInstance().isNight
        if (isNight) {
            iconView.setImageResource(R.drawable.read_page_targeted_count_down_icon_night)
        } else {
            iconView.setImageResource(R.drawable.read_page_targeted_count_down_icon)
        }
        progressView.applyTheme()
        updateHintStyle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        hintView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), heightMeasureSpec)
        // The hint is measured with UNSPECIFIED width so it takes its natural text width. The
        // frame is then measured at exactly that width, so the whole view is as wide as the title
        // and the progress and finished backgrounds stretch to match it.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(hintView.measuredWidth, MeasureSpec.EXACTLY),
            heightMeasureSpec
        )
    }

    private companion object {

        /**
         * Clamps each animated frame into [minProgress, maxProgress] before storing it. If the
         * computed target is above 1, the animation stops at 1 and the view shows as finished.
         */
        private fun applyAnimatedProgress(view: ReadPageTargetedCountDownView, animator: ValueAnimator) {
            var animatedProgress = animator.animatedValue as Float
            if (animatedProgress < view.minProgress) {
                animatedProgress = view.minProgress
            } else if (animatedProgress > view.maxProgress) {
                animatedProgress = view.maxProgress
            }
            view.progress = animatedProgress
            view.updateHintStyle()
        }

        /**
         * Runs on normal end and also after cancel, since cancel on a ValueAnimator also ends it.
         * It re-applies the style for whatever progress was reached.
         */
        private fun onCountDownFinished(view: ReadPageTargetedCountDownView) {
            view.updateHintStyle()
        }
    }

    /**
     * 设置数据
     */
    fun setupData(data: ReportReadingTimeSpecialTask) {
        // Stops any earlier animation first so two animators never write progress at the same
        // time. A cancelled animation leaves progress at its last frame, which becomes the start
        // of the next animation.
        cancelAnimator()
        hintView.text = data.title
        if (data.specialTaskStatus == 1) {
            // 任务已完成
            progress = maxProgress
            updateHintStyle()
        } else {
            var newProgress: Float
            try {
                // Fraction of the task already done. For example, totalSeconds 600 and needSeconds
                // 150 gives (600 - 150) / 600 = 0.75. A failure here falls back to no progress.
                newProgress = (data.totalSeconds - data.needSeconds) * 1f / data.totalSeconds
            } catch (exception: Exception) {
                newProgress = minProgress
            }
            if (newProgress < minProgress) {
                newProgress = minProgress
            }
            // Zero progress is set directly with no animation. This also resets a view that
            // previously showed progress.
            if (newProgress == minProgress) {
                progress = newProgress
                updateHintStyle()
            } else {
                // Animates from the value currently shown, not from zero, over 3000 ms. Each frame
                // goes through applyAnimatedProgress.
                val animator = ValueAnimator.ofFloat(progress, newProgress)
                animator.duration = 3000
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        onCountDownFinished(this@ReadPageTargetedCountDownView)
                    }
                })
                animator.addUpdateListener {
                    applyAnimatedProgress(this@ReadPageTargetedCountDownView, it)
                }
                this.animator = animator
                animator.start()
                requestLayout()
                invalidate()
            }
        }
    }

    private fun updateHintStyle() {
        progressView.setProgress(progress)
        // Exact comparison is enough because progress only reaches maxProgress through direct
        // assignment or clamping.
        val isFinished = (progress == maxProgress)
        val isNight = ReadBookControl.getInstance().isNight
        if (isNight) {
            // 夜间模式
            if (isFinished) {
                // 定向阅读任务已完成
                if (progressView.visibility != View.INVISIBLE) {
                    progressView.visibility = View.INVISIBLE
                }
                if (finishedView.visibility != View.VISIBLE) {
                    finishedView.visibility = View.VISIBLE
                }
                finishedView.setBackgroundResource(R.drawable.read_page_targeted_reading_count_down_finished_night_bg)
                hintView.setTextColor(Color.parseColor("#deffffff"))
                hintView.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.read_page_targeted_count_down_right_icon_night,
                    0
                )
            } else {
                // 定向阅读任务正在进行中
                if (finishedView.visibility != View.INVISIBLE) {
                    finishedView.visibility = View.INVISIBLE
                }
                if (progressView.visibility != View.VISIBLE) {
                    progressView.visibility = View.VISIBLE
                }
                hintView.setTextColor(Color.parseColor("#deffffff"))
                // Clears the trailing arrow icon that the finished state sets.
                hintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        } else {
            // 日间模式
            if (isFinished) {
                // 定向阅读任务已完成
                if (progressView.visibility != View.INVISIBLE) {
                    progressView.visibility = View.INVISIBLE
                }
                if (finishedView.visibility != View.VISIBLE) {
                    finishedView.visibility = View.VISIBLE
                }
                finishedView.setBackgroundResource(R.drawable.read_page_targeted_reading_count_down_finished_bg)
                hintView.setTextColor(Color.parseColor("#c96f07"))
                hintView.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.read_page_targeted_count_down_right_icon,
                    0
                )
            } else {
                // 定向阅读任务正在进行中
                if (finishedView.visibility != View.INVISIBLE) {
                    finishedView.visibility = View.INVISIBLE
                }
                if (progressView.visibility != View.VISIBLE) {
                    progressView.visibility = View.VISIBLE
                }
                hintView.setTextColor(Color.parseColor("#988da5"))
                hintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }

    /**
     * Safe to call when no animation has started, because the animator is then null.
     */
    fun cancelAnimator() {
        try {
            animator?.cancel()
        } catch (exception: Exception) {
            // don't do anything
        }
    }

    /**
     * True for any value short of exactly maxProgress, including zero.
     */
    fun isInProgress(): Boolean {
        return progress != maxProgress
    }
}
