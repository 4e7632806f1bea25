/*
 * Handles the two buttons of a bulk-purchase dialog. Confirming notifies the activity, asks the
 * view model to buy using the page content's value, and then closes the dialog.
 */
package com.tormelin.ereader.ui.activity

import state.ResourceState
import com.tormelin.ereader.model.BulkBuyConfirmPage
import com.tormelin.ereader.widget.BookshelfCheckDialog

class BulkBuyConfirmListener(
    private val dialog: BookshelfCheckDialog,
    private val activity: ReadBookActivity,
    private val pageState: ResourceState.Success<BulkBuyConfirmPage>,
) : BookshelfCheckDialog.ConfirmCancelListener {
    override fun onConfirm() {
        activity.handlePurchaseComplete()
        // When the page data or its content is null, an empty string is passed, and the purchase
        // call still runs.
        activity.viewModel.buyBulk(
            activity.bookId,
            activity.chapterId,
            pageState.data?.content?.value ?: ""
        )
        dialog.dismiss()
    }

    override fun onCancel() {
        dialog.dismiss()
    }
}
