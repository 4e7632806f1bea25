/*
 * Handles the two buttons of a dialog about a reading chapter, and each click first reports its
 * position to SensorsDataHelper. Confirming deletes the stored chapter file and reloads the
 * chapter. Both buttons dismiss the dialog and refresh the read state.
 */
package com.tormelin.ereader.ui.activity

import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.widget.BookshelfCheckDialog

class RewardedAdDialogListener(
    private val dialog: BookshelfCheckDialog,
    private val activity: ReadBookActivity,
    private val info: ReadPageChapterInfo,
) : BookshelfCheckDialog.ConfirmCancelListener {
    override fun onCancel() {
        SensorsDataHelper.reportCDClickPosition(50010100L)
        dialog.dismiss()
        activity.refreshReadState()
    }

    override fun onConfirm() {
        SensorsDataHelper.reportCDClickPosition(50010200L)
        BookChapterManager.deleteChapterFile(activity.bookId, info.chapter.id)
        activity.reloadChapter()
        dialog.dismiss()
        activity.refreshReadState()
    }
}
