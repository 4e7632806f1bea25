/*
 * Shows a dialog whose contact and pay buttons call the Listener given to setListener, while the
 * close button dismisses it.
 */
package com.tormelin.ereader.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader3.en.R

/**
 * The retention dialog of a given-up payment that offers help (offer type 1): contact customer
 * service, or pay again.
 */
class BaseNode(activity: Activity) : BaseDialog(activity) {

    interface Listener {
        fun onContactService()

        fun onPay()
    }

    /**
     * Null until setListener is called; taps on contact or pay do nothing then, and passing null
     * detaches the current listener.
     */
    private var listener: Listener? = null

    override val contentViewResId = R.layout.dialog_recharge_detainment_service

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        setContentView(contentViewResId)
        findViewById<View>(R.id.contactServiceBtn).setOnClickListener { listener?.onContactService() }
        findViewById<View>(R.id.payBtn).setOnClickListener { listener?.onPay() }
        findViewById<View>(R.id.closeBtn).setOnClickListener { dismiss() }
    }
}
