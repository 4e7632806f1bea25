/*
 * Shows short or given-length toasts from text or a string resource. Nothing is shown without a
 * context or, for the text form, when the text is null or empty.
 */
package com.tormelin.ereader.core.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

object ToastUtil {

    fun showToast(context: Context?, text: String?, duration: Int = Toast.LENGTH_SHORT) {
        if (context == null || text.isNullOrEmpty()) return
        Toast.makeText(context, text, duration).show()
    }

    /**
     * The resource id goes straight to Toast, which looks up the string itself.
     */
    fun showToast(context: Context?, @StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
        if (context == null) return
        Toast.makeText(context, resId, duration).show()
    }

    fun showToastShort(context: Context?, text: String?) = showToast(context, text, Toast.LENGTH_SHORT)
}
