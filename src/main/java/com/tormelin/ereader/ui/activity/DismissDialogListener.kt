/*
 * Cancelling just dismisses the same dialog this listener was built with.
 */
package com.tormelin.ereader.ui.activity

import com.tormelin.ereader.widget.CancelableDialog

class DismissDialogListener(
    private val dialog: CancelableDialog,
) : CancelableDialog.DismissListener {
    override fun onCancel() {
        dialog.dismiss()
    }
}
