/*
 * Carries a pay request with its server pay code, payment type info, recharge target and extra
 * parameter.
 */
package com.tormelin.ereader.readerengine.model

import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.model.PaymentTypeInfo
import java.io.Serializable

/**
 * A rechargeTarget of -1 means there is no valid target.
 */
data class ReadPagePayRequestItem(
    val payCodeServer: Int,
    val payRequestItem: PayRequestItem,
    val paymentTypeInfo: PaymentTypeInfo,
    val rechargeTarget: Int,
    val rechargeExtParam: String,
) : Serializable {
    /** 充值目标是否有效 */
    fun isRechargeTargetValid() = rechargeTarget != -1
}
