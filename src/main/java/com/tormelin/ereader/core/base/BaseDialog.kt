package com.tormelin.ereader.core.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.tormelin.ereader.core.R

/**
 * A dialog without title; the subclass sets its content in onCreateDialog.
 */
abstract class BaseDialog(context: Context) : Dialog(context, R.style.CDThemeDialog) {

    abstract val contentViewResId: Int

    abstract fun onCreateDialog(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateDialog(savedInstanceState)
    }
}
