package com.tormelin.ereader.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader3.en.R

/**
 * A question with confirm and cancel (deleting books from the shelf, the reader's confirmations).
 * The listener decides what each button does, dismissing included.
 */
class BookshelfCheckDialog(context: Context) : BaseDialog(context) {

    interface ConfirmCancelListener {
        fun onConfirm()

        fun onCancel()
    }

    private var message: CharSequence = ""

    var listener: ConfirmCancelListener? = null

    override val contentViewResId: Int = R.layout.dialog_bookshelf_check

    fun setMessage(text: CharSequence) {
        message = text
        findViewById<TextView?>(R.id.contentView)?.text = text
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        setContentView(contentViewResId)
        findViewById<TextView>(R.id.contentView).text = message
        findViewById<View>(R.id.confirmBtn).setOnClickListener { listener?.onConfirm() }
        findViewById<View>(R.id.cancelBtn).setOnClickListener { listener?.onCancel() }
    }
}
