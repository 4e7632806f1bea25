/*
 * Shows a short toast-like dialog with the HTML remark of a ReceiveTaskPointRewardExtraAd carried
 * in its arguments. show posts a five-second auto-close on a main-thread Handler, and dismiss
 * clears that Handler so the delayed close cannot fire later. The background is dimmed only when a
 * ReadPagePopupTaskDialogFragment sits in the same fragment manager. Colours and the choice of
 * remark text follow the reader's night mode.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.model.ReceiveTaskPointRewardExtraAd
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader3.en.R

class ReceiveReadTaskRewardToastFragment : BaseNoTitleDialogFragment() {

    lateinit var contentRootView: View
    lateinit var hintView: TextView

    /**
     * Read from the arguments that newInstance sets, so a fragment the system recreates has it too.
     * The empty default is used only when the arguments lack it.
     */
    private val extraAd: ReceiveTaskPointRewardExtraAd by lazy {
        arguments?.getSerializable("extraAd") as? ReceiveTaskPointRewardExtraAd ?: ReceiveTaskPointRewardExtraAd()
    }
    private var handler: Handler? = null

    override fun getLayoutResId() = R.layout.fragment_dialog_receive_read_task_reward_toast

    /**
     * Clears any pending auto-close after a manual or automatic dismiss. Errors while clearing are
     * ignored.
     */
    override fun dismiss() {
        super.dismiss()
        try {
            handler?.removeCallbacksAndMessages(null)
            handler = null
        } catch (_: Exception) {
        }
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // Dim the background only while the popup task dialog is also shown
        val hasPopupFragment = parentFragmentManager.fragments.any {
            it is ReadPagePopupTaskDialogFragment
        }
        // There is no window when the dialog is null. The attributes are assigned back so the new
        // dim amount takes effect.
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
        hintView = view.findViewById(R.id.hintView)
        val isNight = ReadBookControl.getInstance().isNight

        // Night mode shows extraAdBlackRemark and day mode shows extraAdRemark. A null remark
        // leaves the hint empty.
        val remarkText: String?
        if (isNight) {
            contentRootView.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_bg_night)
            hintView.setTextColor(Color.parseColor("#b3ffffff"))
            remarkText = extraAd.extraAdBlackRemark
        } else {
            contentRootView.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_bg)
            hintView.setTextColor(Color.parseColor("#ffffff"))
            remarkText = extraAd.extraAdRemark
        }
        AppBizUtils.setHtmlText(hintView, remarkText ?: "")
    }

    /**
     * The timer is started only after super.show. Each show replaces the handler with a new one.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        try {
            // Close the toast automatically after five seconds
            handler = Handler(Looper.getMainLooper())
            handler?.postDelayed({
                try {
                    // Closes only a dialog that still exists and is showing. If that check throws,
                    // dismiss is called anyway.
                    if (dialog != null && dialog!!.isShowing) {
                        dismiss()
                    }
                } catch (e: Exception) {
                    dismiss()
                }
            }, 5000L)
        } catch (_: Exception) {
        }
    }

    companion object {
        fun newInstance(ad: ReceiveTaskPointRewardExtraAd): ReceiveReadTaskRewardToastFragment {
            val fragment = ReceiveReadTaskRewardToastFragment()
            // Kept in the arguments, so a dialog that the system re-creates has it too.
            fragment.arguments = Bundle().apply {
                putSerializable("extraAd", ad)
            }
            return fragment
        }
    }
}
