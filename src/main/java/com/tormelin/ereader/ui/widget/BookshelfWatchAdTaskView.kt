/*
 * Drives a bookshelf card that moves a watch-ad task through five display states: watch, bonus,
 * progress, cooling and freeze. setupData stores the task info and updates the cooling rule. It
 * then either jumps straight to bonus, freeze or cooling, or starts a progress timer whose ticks
 * feed updateProgress. Cooling countdowns from WatchAdTaskCoolingManager feed updateCooling. Each
 * state method toggles the same three child views (icon animation, progress bar, cooling view) and
 * records displayState, which onClick reads to pick the listener call for an icon tap.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.tormelin.component.widgets.lottie.AutoLottieAnimationView
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.BookshelfWatchAdTaskInfo
import com.tormelin.ereader.model.BookshelfWatchAdTaskPage
import com.tormelin.ereader.util.AdMobAdsUtils
import com.tormelin.ereader.util.WatchAdProgressHelper
import com.tormelin.ereader.util.WatchAdTaskCoolingManager
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * The only constructor takes a non-null AttributeSet, so the view can be created by layout
 * inflation but not with the one-argument View constructor.
 */
class BookshelfWatchAdTaskView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs),
    View.OnClickListener {

    /**
     * All six child views are bound in bindViews, which runs from init, so they are set before any
     * other method uses them.
     */
    private lateinit var titleView: TextView
    private lateinit var subTitleView: TextView
    private lateinit var pointView: TextView
    private lateinit var stateIconView: AutoLottieAnimationView
    private lateinit var progressView: BookshelfWatchAdTaskProgressView
    private lateinit var coolingView: BookshelfWatchAdTaskCoolingView

    // Initial state, so that the first state change is always applied
    private var stateNone = 0

    private var listener: WatchAdTaskListener? = null

    /**
     * State codes compared against displayState; the show methods use them as guards to skip
     * repeating a transition they are already in.
     */
    private val stateWatch = 1
    private val stateBonus = 2
    private val stateProgress = 3
    private val stateCooling = 4
    private val stateFreeze = 5
    private var displayState = stateNone

    /**
     * Empty default until setupData replaces it; any state check made before then reads this
     * default.
     */
    private var taskInfo = BookshelfWatchAdTaskInfo()

    /**
     * Started in setupData with coolingCallback and stopped in stopTask when the view is detached.
     */
    private var timer = WatchAdProgressHelper()

    init {
        bindViews()
    }

    /**
     * Registered with the cooling manager by showCoolingState; each countdown tick is passed to
     * updateCooling.
     */
    private val progressCallback = object : WatchAdTaskCoolingManager.CoolingCallback {
        override fun onReadPageCountdown(progress: Float, time: String) {
            updateCooling(progress, time)
        }
    }

    /**
     * Passed to timer.start; only the percent is used, and the other tick fields are ignored.
     */
    private val coolingCallback = object : WatchAdProgressHelper.ProgressCallback {
        override fun onProgress(
            percent: Float,
            pauseTilEnd: Boolean,
            isPlayEnd: Boolean,
            playDuration: Long,
            currentPosition: Long
        ) {
            updateProgress(percent)
        }
    }

    private fun bindViews() {
        LayoutInflater.from(context).inflate(R.layout.bookshelf_watch_ad_task_view, this)

        titleView = findViewById(R.id.titleView)
        subTitleView = findViewById(R.id.subTitleView)
        pointView = findViewById(R.id.pointView)

        // A font load failure is swallowed, leaving pointView with the typeface from the layout.
        try {
            val typeface = Typeface.create(
                Typeface.createFromAsset(
                    resources.assets,
                    "fonts/Barlow_Condensed_SemiBold.woff2.ttf"
                ), Typeface.NORMAL
            )
            pointView.typeface = typeface
        } catch (e: Exception) {
        }

        // The icon starts hidden with no animation, and the progress bar starts disabled until a
        // progress tick enables it.
        stateIconView = findViewById(R.id.stateIconView)
        stateIconView.run {
            setOnClickListener(this@BookshelfWatchAdTaskView)
            cancelAnimation()
            visibility = View.INVISIBLE
        }

        progressView = findViewById(R.id.progressView)
        progressView.apply {
            setOnClickListener(this@BookshelfWatchAdTaskView)
            isEnabled = false
        }

        coolingView = findViewById(R.id.coolingView)
        coolingView.setOnClickListener(this)
    }

    fun setOnWatchAdTaskListener(listener: WatchAdTaskListener) {
        this.listener = listener
    }

    // 设置页面数据
    fun setupData(page: BookshelfWatchAdTaskPage) {
        taskInfo = page.watchAdTaskInfo
        WatchAdTaskCoolingManager.apply {
            // The rule is updated before isBookshelfRunning is read in the branch below.
            updateRule(page.coolingRule)
            titleView.text = taskInfo.taskTitle
            subTitleView.text = Html.fromHtml(taskInfo.taskSubTitle)
            when {
                taskInfo.canReceiveBonus -> showBonusState()

                taskInfo.progress == taskInfo.progressAll -> showFreezeState()

                isBookshelfRunning -> showCoolingState()

                else -> {
                    pointView.text = taskInfo.pointStr
                    timer.start(coolingCallback)
                }
            }
        }
    }

    /**
     * Bonus and freeze are rechecked first, so a task that is already claimable or full never
     * shows progress. Only an exact 1f counts as finished; a tick of 0.999 stays in the progress
     * state.
     */
    private fun updateProgress(watchProgress: Float) {
        when {
            taskInfo.canReceiveBonus -> showBonusState()

            taskInfo.progress == taskInfo.progressAll -> showFreezeState()

            watchProgress == 1f -> {
                showWatchState()
            }

            else -> {
                // Unlike the show methods there is no early return here, so every tick redraws the
                // bar.
                displayState = stateProgress
                if (progressView.visibility != View.VISIBLE) {
                    progressView.visibility = View.VISIBLE
                }
                progressView.isEnabled = true
                progressView.setProgress(watchProgress)
                stateIconView.cancelAnimation()
                stateIconView.visibility = View.INVISIBLE
                coolingView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The guard keeps the callback from being added a second time while the view is already
     * cooling.
     */
    private fun showCoolingState() {
        if (displayState == stateCooling) return
        displayState = stateCooling
        WatchAdTaskCoolingManager.addBookshelfCallback(progressCallback)
        pointView.text = taskInfo.pointStr
        progressView.isEnabled = false
        progressView.visibility = View.INVISIBLE
        stateIconView.cancelAnimation()
        stateIconView.visibility = View.INVISIBLE
        coolingView.visibility = View.VISIBLE
    }

    /**
     * Uses the same priority as updateProgress; a coolingProgress of exactly 1f ends cooling and
     * switches to the watch state.
     */
    private fun updateCooling(coolingProgress: Float, showTime: String) {
        when {
            taskInfo.canReceiveBonus -> showBonusState()

            taskInfo.progress == taskInfo.progressAll -> showFreezeState()

            coolingProgress == 1f -> {
                showWatchState() //冷却完成
            }

            else -> {
                // Setting stateCooling here also makes any later showCoolingState call return
                // early.
                displayState = stateCooling
                if (coolingView.visibility != View.VISIBLE) {
                    coolingView.visibility = View.VISIBLE
                }
                coolingView.setProgress(coolingProgress, showTime)
                progressView.isEnabled = false
                progressView.visibility = View.INVISIBLE
                stateIconView.cancelAnimation()
                stateIconView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Because of the guard, the exposure report and ad event below fire once per entry into the
     * watch state, not on every tick that reaches 1f.
     */
    private fun showWatchState() {
        if (displayState == stateWatch) return
        displayState = stateWatch
        pointView.text = taskInfo.pointStr

        progressView.isEnabled = false
        progressView.visibility = View.INVISIBLE
        coolingView.visibility = View.INVISIBLE
        stateIconView.run {
            setImageAssetsFolder("bookshelfWatchAdTaskWatch/images/")
            setAnimation("bookshelfWatchAdTaskWatch/data.json")
            playAnimation()
            visibility = View.VISIBLE
        }
        //enter
        SensorsDataHelper.reportCDExposure(20120000)
        AdMobAdsUtils.logAdEvent("admob_enter_scene", "07", "bookshelf_reward")
    }

    private fun showBonusState() {
        if (displayState == stateBonus) return
        displayState = stateBonus
        // Shows the claimable text rather than pointStr.
        pointView.text = taskInfo.canReceiveStr
        progressView.isEnabled = false
        progressView.visibility = View.INVISIBLE
        coolingView.visibility = View.INVISIBLE
        stateIconView.run {
            setImageAssetsFolder("bookshelfWatchAdTaskBonus/images/")
            setAnimation("bookshelfWatchAdTaskBonus/data.json")
            playAnimation()
            visibility = View.VISIBLE
        }
    }

    /**
     * The progress bar stays visible but disabled, whereas the other non-progress states hide it.
     */
    private fun showFreezeState() {
        if (displayState == stateFreeze) return
        displayState = stateFreeze
        pointView.text = taskInfo.pointStr
        stateIconView.run {
            cancelAnimation()
            visibility = View.INVISIBLE
        }
        progressView.run {
            isEnabled = false
            visibility = View.VISIBLE
        }
        coolingView.visibility = View.INVISIBLE
    }

    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        // Icon taps act only in the watch and bonus states and do nothing beyond tracking in the
        // others. Listener calls are skipped when no listener has been set.
        when (view?.id) {
            R.id.stateIconView -> {
                when (displayState) {
                    stateWatch -> listener?.onWatchLinkClick(taskInfo.watchLink)

                    stateBonus -> listener?.onReceiveBonus(taskInfo.taskId)
                }
            }

            R.id.progressView -> {
                ToastUtil.showToast(context, R.string.watch_ad_freezing_toast)
            }

            R.id.coolingView -> listener?.onCoolingClick()
        }
        // Runs for every click, including a null view or an id not matched above.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopTask()
    }

    /**
     * Errors during cleanup are swallowed, so detaching never throws from here.
     */
    private fun stopTask() {
        try {
            timer.stop()
            WatchAdTaskCoolingManager.removeBookshelfCallback(progressCallback)
            stateIconView.cancelAnimation()
        } catch (e: Exception) {
        }
    }

    /**
     * Resuming plays only when both this view and the icon are visible. The progress, cooling and
     * freeze states hide the icon, so they stay still.
     */
    fun setAnimationPlaying(play: Boolean) {
        try {
            if (play) {
                if (this.visibility == View.VISIBLE && stateIconView.visibility == View.VISIBLE) {
                    stateIconView.playAnimation()
                }
            } else {
                stateIconView.cancelAnimation()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Does nothing unless the manager reports a running bookshelf cooldown.
     */
    fun checkCooling() {
        if (WatchAdTaskCoolingManager.isBookshelfRunning) {
            timer.refresh()
        }
    }

    /**
     * Implemented by the host and set through setOnWatchAdTaskListener; each method is called from
     * one onClick branch.
     */
    interface WatchAdTaskListener {
        fun onWatchLinkClick(link: String)

        fun onReceiveBonus(taskId: Int)

        fun onCoolingClick()
    }
}
