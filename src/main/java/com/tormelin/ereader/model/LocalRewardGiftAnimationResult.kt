package com.tormelin.ereader.model

import java.io.Serializable

/**  
 * 礼物动画结果
 * */
data class LocalRewardGiftAnimationResult(
    /**  
     * 礼物对象
     * */
    val gift: RewardGiftInfo,

    /**  
     * 动画文件路径
     * */
    val animationFilePath: String,
) : Serializable
