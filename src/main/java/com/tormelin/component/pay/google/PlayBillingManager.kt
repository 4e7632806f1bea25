/*
 * Wraps a single Play Billing client for the app: it connects on construction, receives purchase
 * and connection events as the client's listener, and forwards outcomes to an optional
 * PayCallback. Once setup succeeds, restorePurchases reloads tracked purchases. It also queries
 * owned one-time items to consume them and owned subscriptions to acknowledge them, on the IO
 * loader scope. New purchases from onPurchasesUpdated go to PurchaseHandleLambda and are followed
 * by the same consume pass. Every acknowledge or consume loop makes up to three calls, waiting 1
 * s, 2 s and 4 s after a disconnected or generic error result.
 */
package com.tormelin.component.pay.google

import android.content.Context
import billing.PurchasesResult
import billing.acknowledgePurchase
import billing.consumePurchase
import billing.queryPurchasesAsync
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.tormelin.component.pay.base.PayUtil
import com.tormelin.component.pay.base.model.LocalPurchaseItem
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor's context reaches only the client builder; the instance registers itself as both
 * the purchase listener and the connection listener.
 */
class PlayBillingManager(context: Context) : PurchasesUpdatedListener, BillingClientStateListener {

    companion object {
        @Volatile
        private var instance: PlayBillingManager? = null

        /**
         * Only the call that creates the instance uses its context; later calls return the
         * existing manager and ignore their argument.
         */
        fun getInstance(context: Context): PlayBillingManager {
            return instance ?: synchronized(this) {
                instance ?: PlayBillingManager(context).also { instance = it }
            }
        }
    }

    internal val billingClient: BillingClient
    /**
     * Receives connection and purchase outcomes; while it is null, results are dropped because
     * every call goes through a safe call.
     */
    var callback: PayCallback? = null
    private var lastMessage = ""
    internal val purchaseItems = ConcurrentHashMap<String, LocalPurchaseItem>()

    init {
        // setListener(this) routes purchase results to onPurchasesUpdated, and the library
        // requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        billingClient.apply {
            if (!isReady && connectionState != BillingClient.ConnectionState.CONNECTING) {
                // 未就绪且不在连接中时发起连接
                startConnection(this@PlayBillingManager)
            }
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val code = billingResult.responseCode
        if (code == BillingClient.BillingResponseCode.OK) {
            // The restore pass starts before the callback learns of the connection; since the
            // client is now ready, restorePurchases takes its query branch instead of
            // reconnecting.
            restorePurchases()
            callback?.onConnected()
        } else {
            // Setup failures are passed as the response code alone, without the debug message.
            callback?.onFailed(code)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val code = billingResult.responseCode
        val msg = billingResult.debugMessage
        when (code) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases.isNullOrEmpty()) {
                    // An OK result with no purchases is still reported to onFailed with its code
                    // and debug message.
                    callback?.onFailed(code, msg)
                }
                // The purchases are reported and consumed first; the check then runs even when the
                // list is empty, so any purchased one-time item still owned gets consumed as well.
                PayUtil.ioLoaderScope.launch {
                    if (!purchases.isNullOrEmpty()) {
                        PurchaseHandleLambda(purchases, this@PlayBillingManager).run()
                    }
                    checkUnconsumedPurchases()
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // Cancellation is reported by code alone, while other failures also carry the
                // debug message.
                callback?.onFailed(BillingClient.BillingResponseCode.USER_CANCELED)
            }
            else -> {
                callback?.onFailed(code, msg)
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        // Disconnection is only reported here; a reconnect happens when restorePurchases next
        // finds the client not ready.
        callback?.onFailed(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
    }

    /**
     * 重新加载玩家的消耗和订阅列表
     */
    fun restorePurchases() {
        // Loading tracked purchases does not use the client, so it is launched whether or not the
        // client is ready.
        PayUtil.ioLoaderScope.launch {
            PurchaseTracker.loadPurchases()
        }
        // When ready, the two checks run as separate coroutines and may interleave. Otherwise a
        // connection is started unless one is in progress, and onBillingSetupFinished calls this
        // method again on success so the checks run then.
        if (billingClient.isReady) {
            PayUtil.ioLoaderScope.launch {
                checkUnconsumedPurchases()
            }
            PayUtil.ioLoaderScope.launch {
                checkUnacknowledgedSubscriptions()
            }
        } else if (!billingClient.isReady && billingClient.connectionState != BillingClient.ConnectionState.CONNECTING) {
            // 重新连接一次
            billingClient.startConnection(this@PlayBillingManager)
        }
    }

    /**
     * 检查尚未在后台确认的订阅类商品（订阅为自动续费）
     */
    private suspend fun checkUnacknowledgedSubscriptions() {
        // Returns without querying when the client is not ready; only a later restorePurchases
        // runs this check again.
        if (!billingClient.isReady) return
        withContext(Dispatchers.IO) {
            acknowledgeSubscriptions(billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS))
        }
    }

    /**
     * 对查询到的已购买但未确认的订阅进行确认
     */
    internal suspend fun acknowledgeSubscriptions(results: PurchasesResult) {
        // A failed query or a null or empty list leaves everything untouched.
        if (results.billingResult.responseCode != BillingClient.BillingResponseCode.OK || results.purchasesList.isNullOrEmpty())
            return
        results.purchasesList?.forEach {
            // runCatching confines an exception for one purchase to that purchase, so the loop
            // goes on with the rest; the exception is discarded.
            runCatching {
                // Pending purchases and ones already acknowledged are skipped.
                if (it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged) {
                    val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(it.purchaseToken)
                        .build()
                    var currentTry = 1
                    // currentTry runs from 1 to 3, so each purchase gets at most three acknowledge
                    // calls.
                    while (currentTry < 4) {
                        val result = billingClient.acknowledgePurchase(acknowledgeParams)
                        // Any code other than the ones listed ends the loop without marking the
                        // purchase.
                        when (result.responseCode) {
                            // Already-owned counts as success, and both codes mark the purchase
                            // handled in PurchaseTracker.
                            BillingClient.BillingResponseCode.OK,
                            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                                PurchaseTracker.onPurchaseHandled(it)
                                break
                            }
                            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                            BillingClient.BillingResponseCode.ERROR -> {
                                //重试
                                val backoffInMillis = 500L * 2.0.pow(currentTry).toLong()
                                // The wait doubles per try: try 1 waits 500 × 2^1 = 1000 ms, try 2
                                // waits 2000 ms, try 3 waits 4000 ms before the loop ends, about 7
                                // s in all when every call fails.
                                delay(backoffInMillis)
                                currentTry++
                            }
                            else -> break
                        }
                    }
                }
            }
        }
    }

    /**
     * 确认订阅类购买, 失败时按指数退避重试
     */
    suspend fun acknowledgePurchase(it: Purchase): Boolean {
        // Unlike acknowledgeSubscriptions, this checks neither purchase state nor the acknowledged
        // flag and does not inform PurchaseTracker; the caller gets the outcome only as the return
        // value.
        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(it.purchaseToken)
            .build()
        var currentTry = 1
        while (currentTry < 4) {
            val result = billingClient.acknowledgePurchase(acknowledgeParams)
            when (result.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // 确认成功退出
                    return true
                }
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    return true
                }
                // Tries 1 to 3 wait 1000, 2000 and 4000 ms; when all three fail, the loop exits
                // and false is returned.
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, BillingClient.BillingResponseCode.ERROR -> {
                    //重试
                    val backoffInMillis = 2.0.pow(currentTry).toLong() * 500
                    delay(backoffInMillis)
                    currentTry++
                }
                else -> {
                    // Any other code fails at once without retrying.
                    return false
                }
            }
        }
        //可以记录失败，以后重试
        return false
    }

    /**
     * 消费Sku 消费后可重复购买
     */
    suspend fun consumePurchase(it: Purchase): Boolean {
        // consumePurchase用于处理消耗类sku类型（例如被重新购买的消耗类商品）。
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(it.purchaseToken)
            .build()
        // Same three-try loop and 1000/2000/4000 ms backoff as acknowledgePurchase, but the code
        // is read from the consume result's billingResult.
        var currentTry = 1
        while (currentTry < 4) {
            val consumeResult = billingClient.consumePurchase(consumeParams)
            when (consumeResult.billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // 消费成功退出
                    return true
                }
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    // 已拥有该商品
                    return true
                }
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, BillingClient.BillingResponseCode.ERROR -> {
                    //重试
                    val backoffInMillis = 2.0.pow(currentTry).toLong() * 500
                    delay(backoffInMillis)
                    currentTry++
                }
                else -> {
                    // Any other code returns false at once without retrying.
                    return false
                }
            }
        }
        //可以记录失败，以后重试
        return false
    }

    /**
     * 检查尚未在Play后台消费的一次性购买商品
     */
    private suspend fun checkUnconsumedPurchases() {
        // Called from onPurchasesUpdated and from restorePurchases; unlike the subscription check,
        // it makes no readiness test, and the INAPP query covers one-time products only.
        withContext(Dispatchers.IO) {
            consumePurchases(billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP))
        }
    }

    /**
     * 消费查询到的已购买的一次性商品
     */
    internal suspend fun consumePurchases(results: PurchasesResult) {
        // An unsuccessful query or no owned items ends the pass.
        if (results.billingResult.responseCode != BillingClient.BillingResponseCode.OK || results.purchasesList.isNullOrEmpty())
            return
        results.purchasesList?.forEach {
            runCatching {
                // Every PURCHASED item is consumed whatever its acknowledged flag, so each owned
                // one-time product is treated as consumable; pending ones wait for a later pass.
                if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // A purchase whose flow was cut off is reported to the server before it is
                    // consumed.
                    orderRecoveryCoroutine(it)
                    // If orderRecoveryCoroutine throws, runCatching skips the consume for this
                    // purchase and the loop continues with the next.
                    val consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(it.purchaseToken)
                        .build()
                    var currentTry = 1
                    while (currentTry < 4) {
                        val consumeResult = billingClient.consumePurchase(consumeParams)
                        // Any code other than the ones listed stops retrying without marking the
                        // purchase.
                        when (consumeResult.billingResult.responseCode) {
                            // Both codes mark the purchase handled in PurchaseTracker and stop
                            // retrying.
                            BillingClient.BillingResponseCode.OK,
                            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                                PurchaseTracker.onPurchaseHandled(it)
                                break
                            }
                            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                            BillingClient.BillingResponseCode.ERROR -> {
                                //重试
                                val backoffInMillis = 500L * 2.0.pow(currentTry).toLong()
                                // Waits 1000, 2000, then 4000 ms; after the third failed call the
                                // purchase is left unconsumed and unmarked, so a later pass will
                                // find it again.
                                delay(backoffInMillis)
                                currentTry++
                            }
                            else -> break
                        }
                    }
                }
            }
        }
    }

}
