/*
 * Builds an H5 recharge page URL from the given third-party payment URL by appending query
 * parameters, then opens it in CDWebViewActivity. These parameters carry order, session, pay
 * channel, app and language data. The pay config is requested first when it is not prepared,
 * because the channel lookup for pay code type 15 reads from it. A missing channel item is
 * reported as a business event and shown as a pay-failed toast, and no page opens. Errors while
 * building or launching are printed and not rethrown, so the caller gets no failure signal.
 */
package com.tormelin.ereader.repository

import android.app.Activity
import android.net.Uri
import com.tormelin.component.pay.base.CDPay
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader3.en.R

/**
 * 获取H5充值地址，自己拼接参数，不通过支付信息接口获取。（只采用H5相关的支付项）
 */
suspend fun payH5WithoutPaymentInfo(
    payRequestItem: PayRequestItem, thirdPaymentUrl: String, activity: Activity
) {
    // The config request is skipped when it is already prepared, so repeated calls don't refetch
    // it.
    if (!CDPay.isPayConfigPrepared()) {
        CDPay.requestPayConfig()
    }
    /** 走H5充值，支付方式为15 */
    val payChannelItem = CDPay.getPayChannelItemByPayCodeType(15, -1)
    // When no H5 channel item is found, the flow stops here. The report carries both the raw
    // cached config and the parsed merchandise list so the lookup failure can be traced.
    if (payChannelItem == null) {
        SensorsDataHelper.reportAppClientBiz(
            "PayBizError",
            "支付xml配置中找不到H5相关支付项的配置。当前请求的支付方式为：15",
            "当前下发的未解析的配置内容为：${CDPay.cachedBase64PayConfigContent}\n解析后的数据为：${CDPay.merchandiseList}\npayRequestItem: $payRequestItem"
        )
        ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)
        return
    }

    try {
        // Any query already in thirdPaymentUrl is kept, and each parameter below is appended after
        // it, with its key and value encoded by Uri.Builder.
        val builder = Uri.parse(thirdPaymentUrl).buildUpon()
        builder.appendQueryParameter("money", payRequestItem.orderPrice)
        builder.appendQueryParameter("couponid", "0")

        builder.appendQueryParameter("sid", UserManager.userSession)

        // payid and paytype come from the channel item found above, not from payRequestItem.
        builder.appendQueryParameter("payid", payChannelItem.payId.toString())
        builder.appendQueryParameter("paytype", payChannelItem.payType.toString())

        builder.appendQueryParameter("ver", CDConfigs.protocolVersion.toString())
        builder.appendQueryParameter("mt", "4")
        builder.appendQueryParameter("appver", AppUtil.getAppVersion(CDApplication.CONTEXT))
        builder.appendQueryParameter("x", CDConfigs.productX)
        builder.appendQueryParameter("corever", "3")
        builder.appendQueryParameter("uniqueappid", CDConfigs.uniqueAppId)

        builder.appendQueryParameter("langid", CDLanguageBizManager.getCurrentLangId().toString())
        builder.appendQueryParameter(
            "configver", CDConfigs.payRechargeItemConfigVersion.toString()
        )
        builder.appendQueryParameter("payconfigid", payRequestItem.payConfigId.toString())
        builder.appendQueryParameter("shopitemid", payRequestItem.shopItemId)

        // A null or blank sendId leaves the sendid key out of the URL entirely.
        if (!CDConfigs.sendId.isNullOrBlank()) {
            builder.appendQueryParameter("sendid", CDConfigs.sendId)
        }
        val payUrl = builder.toString()
        CDWebViewActivity.start(activity, payUrl)
    } catch (e: Exception) {
        // The exception is only printed, with no toast, so on failure the user sees nothing
        // happen.
        e.printStackTrace()
    }
}
