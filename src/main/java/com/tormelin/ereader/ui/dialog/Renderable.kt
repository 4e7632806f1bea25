/*
 * Fills a dialog from a RechargeDetainmentInfo: title, subtitle, remark, up to two ticket lines
 * and a countdown that dismisses the dialog when it ends. The pay button calls the Listener and
 * the close button dismisses. The layout is set in onCreateDialog, so setRechargeDetainmentInfo
 * only finds its views after that has run.
 */
package com.tormelin.ereader.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader.model.RechargeDetainmentInfo
import com.tormelin.ereader.model.RechargeDetainmentTicket
import com.tormelin.ereader.ui.widget.SimpleCountdownView
import com.tormelin.ereader3.en.R

/**
 * The retention dialog of a given-up payment that offers a ticket (offer types 2 and 3): the offer,
 * its tickets and the time it lasts; paying takes the offer.
 */
class Renderable(activity: Activity) : BaseDialog(activity) {

    interface Listener {
        fun onPay()
    }

    private var listener: Listener? = null

    override val contentViewResId = R.layout.dialog_recharge_detainment_ticket

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        setContentView(contentViewResId)
        findViewById<View>(R.id.payBtn).setOnClickListener { listener?.onPay() }
        findViewById<View>(R.id.closeBtn).setOnClickListener { dismiss() }
    }

    /** Shows the offer; called once the dialog is shown. */
    fun setRechargeDetainmentInfo(info: RechargeDetainmentInfo) {
        findViewById<TextView>(R.id.titleView).text = info.title
        findViewById<TextView>(R.id.subTitleView).text = info.subTitle
        findViewById<TextView>(R.id.remarkView).text = info.remark
        bindTicket(findViewById(R.id.leftTicketView), info.leftTicket)
        bindTicket(findViewById(R.id.rightTicketView), info.rightTicket)
        val countdownView = findViewById<SimpleCountdownView>(R.id.countdownView)
        // A zero or negative duration hides the countdown, and the dialog then stays until the
        // user closes it or pays.
        if (info.seconds > 0) {
            countdownView.setOnCountdownListener { dismiss() }
            countdownView.startCountdown(info.seconds)
        } else {
            countdownView.visibility = View.GONE
        }
    }

    private fun bindTicket(view: TextView, ticket: RechargeDetainmentTicket?) {
        // A null ticket hides its view; a present ticket shows the view again, so a view hidden by
        // an earlier call does not stay hidden.
        view.visibility = if (ticket == null) View.GONE else View.VISIBLE
        ticket ?: return
        // Blank parts are dropped before joining with spaces, so a title "A", empty baseNum,
        // extTitle "B" and empty extNum give "A B".
        view.text = listOf(ticket.title, ticket.baseNum, ticket.extTitle, ticket.extNum)
            .filter { it.isNotBlank() }.joinToString(" ")
    }
}
