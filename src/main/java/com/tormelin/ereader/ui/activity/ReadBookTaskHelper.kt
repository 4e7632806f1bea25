package com.tormelin.ereader.ui.activity

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReportReadingTimeResult
import com.tormelin.ereader.model.ReportReadingTimeReturnRead
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.page.additionalpage.ReadPagePopupTaskEntryInfoView
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.fragment.ReadPageCoolingFinishedFragment
import com.tormelin.ereader.ui.fragment.ReadPagePopupTaskDialogFragment
import com.tormelin.ereader.ui.fragment.ReceiveReadTaskRewardToastFragment
import com.tormelin.ereader.ui.fragment.ReceiveReadTaskRewardWatchAdFragment
import com.tormelin.ereader.ui.fragment.ReportReadingTimeGetPointFragment
import com.tormelin.ereader.ui.fragment.ReturnReadRechargeRecommendCoinItemFragment
import com.tormelin.ereader.ui.fragment.ReturnReadRechargeRecommendCoinsBundleFragment
import com.tormelin.ereader.ui.fragment.ReturnReadRechargeRecommendSVIPFragment
import com.tormelin.ereader.ui.fragment.ReturnReadRecommendFragment
import com.tormelin.ereader.util.WatchAdProgressHelper
import com.tormelin.ereader.util.WatchAdTaskCoolingManager
import kotlinx.coroutines.launch

/**
 * The reader's tasks and leave offers: the welfare-task entry on the page opens the task popup;
 * the reading time, reported every minute while reading, may bring a reading-time task to claim
 * and decides the books recommended when the reader leaves; leaving a locked chapter first asks
 * the server for a recharge offer. The offers shown on leaving finish the reader when closed.
 */
class ReadBookTaskHelper(private val activity: ReadBookActivity) {

    private val adHelper = WatchAdProgressHelper()
    private val handler = Handler(Looper.getMainLooper())
    private var entryView: ReadPagePopupTaskEntryInfoView? = null
    private var returnRead: ReportReadingTimeReturnRead? = null
    private var fetching = false
    private var rechargeOffered = false

    private val reportTask = object : Runnable {
        override fun run() {
            activity.reportReadingTime()
            handler.postDelayed(this, REPORT_INTERVAL_MILLIS)
        }
    }

    fun observe() {
        LiveEventBus.get<Unit>("readPagePopupTaskEntryInfoClick").observe(activity) {
            if (activity.supportFragmentManager.findFragmentByTag(TAG_TASK_POPUP) == null) {
                ReadPagePopupTaskDialogFragment.newInstance(adHelper).show(activity.supportFragmentManager, TAG_TASK_POPUP)
            }
        }
        LiveEventBus.get<Any>("readPageInvalidate").observe(activity) { entryView?.updateIcon() }
        LiveEventBus.get<ReportReadingTimeResult>("readPageReportReadingTimeResult").observe(activity) { result ->
            result.returnReadRecommend?.let { returnRead = it }
            val task = result.readGetPointTask ?: return@observe
            val shown = activity.supportFragmentManager.findFragmentByTag(TAG_READ_TIME_TASK) as? ReportReadingTimeGetPointFragment
            if (shown != null) shown.bindTask(task)
            else ReportReadingTimeGetPointFragment.newInstance(task).show(activity.supportFragmentManager, TAG_READ_TIME_TASK)
        }
        LiveEventBus.get<Unit>("showReadPageCoolingFinishedDialog").observe(activity) {
            ReadPageCoolingFinishedFragment.newInstance(CoolingFinishedListener(activity))
                .show(activity.supportFragmentManager, "readPageCoolingFinishedFragment")
        }
        activity.viewModel.taskRewardEvent.observe(activity) { reward ->
            val ad = reward.extraAd ?: return@observe
            if (ad.hasExtraAd) {
                ReceiveReadTaskRewardWatchAdFragment.newInstance(ad).show(activity.supportFragmentManager, "receiveReadTaskRewardWatchAdFragment")
            } else {
                ReceiveReadTaskRewardToastFragment.newInstance(ad).show(activity.supportFragmentManager, "receiveReadTaskRewardToastFragment")
            }
        }
    }

    /** Puts the book's welfare-task entry on the page, when the book has one, and its ad cooling rule. */
    fun onBookLoaded(bookInfo: ReadPageBookInfo) {
        WatchAdTaskCoolingManager.updateRule(bookInfo.watchAdTaskCoolingRule)
        entryView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        entryView = null
        if (!bookInfo.popupTaskEntryInfo.isValid()) return
        val view = ReadPagePopupTaskEntryInfoView(activity)
        view.setData(bookInfo)
        bookInfo.readPagePopupTaskEntryInfoView = view
        activity.findViewById<ViewGroup>(android.R.id.content).addView(
            view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL)
        )
        entryView = view
    }

    fun onResume() {
        handler.postDelayed(reportTask, REPORT_INTERVAL_MILLIS)
    }

    /** A reader closing tells AppBizDataManager the book left (the screen shown next may push a book). */
    fun onPause() {
        handler.removeCallbacks(reportTask)
        if (activity.isFinishing) AppBizDataManager.setReadPageInfo(activity.bookId, activity.chapterId)
    }

    fun onDestroy() {
        handler.removeCallbacks(reportTask)
        adHelper.release()
    }

    /**
     * Shows the offer for a reader leaving the book, if any: a recharge offer when the chapter is
     * locked and the server makes one, else the recommended books the last reading-time report
     * asked for. False when there is none and the reader closes as usual.
     */
    fun onBackPressed(chapterLocked: Boolean, bookId: String): Boolean {
        if (fetching) return true
        if (chapterLocked && !rechargeOffered) {
            fetching = true
            rechargeOffered = true
            activity.lifecycleScope.launch {
                val info = (PayBizManager.getReturnRechargeRecommendPage(bookId) as? RequestResult.Success)?.value
                    ?.takeIf { it.isShow }?.info?.takeIf { it.isEffective }
                fetching = false
                val fm = activity.supportFragmentManager
                when {
                    info?.svipItem != null -> ReturnReadRechargeRecommendSVIPFragment.newInstance(PAGE_NAME, info, bookId, "").show(fm, TAG_LEAVE)
                    info?.cardInfo != null -> ReturnReadRechargeRecommendCoinsBundleFragment.newInstance("", info, PAGE_NAME, bookId).show(fm, TAG_LEAVE)
                    info?.coinShopItem != null -> ReturnReadRechargeRecommendCoinItemFragment.newInstance("", info, PAGE_NAME, bookId).show(fm, TAG_LEAVE)
                    !showReturnRead(bookId) -> activity.finish()
                }
            }
            return true
        }
        return showReturnRead(bookId)
    }

    private fun showReturnRead(bookId: String): Boolean {
        val offer = returnRead?.takeIf { it.isShow } ?: return false
        returnRead = null
        ReturnReadRecommendFragment.newInstance(bookId, PAGE_NAME, offer.showType, offer.hasRewardList, "", "")
            .show(activity.supportFragmentManager, TAG_LEAVE)
        return true
    }

    private companion object {
        const val REPORT_INTERVAL_MILLIS = 60_000L
        const val PAGE_NAME = "readPage"
        const val TAG_TASK_POPUP = "readPagePopupTaskDialogFragment"
        const val TAG_READ_TIME_TASK = "reportReadingTimeGetPointFragment"
        const val TAG_LEAVE = "returnReadFragment"
    }
}
