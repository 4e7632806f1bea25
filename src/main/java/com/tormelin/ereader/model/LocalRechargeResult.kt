package com.tormelin.ereader.model

import java.io.Serializable

/**  
 * 充值结果
 * */
data class LocalRechargeResult(
    /**  
     * 充值目标，默认 -1
     * */
    val rechargeTarget: Int = -1,

    /**  
     * 充值扩展参数
     * */
    val rechargeExtParam: String = "",

    /**  
     * 订单号
     * */
    val cdOrderId: String = "",
) : Serializable
