/*
 * Binds a FullBook's name and needed coins, plus the current user's coins, and hands the Buy and
 * Recharge taps to a Listener. bind runs from onCreate and from setData, so the book may be given
 * before or after the dialog is shown. onRechargeSuccess runs bind again, which reads the balance
 * from UserManager afresh. The close button only dismisses; buying and recharging are left
 * entirely to the listener.
 */
package com.tormelin.ereader.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader3.en.R

/**
 * Asks to buy a whole book: its name, price and the coins the user has, with Buy and Recharge.
 * With nightTheme it follows the reader's night setting.
 */
class BuyDialog(context: Context, private val nightTheme: Boolean = false) : Dialog(context) {

    interface Listener {
        fun onRecharge()
        fun onBuy()
    }

    private var listener: Listener? = null
    private var book: FullBook? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_buy)
        // The night background applies only when the caller asked for the night theme and the
        // reader is in night mode right now.
        if (nightTheme && ReadBookControl.getInstance().isNight) {
            findViewById<View>(R.id.rootView).setBackgroundResource(R.color.night_theme_bg_color)
        }
        findViewById<View>(R.id.closeBtn).setOnClickListener { dismiss() }
        findViewById<View>(R.id.buyBtn).setOnClickListener { listener?.onBuy() }
        findViewById<View>(R.id.rechargeBtn).setOnClickListener { listener?.onRecharge() }
        bind()
    }

    fun setData(fullBook: FullBook) {
        book = fullBook
        bind()
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /** The coins changed: show the new balance. */
    fun onRechargeSuccess() = bind()

    private fun bind() {
        // Nothing is shown until setData gives a book; when the name view can't be found yet, as
        // before the layout is set, binding waits for onCreate.
        val book = book ?: return
        val titleView = findViewById<TextView>(R.id.bookNameView) ?: return
        titleView.text = book.bookName
        findViewById<TextView>(R.id.priceValueView).text =
            context.getString(R.string.money_suffix, book.needCoin.toString())
        findViewById<TextView>(R.id.balanceCoinView).text =
            context.getString(R.string.buy_dialog_balance, (UserManager.user?.money ?: 0).toString())
    }
}
