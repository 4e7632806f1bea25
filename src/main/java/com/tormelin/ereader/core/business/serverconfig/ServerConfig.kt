/*
 * Holds server-supplied configuration as a Gson-annotated, Serializable data class with nested
 * config objects. Every property has a default, so an instance built without an argument gets that
 * value. Two computed properties derive values from the stored fields each time they are read.
 */
package com.tormelin.ereader.core.business.serverconfig

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Several JSON keys differ from the property names; for example, "bookstorewintime" fills
 * bookstoreRecentReadDismissTime and "appOpenAdIntervalAndroid" fills appOpenAdInterval.
 */
data class ServerConfig(
    @SerializedName("apiNetworkTrace")
    val apiNetworkTrace: ApiNetworkTrace = ApiNetworkTrace(), // 网络链路追踪配置
    @SerializedName("webViewCache")
    val webViewCache: WebViewCacheConfig = WebViewCacheConfig(),

    @SerializedName("myBackpackUrl")
    val myBackpackUrl: String = "", // 我的背包H5 地址
    @SerializedName("usercenterActionBindEmail")
    val userCenterActionBindEmail: String = "", // bind email action url
    @SerializedName("readBackgroundShopUrl")
    val readBackgroundShopUrl: String = "", // 皮肤商店 地址
    @SerializedName("readFileExpireInterval")
    val readFileExpireInterval: Float = 0F, //用户书籍缓存时间
    @SerializedName("watchAdFreezeTime")
    val watchAdFreezeTime: Long = 10, // Ad freeze time
    @SerializedName("localPushDefaultAction")
    val localPushDefaultAction: String = "", // Local push message click default action

    @SerializedName("maxTurnpagesTimeSec")
    val maxTurnPageTimeSec: Int = 50,
    @SerializedName("appOpenAdIntervalAndroid")
    val appOpenAdInterval: Long = 0L,
    @SerializedName("googleOrderReport")
    val googleOrderReport: GoogleOrderReport = GoogleOrderReport(),

    @SerializedName("bookstorewintime")
    val bookstoreRecentReadDismissTime: Int = 20,
    @SerializedName("apm")
    val apm: APMConfig = APMConfig(), // 性能监控配置
    @SerializedName("userPrivacyProtocol")
    val privacyPolicyUrl: String = "", // 隐私政策 URL
    @SerializedName("helpCenterFAQ")
    val userHelpCenterUrl: String = "", // 帮助中心 URL
    @SerializedName("userServiceProtocol")
    val termsOfServiceUrl: String = "", // 服务条款 URL
    @SerializedName("autoRenewalProtocol")
    val autoRenewalAgreementUrl: String = "", // 自动续费协议 URL
    @SerializedName("SubscriptionManageAndroid")
    val googlePlaySubscriptionManagerUrl: String = "https://play.google.com/store/account/subscriptions", // Google Play 订阅管理 URL
) : Serializable {
    // Gives googleOrderReport.url only while googleOrderReport.enable is true, and "" otherwise.
    val googlePurchaseHistoryCallbackUrl: String get() = if (googleOrderReport.enable) googleOrderReport.url else ""
    // Multiplies by 1000L, so the result is computed as a Long. For example, 30 gives 30_000 and 0
    // or any negative value gives 50_000.
    val fixedMaxTurnPageTimeMillis: Long get() = if (maxTurnPageTimeSec <= 0) 50_000L else (maxTurnPageTimeSec * (1000L)) // 启用默认 maxTurnPageTime
}
