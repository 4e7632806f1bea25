/*
 * Shows a dialog telling the reader how many points a timed reading task earned, and lets them
 * claim them. A task comes in through newInstance or bindTask and is kept both in a field and in
 * the arguments. doOnViewCreated restores the task from the arguments, binds the views and then
 * calls updateViews. updateViews fills the {0} and {1} placeholders of a string resource, applies
 * day or night styling and colors the point digits. The confirm button submits the task id to the
 * view model, records a click event and closes the dialog.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.ReportReadingTimeReadGetPointTask
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.viewmodel.ReadBookViewModel
import com.tormelin.ereader3.en.R

/**
 * 定时上报阅读时长奖励点数获取
 */
class ReportReadingTimeGetPointFragment : BaseNoTitleDialogFragment() {

    companion object {
        /**
         * The task is stored as a field on the new instance and is also put into the fragment
         * arguments.
         */
        fun newInstance(task: ReportReadingTimeReadGetPointTask): ReportReadingTimeGetPointFragment {
            return ReportReadingTimeGetPointFragment().also {
                it.task = task
                // Kept in the arguments, so a dialog that the system re-creates has them too.
                it.arguments = Bundle().apply {
                    putSerializable("task", task)
                }
            }
        }
    }

    lateinit var contentRootView: View
    lateinit var iconView: ImageView
    lateinit var hintView: TextView
    lateinit var confirmButton: TextView

    /**
     * Starts as an empty task until newInstance, bindTask or the saved arguments replace it.
     */
    private var task = ReportReadingTimeReadGetPointTask()

    /**
     * Looked up on first access, which happens in the confirm click handler.
     */
    private val viewModel by lazy {
        getActivityViewModel(ReadBookViewModel::class.java)
    }

    /**
     * The views must already be bound by doOnViewCreated, because updateViews writes to the
     * lateinit fields. When arguments is null, only the field is updated.
     */
    fun bindTask(task: ReportReadingTimeReadGetPointTask) {
        this.task = task
        arguments?.putSerializable("task", task)
        updateViews()
    }

    fun updateViews() {
        val hintOrg =
            resources.getString(R.string.report_reading_time_get_point_hint)
        val point = task.getPoint
        val hint =
            hintOrg.replace("{0}", task.readMin.toString(), false).replace(
                "{1}",
                point.toString(),
                false
            )
        val spannable = SpannableString(hint)

        // Assigned in both branches, so the point highlight follows the day or night theme.
        val color: Int
        if (ReadBookControl.getInstance().isNight) {
            //夜间颜色处理
            contentRootView.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_bg_night)
            iconView.setImageResource(R.drawable.read_page_tip_fragment_dialog_icon_night)
            hintView.setTextColor(Color.parseColor("#b3ffffff"))
            color = Color.parseColor("#b3f450a1")
            confirmButton.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_btn_bg_night)
            confirmButton.setTextColor(Color.parseColor("#b3ffffff"))
        } else {
            //白天颜色处理
            contentRootView.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_bg)
            iconView.setImageResource(R.drawable.read_page_tip_fragment_dialog_icon)
            hintView.setTextColor(Color.parseColor("#ffffff"))
            color = Color.parseColor("#f450a1")
            confirmButton.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_btn_bg)
            confirmButton.setTextColor(Color.parseColor("#ffffff"))
        }
        //处理数字
        try {
            // Highlights the point digits where {1} was placed. If it is not found, indexOf
            // gives -1 and setSpan throws, so the catch falls back to the plain hint.
            val coinPosition: Int = hintOrg.replace("{0}", task.readMin.toString(), false).indexOf("{1}")
            // Example: for the hint "Read {0} min, get {1} points" with readMin 30 and point 5,
            // the {1} index is 17, so the span covers 17 to 18, which is "5". Searching after
            // replacing only {0} gives the same index as in the final text.
            spannable.setSpan(
                ForegroundColorSpan(color),
                coinPosition,
                coinPosition + point.toString().length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            hintView.text = spannable
        } catch (e: java.lang.Exception) {
            hintView.text = hint
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_report_reading_time_get_point
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // The saved task wins when present and of the right type; otherwise the field keeps its
        // value.
        arguments?.let { task = it.getSerializable("task") as? ReportReadingTimeReadGetPointTask ?: task }
        // Dims the background only while a ReadPagePopupTaskDialogFragment is in the same fragment
        // manager; otherwise nothing behind the dialog is dimmed.
        val popupDialog = parentFragmentManager.fragments.any { it is ReadPagePopupTaskDialogFragment }
        dialog?.window?.run {
            attributes = attributes.apply {
                if (popupDialog) {
                    dimAmount = 0.5f
                } else {
                    dimAmount = 0f
                }
            }
        }

        // All four views must be found before updateViews runs.
        contentRootView = view.findViewById(R.id.contentRootView)
        iconView = view.findViewById(R.id.iconView)
        hintView = view.findViewById(R.id.hintView)
        confirmButton = view.findViewById(R.id.confirmBtn)
        confirmButton.setOnClickListener {
            // The click and exposure reports send the same position value, with readMin as serial.
            viewModel.submitTask(task.taskId)
            SensorsDataHelper.reportCDClick(hashMapOf<String, Any>("position" to 50340301L, "serial" to task.readMin))
            dismiss()
        }
        // Runs after the arguments restore, so the hint shows the restored task.
        updateViews()
        SensorsDataHelper.reportCDExposure(hashMapOf<String, Any>("position" to 50340301L, "serial" to task.readMin))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
