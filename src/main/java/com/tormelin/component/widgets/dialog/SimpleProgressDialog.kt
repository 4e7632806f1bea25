package com.tormelin.component.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.tormelin.ereader3.en.R

/**
 * A small waiting dialog: a spinner with an optional status text; with a max show time it closes
 * itself after that many seconds.
 */
class SimpleProgressDialog(context: Context) : Dialog(context) {

    private val statusView = TextView(context)

    private val handler = Handler(Looper.getMainLooper())

    private val dismissTask = Runnable { if (isShowing) dismiss() }

    private var maxShowTimeSeconds = 0L

    init {
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            val padding = (24 * context.resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context, null, 0, R.style.LoadingSpinner))
            addView(statusView)
        })
    }

    fun setMaxShowTime(seconds: Long) {
        maxShowTimeSeconds = seconds
    }

    fun setStatusText(text: CharSequence?) {
        statusView.text = text
    }

    override fun show() {
        super.show()
        if (maxShowTimeSeconds > 0) handler.postDelayed(dismissTask, maxShowTimeSeconds * 1000)
    }

    override fun dismiss() {
        handler.removeCallbacks(dismissTask)
        super.dismiss()
    }
}
