/*
 * Serializable ad-watching cooldown settings where watchNum and interval are fixed and
 * currentWatchedNum is the only counter that changes.
 */
package com.tormelin.ereader.model

import java.io.Serializable

/**  
 * 看广告冷却配置
 * */
data class LocalWatchAdTaskCoolingConfig(
    /**  
     * 要求看广告次数
     * */
    val watchNum: Int = 0,

    /**  
     * 间隔
     * */
    val interval: Int = 0,

    /**  
     * 当前已经看的广告次数
     * */
    var currentWatchedNum: Int = 0
) : Serializable {

    /**  
     * 重置已看广告次数
     * */
    fun reset() {
        // Sets only the progress back to zero and keeps watchNum and interval, so the same
        // settings object can be reused.
        this.currentWatchedNum = 0
    }
}
