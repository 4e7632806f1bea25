/*
 * Carries an ndAction with a recharge target and a page source; rechargeTarget defaults to -1,
 * which isRechargeTargetValid rejects.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalReadPagePayHintNdAction(
    val ndAction: String = "",
    val rechargeTarget: Int = -1,
    val pageSource: String = "",
) : Serializable {
    /**
     * rechargeTarget值是否有效
     */
    fun isRechargeTargetValid() = rechargeTarget != -1
}
