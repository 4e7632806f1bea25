package com.tormelin.component.pay.google

import kotlinx.coroutines.delay
import kotlin.math.pow

class UnconsumedOrderRetryLoop(
    private val repository: PlayBillingManager,
) {

    /**
     * Runs three rounds of wait-then-restorePurchases; cancelling the coroutine during a delay
     * stops any remaining rounds.
     */
    suspend fun run() {
        var attempt = 0
        while (attempt < 3) {
            //等待间隔依次为 30s、60s、120s
            delay(30 * 1000L * (2.0.pow(attempt).toLong()))
            "开始第 ${attempt + 1} 次兜底检查数据库中已消费未消回传的订单、Play中未消费的订单以及历史订单列表"
            // Called only after each wait, so the first call comes 30 seconds after run starts.
            repository.restorePurchases()
            attempt++
        }
    }
}
