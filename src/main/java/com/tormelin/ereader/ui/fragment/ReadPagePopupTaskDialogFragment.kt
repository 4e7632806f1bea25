/*
 * Shows a dialog with the reader's coin, free-coin and point balances, a watch-ad task and, when
 * the server sends one, a read-time task. doOnViewCreated binds the views and registers the
 * observers, hides the content behind a progress dialog, and asks the view model for the task
 * page. Each page it delivers is stored in taskPage and drawn by bindWatchAdTask, which then calls
 * bindReadTask. The watch button's mode lives in buttonState and changes with
 * WatchAdProgressHelper progress callbacks and WatchAdTaskCoolingManager countdown callbacks.
 * Reward claims update the stored balances locally, and the floating tips are repositioned
 * whenever the lists scroll or their data changes.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.ReadPagePopupTaskItem
import com.tormelin.ereader.model.ReadPagePopupTaskPage
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.ui.adapter.ReadPagePopupReadTaskListAdapter
import com.tormelin.ereader.ui.adapter.ReadPagePopupWatchAdTaskListAdapter
import com.tormelin.ereader.ui.widget.ReadPagePopupWatchAdTaskWatchBtn
import com.tormelin.ereader.util.AdMobAdsUtils
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.WatchAdProgressHelper
import com.tormelin.ereader.util.WatchAdTaskCoolingManager
import com.tormelin.ereader.viewmodel.ReadPagePopupTaskViewModel
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * Handles clicks on the question, root, more and close views through onClick. The watch button
 * uses throttleClick instead.
 */
class ReadPagePopupTaskDialogFragment : BaseNoTitleDialogFragment(), View.OnClickListener {

    /**
     * Created near the end of doOnViewCreated, after the observers are registered. The task-page
     * observer reads it, so it must exist before that observer first runs.
     */
    private lateinit var progressDialog: SimpleProgressDialog

    /**
     * The read-task views below stay null until bindReadTask inflates readTaskViewStub. That
     * happens only for a page whose readTask is non-null, so every use goes through ?. or !!.
     */
    private var readTaskRecyclerView: RecyclerView? = null
    private var readTaskTipView: TextView? = null
    private var readTaskSubContentView: TextView? = null
    private var readTaskContentPointView: TextView? = null
    private var readTaskContentView: TextView? = null
    private var readTaskRootView: View? = null
    private lateinit var readTaskViewStub: ViewStub

    private lateinit var watchAdTaskTipView: TextView
    private lateinit var maskView: View
    private lateinit var ruleView: TextView
    private lateinit var moreBtn: TextView
    private lateinit var watchBtn: ReadPagePopupWatchAdTaskWatchBtn
    private lateinit var watchAdTaskRecyclerView: RecyclerView
    private lateinit var watchAdTaskSubContentView: TextView
    private lateinit var watchAdTaskContentPointView: TextView
    private lateinit var watchAdTaskContentView: TextView
    private lateinit var pointView: TextView

    private lateinit var freeCoinView: TextView
    private lateinit var coinView: TextView
    private lateinit var rootView: View
    /**
     * Modes of the watch button. buttonState holds one of them, and the setWatchButton* methods
     * return early when the button is already in the target mode. stateLoading marks the finished
     * task, with the button disabled.
     */
    private var stateNone = 0
    private val stateIdle = 1
    private val stateProgress = 2
    private val stateCooling = 3
    private val stateLoading = 4

    private var buttonState = stateNone

    /**
     * Stays true when this fragment creates its own helper. newInstance sets it to false when the
     * caller supplies a helper. In that case reward reporting is not done here, and onDestroyView
     * only detaches the listener instead of releasing the helper.
     */
    private var autoReportEnabled = true
    private var adHelper: WatchAdProgressHelper = WatchAdProgressHelper()

    /**
     * -1f means "not measured yet". The offset is computed from the first laid-out views and then
     * reused on every later call.
     */
    private var watchTipOffset = -1f

    private var readTaskLeftOffset = -1f

    private var readTaskRightOffset = -1f

    /**
     * Starts as an empty page until the view model delivers one. The reward observer replaces it
     * with copies holding the updated balances.
     */
    private var taskPage: ReadPagePopupTaskPage = ReadPagePopupTaskPage()

    /**
     * All three countdown callbacks go to updateCoolingProgress. setWatchButtonCooling registers
     * this listener and onDestroyView removes it.
     */
    private val coolingListener = object : WatchAdTaskCoolingManager.CoolingCallback {
        override fun onBookshelfCountdown(progress: Float, remaining: String) {
            updateCoolingProgress(progress, remaining)
        }

        override fun onReadPageCountdown(progress: Float, remaining: String) {
            updateCoolingProgress(progress, remaining)
        }

        override fun onCountdownFinished(progress: Float, remaining: String) {
            updateCoolingProgress(progress, remaining)
        }
    }

    override fun getLayoutResId() = R.layout.fragment_dialog_read_page_popup_task

    val watchAdTaskListAdapter: ReadPagePopupWatchAdTaskListAdapter by lazy {
        ReadPagePopupWatchAdTaskListAdapter()
    }

    private val taskViewModel by lazy {
        getViewModel(ReadPagePopupTaskViewModel::class.java)
    }

    val readTaskListAdapter: ReadPagePopupReadTaskListAdapter by lazy {
        ReadPagePopupReadTaskListAdapter()
    }

    /**
     * The order matters: views are bound and the observers registered first, then the content is
     * hidden and the progress dialog shown, and only then is the first fetch requested.
     */
    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        val rootView = view.findViewById<View>(R.id.rootView)
        this.rootView = rootView
        rootView.setOnClickListener(this)
        view.findViewById<ImageView>(R.id.questionBtn).setOnClickListener(this)

        coinView = view.findViewById<TextView>(R.id.coinView)
        freeCoinView = view.findViewById<TextView>(R.id.freeCoinView)
        pointView = view.findViewById<TextView>(R.id.pointView)
        watchAdTaskContentView = view.findViewById<TextView>(R.id.watchAdTaskContentView)
        watchAdTaskContentPointView = view.findViewById<TextView>(R.id.watchAdTaskContentPointView)
        watchAdTaskSubContentView = view.findViewById<TextView>(R.id.watchAdTaskSubContentView)

        watchAdTaskTipView = view.findViewById(R.id.watchAdTaskTipView)

        // Only an item that has been watched but not yet rewarded starts a claim. Taps on any
        // other item do nothing.
        watchAdTaskListAdapter.setOnItemClickListener { adapter, view, position ->
            val item =
                watchAdTaskListAdapter.getItem(position) ?: return@setOnItemClickListener

            if (item.hasWatched && !item.hasGetReward) {
                taskViewModel.receiveWatchAdTaskReward(item.id)
            }
        }

        watchAdTaskRecyclerView = view.findViewById<RecyclerView>(R.id.watchAdTaskRecyclerView)
        watchAdTaskRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {

            // Each item after the first is pulled 2dp to the left, so neighbours overlap by that
            // much. Position 0 gets 0, and position 3 gets a left inset of -getDp(2).
            val leftOffset = -getDp(2)
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // For a view no longer bound, getChildAdapterPosition returns -1, which is not 0,
                // so it gets leftOffset. Any exception is only printed, leaving outRect as set by
                // super.
                try {
                    val childAdapterPosition = parent.getChildAdapterPosition(view)
                    val offset = if (childAdapterPosition == 0) {
                        0.toInt()
                    } else {
                        leftOffset
                    }
                    outRect.set(offset, 0, 0, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        watchAdTaskRecyclerView.layoutManager =
            LinearLayoutManager(watchAdTaskRecyclerView.context, RecyclerView.HORIZONTAL, false)
        watchAdTaskRecyclerView.adapter = watchAdTaskListAdapter
        // Moves the reward tip along with the horizontal scroll so it stays over its item.
        watchAdTaskRecyclerView.addOnScrollListener(watchAdScrollListener)
        watchBtn = view.findViewById<ReadPagePopupWatchAdTaskWatchBtn>(R.id.watchBtn)
        watchBtn.throttleClick({
            onWatchButtonClick()
        })

        watchBtn.isEnabled = true

        moreBtn = view.findViewById(R.id.moreBtn)
        moreBtn.setOnClickListener(this)
        moreBtn.paint.apply {
            flags = android.graphics.Paint.UNDERLINE_TEXT_FLAG
            isAntiAlias = true
        }
        view.findViewById<ImageView>(R.id.closeBtn).setOnClickListener(this)
        ruleView = view.findViewById<TextView>(R.id.ruleView)
        maskView = view.findViewById(R.id.maskView)
        // Night mode is read once at creation. The mask stays as set even if the reader's theme
        // changes while the dialog is open.
        if (ReadBookControl.getInstance().isNight) {
            maskView.visibility = View.VISIBLE
        } else {
            maskView.visibility = View.GONE
        }

        readTaskViewStub = view.findViewById(R.id.readTaskViewStub)

        // After a rewarded ad is reported, the watch progress is reported only when this fragment
        // owns the helper and no read-page cooling countdown is running. The page is refetched in
        // every case.
        LiveEventBus.get<Any>("watchRewardAdReportSuccess")
            .observe(this) {
                if (autoReportEnabled && !WatchAdTaskCoolingManager.isReadPageRunning) {
                    adHelper.reportWatchReward()
                }

                taskViewModel.getReadPagePopupTask()
            }

        // Each page delivered closes the loading dialog, reveals the content and redraws
        // everything from the new page.
        taskViewModel.taskPageObservable.observe(this) {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
            showMask()
            taskPage = it

            bindWatchAdTask()
        }

        taskViewModel.receiveWatchAdTaskRewardObservable.observe(this) {
            // gainType 2 pays into the free-coin balance and any other value pays into points.
            // The reward is added to the taskPage balance, so rewards claimed before the next
            // refetch accumulate in the display.
            if (it.gainType == 2) {
                taskPage = taskPage.copy(balanceGift = taskPage.balanceGift + it.point)
                freeCoinView.text = taskPage.balanceGift.toString()

            } else {
                taskPage = taskPage.copy(balancePoint = taskPage.balancePoint + it.point)
                pointView.text = taskPage.balancePoint.toString()

            }

            // Claiming changes which item, if any, is pending a reward, so the tip must be placed
            // again.
            watchAdTaskListAdapter.claimRewards()
            updateWatchTipPosition()
            // Tells bookshelf listeners that the watch-ad task state changed.
            LiveEventBus.get<Unit>("notifyBookshelfWatchAdTaskUpdate").post(Unit)
        }

        // A read-task reward refetches the whole page instead of patching balances. The extra-ad
        // dialog opens only when extraAd is present and hasExtraAd is true.
        taskViewModel.receiveReadTaskRewardObservable.observe(this) {
            taskViewModel.getReadPagePopupTask()
            val ad = it.extraAd ?: return@observe

            if (ad.hasExtraAd) {
                ReceiveReadTaskRewardWatchAdFragment
                    .newInstance(ad)
                    .show(parentFragmentManager, "receiveReadTaskRewardWatchAdFragment")
            }
        }

        // The content stays invisible, with no window dim, until a page arrives or the progress
        // dialog is dismissed. showMask then reverses both.
        hideMask()

        progressDialog = SimpleProgressDialog(requireContext())
        progressDialog.setMaxShowTime(10L)
        progressDialog.show()
        progressDialog.setStatusText(resources.getString(R.string.loading))
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)

        // However the progress dialog ends up dismissed, this listener reveals the content.
        // showMask returns early if the content is already visible.
        progressDialog.setOnDismissListener {
            showMask()
        }

        taskViewModel.getReadPagePopupTask()

        // Logs that the reader entered this reward scene.
        AdMobAdsUtils.logAdEvent("admob_enter_scene", "07", "page_task_reward")
    }

    /**
     * Places the watch-ad tip over the item the adapter reports as pending a reward. The tip is
     * hidden when there is none (-1), when that item's view is not currently laid out, or on any
     * exception.
     */
    private fun updateWatchTipPosition() {
        try {
            val rewardIndex = watchAdTaskListAdapter.pendingRewardIndex
            if (rewardIndex == -1) {
                if (watchAdTaskTipView.visibility != View.INVISIBLE) {
                    watchAdTaskTipView.visibility = View.INVISIBLE
                }

                return
            }
            val manager = watchAdTaskRecyclerView.layoutManager
            val findViewByPosition = manager?.findViewByPosition(rewardIndex)
            findViewByPosition ?: run {
                if (watchAdTaskTipView.visibility != View.INVISIBLE) {
                    watchAdTaskTipView.visibility = View.INVISIBLE
                }

                return
            }
            // Visibility is compared before it is set, so repeated scroll callbacks don't reassign
            // an unchanged value.
            if (watchAdTaskTipView.visibility != View.VISIBLE) {
                watchAdTaskTipView.visibility = View.VISIBLE
            }

            // Puts the tip's centre 19.5dp right of the item's left edge. For example, with
            // getDp(19.5f) = 58.5px and a 60px-wide tip, the offset is 28.5, so an item at left
            // 200 gives translationX 228.5.
            if (watchTipOffset == -1f) {
                watchTipOffset =
                    getDp(19.5f) - watchAdTaskTipView.width / 2f
            }

            watchAdTaskTipView.translationX = findViewByPosition.left + watchTipOffset

        } catch (e: Exception) {
            if (watchAdTaskTipView.visibility != View.INVISIBLE) {
                watchAdTaskTipView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Points the read-time tip at the last task item whose needValue is at most readMin. When the
     * tip is placed, its text shows readMin, set in bindReadTask.
     */
    private fun updateReadTipPosition() {
        try {
            val readTime = taskPage.readTask?.readMin ?: 0
            val taskItems = taskPage.readTask?.taskItemList ?: ArrayList()

            // An empty item list hides the tip. Otherwise it is made visible before the checks
            // below decide whether it stays shown.
            if (taskItems.isEmpty()) {
                readTaskTipView!!.visibility = View.INVISIBLE
            } else {
                readTaskTipView!!.visibility = View.VISIBLE
            }
            var taskItem: ReadPagePopupTaskItem? = null
            var lastRewardIndex = -1
            // Keeps the last qualifying index in list order, not the largest needValue.
            taskItems.forEachIndexed { index, it ->
                if (it.needValue <= readTime) {
                    lastRewardIndex = index
                    taskItem = it
                }
            }

            // The tip is hidden when no threshold has been reached, or when the last item was
            // reached and exceeded. With thresholds 10, 30 and 60, a readMin of 5 or 70 hides the
            // tip.
            if (lastRewardIndex < 0
                || (lastRewardIndex == taskItems.size - 1 && taskItem != null
                        && taskItem?.needValue!! < readTime)
            ) {
                if (readTaskTipView!!.visibility != View.INVISIBLE) {
                    readTaskTipView!!.visibility = View.INVISIBLE
                }
                return
            }
            val manager = readTaskRecyclerView!!.layoutManager
            val findViewByPosition = manager?.findViewByPosition(lastRewardIndex)
            if (findViewByPosition == null || taskItem == null) {
                if (readTaskTipView!!.visibility != View.INVISIBLE) {
                    readTaskTipView!!.visibility = View.INVISIBLE
                }
                return
            }

            if (readTaskTipView!!.visibility != View.VISIBLE) {
                readTaskTipView!!.visibility = View.VISIBLE
            }

            // Both offsets are measured once, from the first item found and the tip, and then
            // reused for every item. The left offset centres the tip on the item. The right offset
            // centres the tip on the item's right edge.
            if (readTaskLeftOffset == -1f) {
                readTaskLeftOffset =
                    (findViewByPosition.width - readTaskTipView!!.width) / 2f

                readTaskRightOffset =
                    findViewByPosition.width.toFloat() - readTaskTipView!!.width / 2f
            }

            // An exact match centres the tip on that item. Otherwise readMin lies past it. With
            // thresholds 10, 30 and 60 and a readMin of 45, index 1 is chosen and the tip sits on
            // that item's right edge, between 30 and 60.
            if (taskItem?.needValue == readTime) {
                readTaskTipView!!.translationX = findViewByPosition.left + readTaskLeftOffset
            } else {
                readTaskTipView!!.translationX = findViewByPosition.left + readTaskRightOffset
            }
        } catch (e: Exception) {
            if (readTaskTipView!!.visibility != View.INVISIBLE) {
                readTaskTipView!!.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Returns early if the content is already showing, so the dim is not applied again. Otherwise
     * it dims what lies behind the dialog window by half and reveals the content.
     */
    private fun showMask() {
        if (rootView.visibility == View.VISIBLE) return
        dialog?.window?.apply {

            val layoutParams = attributes
            layoutParams.dimAmount = 0.5f
            this.attributes = layoutParams
        }
        rootView.visibility = View.VISIBLE

    }

    /**
     * Binds the balances, texts and items of the watch-ad task, then picks the button mode. A
     * finished task (progress equal to progressAll) disables the button. A running read-page
     * cooldown switches it to cooling. Otherwise the button follows adHelper progress.
     */
    private fun bindWatchAdTask() {
        coinView.text = taskPage.balanceMoney.toString()
        freeCoinView.text = taskPage.balanceGift.toString()
        pointView.text = taskPage.balancePoint.toString()
        watchAdTaskContentView.text = taskPage.watchAdTask.title
        watchAdTaskContentPointView.text = taskPage.watchAdTask.totalPoints.toString()
        // The description and the rules are server-supplied HTML, rendered as styled text.
        watchAdTaskSubContentView.text = Html.fromHtml(taskPage.watchAdTask.description)
        watchAdTaskListAdapter.setNewData(taskPage.watchAdTask.taskItemList)
        updateWatchTipPosition()

        ruleView.text = Html.fromHtml(taskPage.watchAdTask.ruleStr)
        if (taskPage.watchAdTask.progress == taskPage.watchAdTask.progressAll) {
            setWatchButtonDisabled()

        } else if (WatchAdTaskCoolingManager.isReadPageRunning) {
            setWatchButtonCooling()
        } else {
            adHelper.addProgressListener(progressListener)
        }

        // The read task is bound on every page update, after the watch-ad part.
        bindReadTask()
    }

    private val watchAdScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            updateWatchTipPosition()
        }
    }

    private val readTaskScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            updateReadTipPosition()
        }

    }

    /**
     * A helper this fragment owns is released here. A caller's helper only loses this listener, so
     * the caller can keep using it. The cooling callback and both scroll listeners are detached
     * from objects that can outlive the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (autoReportEnabled) {
            adHelper.release()
        } else {
            adHelper.removeProgressListener(progressListener)
        }
        WatchAdTaskCoolingManager.removeReadPageCallback(coolingListener)
        watchAdTaskRecyclerView.removeOnScrollListener(watchAdScrollListener)
        readTaskRecyclerView?.removeOnScrollListener(readTaskScrollListener)
    }

    override fun onStart() {
        super.onStart()
        // The dialog window fills the screen width and is as tall as its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * onStart always passes 1f, which returns the button to the watchable mode unless the task is
     * complete. The other two callbacks forward the real fraction.
     */
    private val progressListener = object : WatchAdProgressHelper.ProgressListener {
        override fun onStart(progress: Float) {
            updateWatchProgress(1f)
        }

        override fun onProgressChanged(progress: Float) {
            updateWatchProgress(progress)
        }

        override fun onProgress(progress: Float) {
            updateWatchProgress(progress)
        }
    }

    companion object {
        /**
         * sendId is stored in the arguments under "sendId". The dialog is made non-cancelable, so
         * it closes only through the close or more buttons. A non-null helper is shared with the
         * caller and turns off auto-reporting.
         */
        fun newInstance(
            adHelper: WatchAdProgressHelper?,
            sendId : String = "",
        ): ReadPagePopupTaskDialogFragment {
            val dialog = ReadPagePopupTaskDialogFragment()
            val args = Bundle()
            args.putString("sendId", sendId)
            dialog.arguments = args
            dialog.isCancelable = false
            adHelper?.let {
                dialog.autoReportEnabled = false
                dialog.adHelper = it
            }
            return dialog
        }
    }

    /**
     * Used when the task is complete. Marks the button with stateLoading, disables it and resets
     * its text.
     */
    private fun setWatchButtonDisabled() {
        if (buttonState == stateLoading) return
        buttonState = stateLoading
        watchBtn.isEnabled = false
        watchBtn.setWatchText(resources.getString(R.string.watch))
    }

    /**
     * Returns the button to the watchable mode with its plain label.
     */
    private fun setWatchButtonEnabled() {
        if (buttonState == stateIdle) return
        buttonState = stateIdle
        watchBtn.isEnabled = true
        watchBtn.setWatchText(resources.getString(R.string.watch))
    }

    /**
     * Removes the window dim and hides the content, keeping its layout space, until showMask runs.
     */
    private fun hideMask() {
        dialog?.window?.apply {
            val layoutParams = attributes
            layoutParams.dimAmount = 0f
            this.attributes = layoutParams
        }
        rootView.visibility = View.INVISIBLE
    }

    /**
     * The question button shows the rules. A tap on the root view hides them. Every click,
     * including ones with no matching branch, is passed to trackViewOnClick.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.questionBtn -> {
                try {
                    ruleView.visibility = View.VISIBLE
                }catch (e: Throwable){

                }

            }

            R.id.rootView -> {
                try {
                    ruleView.visibility = View.GONE
                }catch (e: Throwable){

                }
            }

            R.id.moreBtn -> {
                SensorsDataHelper.reportCDClickPosition(50340200L)
                // The task-centre link comes from the signed-in user's bonus config. A missing or
                // blank link leaves the dialog open and does nothing else.
                val readPageTaskCenterUrl = UserManager.user?.bonusLinkConfig?.readPageTaskCenterUrl ?: ""
                if (readPageTaskCenterUrl.isNotBlank()) {
                    NdActionUtil.ActionUrl(
                        activity,
                        readPageTaskCenterUrl,
                    )
                    dismiss()
                }
            }

            // Logs the cancellation before closing.
            R.id.closeBtn -> {
                AdMobAdsUtils.logAdEvent("admob_cancel_watch", "09", "page_task_reward")
                dismiss()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }


    /**
     * While a watch is in progress the click only shows a toast, and while cooling it opens the
     * cooling dialog. Any other mode opens the task's watchLink if it is non-blank, tagging the ad
     * with this scene's source and placement.
     */
    private fun onWatchButtonClick() {
        if (buttonState == stateProgress) {
            ToastUtil.showToast(
                context,
                R.string.watch_ad_freezing_toast
            )
        } else if (buttonState == stateCooling) {
            WatchAdTaskCoolingFragment.newInstance(2).show(childFragmentManager, "watchAdTaskCoolingFragment")
        } else {
            val watchLink = taskPage.watchAdTask.watchLink
            if (watchLink.isNullOrBlank().not()) {
                NdActionUtil.ActionUrl(
                    activity,
                    taskPage.watchAdTask.watchLink,
                    LocalNdActionExtraParams(
                        watchRewardAdFrom = "readPagePopupTask",
                        //音译为任务激励广告
                        watchRewardAdTarget = "TaskRewardAd",
                        admobReportToFirebasePlacementId = "page_task_reward",
                    )
                )

                // Logged only when a link was actually opened.
                AdMobAdsUtils.logAdEvent("admob_proceed_to_watch", "08", "page_task_reward")
            }
        }


    }


    /**
     * Completion takes precedence over progress. Exactly 1f returns the button to idle, and any
     * other value shows the partial progress. For example, 0.4f sets stateProgress and draws 40%
     * on the button.
     */
    private fun updateWatchProgress(progress: Float) {
        if (taskPage.watchAdTask.progress == taskPage.watchAdTask.progressAll) {
            setWatchButtonDisabled()

        } else if (progress == 1f) {
            setWatchButtonEnabled()
        } else {
            buttonState = stateProgress
            watchBtn.isEnabled = true
            watchBtn.setProgress(progress)
        }
    }

    /**
     * Registers for countdown callbacks at most once per entry into cooling. The button stays
     * enabled so a tap can open the cooling dialog.
     */
    private fun setWatchButtonCooling() {
        if (buttonState == stateCooling) return
        buttonState = stateCooling
        WatchAdTaskCoolingManager.addReadPageCallback(coolingListener)
        watchBtn.isEnabled = true
    }

    /**
     * Uses the same precedence as updateWatchProgress. Completion disables the button, 1f ends
     * cooling, and anything else shows the countdown fraction and the remaining-time text.
     */
    private fun updateCoolingProgress(progress: Float, remaining: String) {
        if (taskPage.watchAdTask.progress == taskPage.watchAdTask.progressAll) {
            setWatchButtonDisabled()

        } else if (progress == 1f) {
            setWatchButtonEnabled()
        } else {
            buttonState = stateCooling
            watchBtn.isEnabled = true
            watchBtn.updateProgressText(progress, remaining)
        }
    }

    /**
     * A page without a read task hides the section if it was already inflated. The stub is
     * inflated at most once, since readTaskRootView is set on the first success. If inflation
     * throws, the error is swallowed, readTaskRootView stays null and the binding block below
     * returns early.
     */
    private fun bindReadTask() {
        taskPage.readTask ?: run {
            readTaskRootView?.visibility = View.GONE
            return
        }
        if (readTaskRootView == null) {
            try {
                val inflated = readTaskViewStub.inflate()
                readTaskRootView = inflated.findViewById(R.id.readTaskRootView)
                readTaskContentView = inflated.findViewById(R.id.readTaskContentView)
                readTaskContentPointView = inflated.findViewById(R.id.readTaskContentPointView)
                readTaskSubContentView = inflated.findViewById(R.id.readTaskSubContentView)
                readTaskTipView = inflated.findViewById(R.id.readTaskTipView)
                // A claim is made only for an item that has been watched but not yet rewarded. The
                // click is then reported with its position and the item's needValue as the serial.
                readTaskListAdapter.setOnItemClickListener { adapter, view, position ->
                    val item = readTaskListAdapter.getItem(position) ?: return@setOnItemClickListener
                    if (item.hasWatched && !item.hasGetReward) {
                        taskViewModel.receiveReadTaskReward(item.id)

                        val map = HashMap<String, Any>()
                        map["position"] = 50340300L
                        map["serial"] = item.needValue
                        SensorsDataHelper.reportCDClick(map)
                    }

                }
                readTaskRecyclerView = inflated.findViewById(R.id.readTaskRecyclerView)
                readTaskRecyclerView?.layoutManager =
                    LinearLayoutManager(readTaskRecyclerView?.context, RecyclerView.HORIZONTAL, false)
                readTaskRecyclerView?.adapter = readTaskListAdapter
                readTaskRecyclerView?.addOnScrollListener(readTaskScrollListener)
            } catch (ignored: Exception) {

            }
        }

        // Any exception while binding leaves the section as it was.
        try {
            (readTaskRootView ?: return).visibility = View.VISIBLE

            val watchAdTaskContent = taskPage.readTask?.title ?: ""
            readTaskContentView!!.text = watchAdTaskContent

            readTaskContentPointView!!.text = taskPage.readTask?.totalPoints.toString()

            val watchAdTaskSubContent = taskPage.readTask?.description ?: ""
            readTaskSubContentView!!.text = Html.fromHtml(watchAdTaskSubContent)

            // A missing list is treated as empty, which also hides the tip in
            // updateReadTipPosition.
            readTaskListAdapter.setNewData(taskPage.readTask?.taskItemList ?: ArrayList())
            readTaskTipView!!.text = AppBizUtils.getFormattedString(
                CDApplication.RESOURCE_CONTEXT,
                R.string.read_time_real, (taskPage.readTask?.readMin ?: 0).toString()
            )

            // Right after setNewData the items may not be laid out yet. findViewByPosition then
            // returns null and the tip stays hidden until a scroll calls this again.
            updateReadTipPosition()
        } catch (ignored: Exception) {
        }
    }

}
