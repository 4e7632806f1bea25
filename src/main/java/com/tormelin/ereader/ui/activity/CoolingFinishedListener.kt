/*
 * Clears the activity's book-loading flag once the cooling-finished fragment reports that it was
 * dismissed.
 */
package com.tormelin.ereader.ui.activity

import com.tormelin.ereader.ui.fragment.ReadPageCoolingFinishedFragment

class CoolingFinishedListener(
    private val activity: ReadBookActivity,
) : ReadPageCoolingFinishedFragment.OnDismissListener {
    override fun onDismiss() {
        activity.isLoadingBook = false
    }
}
