package com.tormelin.component.pay.google

import android.util.Log
import com.android.billingclient.api.AccountIdentifiers

internal fun String.log() {
    Log.d("CDPay", this)
}

/** The server's order id, given to Play as the obfuscated account id when the purchase began. */
internal val AccountIdentifiers.cdOrderId: String?
    get() = obfuscatedAccountId
