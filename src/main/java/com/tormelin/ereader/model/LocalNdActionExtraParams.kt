/*
 * Serializable bundle of optional parameters for an action, covering its source, request code,
 * book, recharge and rewarded-ad settings. Every field has a default, so callers set only what
 * applies.
 */
package com.tormelin.ereader.model

import java.io.Serializable

/**
 * Unset values are -1 or empty strings, while isChangeBook uses null; only the last four fields
 * can change after construction.
 */
data class LocalNdActionExtraParams(
    val from: String = "",
    val fromExtParam: String = "",
    // 请求码
    val activityRequestCode: Int = -1,
    // 广告入口
    val watchRewardAdFrom: String = "",
    val bookId: String = "",
    val pageSource: String = "",
    // 是否调转到阅读页
    val isChangeBook: Boolean? = null,
    // 充值触发方式
    val rechargeTarget: Int = -1,
    // 充值场景的业务参数
    val rechargeExtParam: String = "",
    // 广告调起目的
    val watchRewardAdTarget: String = "",
    // 广告曝光key 默认为空
    val watchRewardAdExposureKey: String = "",
    // 广告活动，如果没有观看结果则冻结 默认为true
    val watchRewardAdNeedFreeze: Boolean = true,
    // 向firebase上报的广告位ID
    var admobReportToFirebasePlacementId: String = "",
    // 判断是否为书架弹出的书店
    var bookstoreFlag: Boolean = false,
    // 是否开启了夜间模式
    var enableNightTheme: Boolean = false,
    //是否阅读页面半屏弹出逻辑判断
    var readBookHalfScreenFlag: Boolean = false
) : Serializable
