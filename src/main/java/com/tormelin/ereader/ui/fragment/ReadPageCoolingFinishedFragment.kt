package com.tormelin.ereader.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader3.en.R

/**
 * Tells the reader that the wait after watching ads is over; its button opens the reading-task
 * popup to watch the next ad. The host hears when it closes.
 */
class ReadPageCoolingFinishedFragment : BaseNoTitleDialogFragment() {

    interface OnDismissListener {
        fun onDismiss()
    }

    var onDismissListener: OnDismissListener? = null

    companion object {
        fun newInstance(listener: OnDismissListener? = null) = ReadPageCoolingFinishedFragment().apply {
            onDismissListener = listener
        }
    }

    override fun getLayoutResId() = R.layout.fragment_dialog_read_page_cooling_finished

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.confirmBtn).setOnClickListener {
            ReadPagePopupTaskDialogFragment.newInstance(null).show(parentFragmentManager, "readPagePopupTaskDialogFragment")
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss()
    }
}
