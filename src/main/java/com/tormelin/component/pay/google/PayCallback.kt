package com.tormelin.component.pay.google

/** What PlayBillingManager and the purchase flow tell the payment under way. */
interface PayCallback {
    fun onConnected()

    fun onFailed(code: Int, msg: String = "")

    /** The purchases are handled; the payment under way is over. */
    fun clear()
}
