/*
 * Looks up the requested product on Google Play, stores a local purchase record keyed by its order
 * id in manager.purchaseItems, then opens the Play billing sheet from the given activity. Failures
 * at the lookup, the product match, the launch, or any exception are sent to
 * manager.callback.onFailed. A successful launch returns here without calling the callback.
 */
package com.tormelin.component.pay.google

import android.app.Activity
import billing.queryProductDetails
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.tormelin.component.pay.base.model.LocalPurchaseItem
import com.tormelin.component.pay.base.model.PayCreateOrderResult
import com.tormelin.component.pay.base.model.PayRequestItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 统一支付发起流程
 */
internal suspend fun startPurchase(
    item: PayRequestItem,
    manager: PlayBillingManager,
    payResult: PayCreateOrderResult,
    activity: Activity
) {
    try {
        // The same type string is used for the details query and stored in the LocalPurchaseItem,
        // so both always agree on "subs" or "inapp".
        val productType = if (item.isSubscription()) {
            "subs"
        } else {
            "inapp"
        }

        // 查询商品详情
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(item.itemId)
                        .setProductType(productType)
                        .build()
                )
            )
            .build()
        // Only the query moves to the IO dispatcher. withContext resumes on the caller's context,
        // so launchBillingFlow below runs where startPurchase was called.
        val result = withContext(Dispatchers.IO) {
            manager.billingClient.queryProductDetails(params)
        }
        // 支付商品信息
        var selectedProductDetails: ProductDetails? = null

        // These defaults are reported when the query succeeds (code 0) but no product matches.
        // With an empty list, msg is the debug message. With a non-empty list that lacks
        // item.itemId, msg stays "".
        var responseCode = 1006
        var msg = ""
        if (result.billingResult.responseCode == 0) {
            // 查询成功
            val records = result.productDetailsList
            if (!records.isNullOrEmpty()) {
                // 遍历查询到的商品详情，找到要购买的商品
                records.forEach {
                    // If several records had this id, the last one would be kept.
                    if (it.productId == item.itemId) {
                        selectedProductDetails = it
                    }
                }
            } else {
                // empty data
                msg = result.billingResult.debugMessage
            }
        } else {
            responseCode = result.billingResult.responseCode
            msg = result.billingResult.debugMessage
        }

        // For example, a query returning code 3 reports onFailed(3, debugMessage), and no purchase
        // record is stored.
        if (selectedProductDetails == null) {
            manager.callback?.apply {
                onFailed(
                    responseCode,
                    msg
                )
            }
            return
        }


        val purchaseItem = LocalPurchaseItem(
            productType,
            item.itemId,
            item.hwItemId,
            item.orderPrice,
            payResult.parameter,
            payResult.jumpUrl
        )

        // 记录和购买商品相关的数据
        manager.purchaseItems[purchaseItem.cdOrderId] = purchaseItem
        // A subscription uses its first offer's token. An in-app product has no subscription
        // offers, so the token falls back to "".
        val offerToken = try {
            selectedProductDetails!!.subscriptionOfferDetails?.getOrNull(0)?.offerToken
        } catch (e: Exception) {
            null
        } ?: ""

        // 传入下单参数
        val flowParamsBuilder = BillingFlowParams.newBuilder()
            .setObfuscatedAccountId(payResult.parameter)
        val flowParams = flowParamsBuilder
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(selectedProductDetails!!)
                        .setOfferToken(offerToken)
                        .build()
                )
            )

        // 调起系统支付支持
        val billingResult = manager.billingClient.launchBillingFlow(
            activity,
            flowParams.build()
        )
        // 发起结果描述（仅拼接，不输出）
        "发起支付: 发起的结果 code-${billingResult.responseCode} msg-${billingResult.debugMessage}"

        // Code 0 means only that the sheet was shown, so only a non-zero code counts as a failure
        // here.
        if (billingResult.responseCode != 0) {
            manager.callback?.onFailed(billingResult.responseCode, billingResult.debugMessage)
        }
    } catch (e: Exception) {
        // Any exception, including one from the query, is reported through the single-argument
        // onFailed with 1000.
        manager.callback?.onFailed(1000)
    }
}
