package com.tormelin.ereader.model

import java.io.Serializable

/**  
 * 投礼物结果
 * */
data class LocalSendRewardGiftResult(
    /**  
     * 礼物对象
     * */
    val gift: RewardGiftInfo,

    /**  
     * 赠送结果
     * */
    val sendSuccess: Boolean,
) : Serializable
