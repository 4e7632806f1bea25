package com.tormelin.ereader.widget

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.tormelin.ereader3.en.R

/**
 * A notice with an optional icon, a message and one button. The button closes it; Back or a touch
 * outside cancels it unless turned off. [listener] hears the button (onConfirm), the cancel
 * (onCancel) and every close (onDismiss).
 */
class CancelableDialog(context: Context) : Dialog(context, com.tormelin.ereader.core.R.style.CDThemeDialog) {

    interface DismissListener {
        fun onDismiss() {}
        fun onCancel() {}
        fun onConfirm() {}
    }

    var listener: DismissListener? = null

    init {
        setContentView(R.layout.dialog_cancelable)
        findViewById<TextView>(R.id.confirmBtn).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
        setOnCancelListener { listener?.onCancel() }
        setOnDismissListener { listener?.onDismiss() }
    }

    fun setDismissListener(listener: DismissListener?) {
        this.listener = listener
    }

    fun setMessage(@StringRes message: Int) {
        findViewById<TextView>(R.id.messageView).setText(message)
    }

    fun setIcon(@DrawableRes icon: Int) {
        findViewById<ImageView>(R.id.iconView).apply {
            setImageResource(icon)
            visibility = android.view.View.VISIBLE
        }
    }
}
