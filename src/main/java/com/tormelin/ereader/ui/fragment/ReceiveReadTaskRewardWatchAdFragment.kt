/*
 * Shows a dialog offering an ad watch for a reading-task reward, built from a
 * ReceiveTaskPointRewardExtraAd kept in its arguments. The confirm button opens extraAdLink
 * through NdActionUtil and then closes the dialog. It uses the same dimming rule as the reward
 * toast: the background dims only when a ReadPagePopupTaskDialogFragment is in the same fragment
 * manager. Each time the view is created, an exposure carrying taskNeedValue as "serial" is
 * reported.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.model.ReceiveTaskPointRewardExtraAd
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader3.en.R

class ReceiveReadTaskRewardWatchAdFragment : BaseNoTitleDialogFragment() {

    lateinit var contentRootView: View
    lateinit var titleView: TextView
    lateinit var hintView: TextView
    lateinit var confirmBtn: View
    lateinit var confirmBtnTextView: TextView

    /**
     * Read from the arguments that newInstance sets, so a fragment the system recreates has it too.
     * The empty default is used only when the arguments lack it.
     */
    private val extraAd: ReceiveTaskPointRewardExtraAd by lazy {
        arguments?.getSerializable("extraAd") as? ReceiveTaskPointRewardExtraAd ?: ReceiveTaskPointRewardExtraAd()
    }

    override fun getLayoutResId() = R.layout.fragment_dialog_receive_read_task_reward_watch_ad

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // Dim the background only while the popup task dialog is also shown
        val hasPopupFragment = parentFragmentManager.fragments.any {
            it is ReadPagePopupTaskDialogFragment
        }
        // The dialog may have no window yet, in which case no dim is set. The attributes are
        // assigned back so the change takes effect.
        dialog?.window?.let {
            val layoutParams = it.attributes
            if (hasPopupFragment) {
                layoutParams.dimAmount = 0.5f
            } else {
                layoutParams.dimAmount = 0f
            }
            it.attributes = layoutParams
        }
        contentRootView = view.findViewById(R.id.contentRootView)
        titleView = view.findViewById(R.id.titleView)
        hintView = view.findViewById(R.id.hintView)
        confirmBtn = view.findViewById(R.id.confirmBtn)
        // Each tap opens the link first and then dismisses, so the action starts even though the
        // dialog closes straight after.
        confirmBtn.setOnClickListener {
            NdActionUtil.openAction(activity, extraAd.extraAdLink)
            dismiss()
        }
        confirmBtnTextView = view.findViewById(R.id.confirmBtnTextView)
        val isNight = ReadBookControl.getInstance().isNight
        if (isNight) {
            contentRootView.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_bg_night)
            titleView.setTextColor(Color.parseColor("#b3ffffff"))
            hintView.setTextColor(Color.parseColor("#b3ffffff"))
            hintView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.receive_read_task_reward_watch_ad_hint_icon_night, 0, 0)
            confirmBtn.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_btn_bg_night)
            confirmBtnTextView.setTextColor(Color.parseColor("#b3ffffff"))
        } else {
            contentRootView.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_bg)
            titleView.setTextColor(Color.parseColor("#ffffff"))
            hintView.setTextColor(Color.parseColor("#ffffff"))
            hintView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.receive_read_task_reward_watch_ad_hint_icon, 0, 0)
            confirmBtn.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_btn_bg)
            confirmBtnTextView.setTextColor(Color.parseColor("#ffffff"))
        }
        // Both modes show extraAdRemark. Unlike the toast, night mode does not switch to the black
        // remark.
        hintView.text = extraAd.extraAdRemark

        // Reported from doOnViewCreated, so a recreated view reports the exposure again.
        SensorsDataHelper.reportCDExposure(HashMap<String, Any>().apply {
            put("position", 50340302L)
            put("serial", extraAd.taskNeedValue)
        })
    }

    companion object {
        fun newInstance(extraAd: ReceiveTaskPointRewardExtraAd): ReceiveReadTaskRewardWatchAdFragment {
            val fragment = ReceiveReadTaskRewardWatchAdFragment()
            // Kept in the arguments, so a dialog that the system re-creates has it too.
            fragment.arguments = Bundle().apply {
                putSerializable("extraAd", extraAd)
            }
            return fragment
        }
    }
}
