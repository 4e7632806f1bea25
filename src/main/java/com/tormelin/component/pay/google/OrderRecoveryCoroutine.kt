/*
 * Reports a Google Play purchase to a server endpoint, looking the order up in local storage
 * first. If a stored order is found, it is marked complete with the purchase attached, reported to
 * its own baseUrl, and deleted only after a successful report. Otherwise the cdOrderId from the
 * purchase's account identifiers is reported to CDPay.purchaseCallbackUrl, which is filled from a
 * newly created order's jumpUrl when blank. Any exception ends the flow silently.
 */
package com.tormelin.component.pay.google

import com.android.billingclient.api.Purchase
import com.tormelin.component.core.CDComponent
import com.tormelin.component.pay.base.CDPay

/// 订单回传
suspend fun orderRecoveryCoroutine(purchase: Purchase) {
    try {
        val order = FindOrderCoroutine(purchase.orderId.orEmpty()).execute()
        StringBuilder().append("回传订单：先查询数据库中是否有对应的订单：").append(order)

        if (order != null) {
            // 订单存在
            // 先更新购买信息并修改状态为购买成功
            order.state = 1 // 购买完成
            order.purchaseInfo = purchase
            // The record is saved before reporting, so a failed report still leaves it stored with
            // state 1 and the purchase info.
            PurchaseRecordUpdater(order)()

            // 然后回传并从数据库中移除
            StringBuilder().append("回传订单：数据库中有订单，开始回传 ").append(order)
            val orderSuccess = ReportOrderCoroutine(
                order.baseUrl,
                order.cdOrderId,
                purchase.originalJson,
                purchase.signature
            ).execute()
            if (orderSuccess) {
                StringBuilder().append("回传订单：数据库中有订单，回传成功，删除订单记录 ").append(order)
                DeleteOrderCoroutine(order.orderId).execute()
            } else {
                StringBuilder().append("回传订单：数据库中有订单，回传失败 ").append(order)
            }
        } else {
            // 订单不存在
            // 从Google返回的数据中取出cdOrderId进行回传
            StringBuilder().append("回传订单：数据库中无订单，取Play中的订单号直接回传订单 ").append(purchase)
            val cdOrderId = purchase.accountIdentifiers?.cdOrderId
            // Without a cdOrderId there is nothing to identify the order, so the flow stops.
            if (cdOrderId.isNullOrBlank()) {
                return
            }
            if (CDPay.purchaseCallbackUrl.isNullOrBlank()) {
                if (!CDPay.isPayConfigPrepared()) {
                    CDPay.requestPayConfig()
                }
                val payChannelConfig = CDPay.getPayChannelItemByPayCodeType(12, -1)
                if (payChannelConfig == null) {
                    return
                }
                val productId = purchase.products.getOrNull(0) ?: return
                // An order is created for the first product to obtain its jumpUrl, which is stored
                // in CDPay.purchaseCallbackUrl so later calls skip this step.
                val createOrderResult = CDPay.createOrder(
                    payChannelConfig.payType,
                    payChannelConfig.payId,
                    0,
                    productId,
                    "",
                    "0",
                    "0",
                    "",
                    "",
                    CDComponent.context.packageName + "|" + productId
                )
                if (createOrderResult == null) {
                    return
                } else if (!createOrderResult.jumpUrl.isNullOrBlank()) {
                    CDPay.purchaseCallbackUrl = createOrderResult.jumpUrl
                }
            }

            // This is checked again because the created order may lack a jumpUrl.
            if (CDPay.purchaseCallbackUrl.isNullOrBlank()) {
                return
            }
            val orderSuccess = ReportOrderCoroutine(
                CDPay.purchaseCallbackUrl.orEmpty(),
                cdOrderId,
                purchase.originalJson,
                purchase.signature
            ).execute()
            StringBuilder().append("回传订单：数据库中无订单，取Play中的订单号直接回传订单，回传")
                .append(orderSuccess).append(' ').append(purchase)
        }
    } catch (e: Exception) {
        // 回传失败时忽略异常
    }
}
