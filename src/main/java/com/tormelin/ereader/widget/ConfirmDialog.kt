package com.tormelin.ereader.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.tormelin.ereader3.en.R

/**
 * A question with a title, a message and two buttons; [listener] hears which one was tapped and
 * closes the dialog.
 */
class ConfirmDialog(context: Context) : Dialog(context, com.tormelin.ereader.core.R.style.CDThemeDialog) {

    interface Listener {
        fun onCancel()
        fun onConfirm()
    }

    var listener: Listener? = null

    init {
        setContentView(R.layout.dialog_confirm)
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener { listener?.onCancel() ?: dismiss() }
        findViewById<TextView>(R.id.confirmBtn).setOnClickListener { listener?.onConfirm() ?: dismiss() }
    }

    override fun setTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.titleView).apply {
            text = title
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun setTitle(@StringRes titleId: Int) {
        setTitle(context.getString(titleId))
    }

    fun setMessage(@StringRes message: Int) {
        findViewById<TextView>(R.id.messageView).apply {
            setText(message)
            visibility = View.VISIBLE
        }
    }

    fun setPositiveText(@StringRes text: Int) {
        findViewById<TextView>(R.id.confirmBtn).setText(text)
    }
}
