package com.tormelin.component.pay.base.model

/** One way to pay in the pay config: its pay code (12 Google Play, 15 web page, ...) and the server's ids for it. */
data class PayChannelItem(
    val payCode: Int,
    val payType: Int,
    val payId: Int,
    val name: String,
)
