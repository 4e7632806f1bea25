/*
 * Calls autoLogin four times, pausing two seconds after each call; the first exception silently
 * stops the remaining rounds.
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.repository.UserRepository
import kotlinx.coroutines.delay

/**
 * 循环刷新登录接口，出现异常时停止
 *
 */
internal suspend fun checkUserCenterBenefitsPacket() {
    try {
        val c = 4
        for (i in 0 until c) {
            UserRepository.getInstance().autoLogin()
            // Four rounds of 2000 ms make roughly eight seconds of waiting.
            delay((1000 * 2).toLong())
        }
    } catch (e: Exception) {
    }
}
