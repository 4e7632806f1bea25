package com.tormelin.ereader.ui.activity

import com.tormelin.component.pay.base.CDPay
import com.tormelin.ereader.report.base.ReportManager

class ReportingPayListener : CDPay.OnPayModuleListener {
    override fun googlePlayPurchaseSuccess(success: Boolean, orderId: String?, productId: String?, purchaseToken: String?, packageName: String?, originalJson: String?, signature: String?, purchaseTime: Long) {
        // Every Google Play purchase callback, successful or not, is forwarded to ReportManager
        // with its missing texts as empty ones.
        ReportManager.googlePlayPurchase(success, orderId.orEmpty(), productId.orEmpty(), purchaseToken.orEmpty(), packageName.orEmpty(), originalJson.orEmpty(), signature.orEmpty(), purchaseTime)
    }
}
