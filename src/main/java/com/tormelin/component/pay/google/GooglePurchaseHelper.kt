/*
 * Connects Google Play purchases to the payment server and to a local Room store of orders that
 * are not yet reported. uploadPurchase, and ConsumedPurchaseSync through loadAllRecords and
 * deleteOrder, send orders through reportOrder and remove a stored record only after the server
 * answers "1". uploadPurchaseHistory posts each product type's history as JSON and skips the post
 * when its MD5 matches the one cached after the last success. Every database call goes through
 * databaseLazy on Dispatchers.IO.
 */
package com.tormelin.component.pay.google

import android.util.Base64
import androidx.room.Room
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.tormelin.component.core.CDComponent
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.pay.base.CDPay
import com.tormelin.component.pay.base.PayUtil
import com.tormelin.component.pay.base.internal.ALocalCache
import com.tormelin.component.pay.base.internal.PayApiService
import com.tormelin.component.pay.google.localdb.LocalBillingDb
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 支付中使用的工具类
 */
object GooglePurchaseHelper {

    // 双重检查加锁，创建数据库单例
    val databaseLazy = lazy {
        val context = CDComponent.context
        // The lazy block runs once, but checking LocalBillingDb.instance also reuses any database
        // already stored there, and the lock on LocalBillingDb stops two builds from racing.
        LocalBillingDb.instance ?: synchronized(LocalBillingDb) {
            // fallbackToDestructiveMigration lets Room drop and recreate the tables on a schema
            // change that has no migration, which loses any unreported orders.
            LocalBillingDb.instance ?: Room.databaseBuilder(
                context.applicationContext,
                LocalBillingDb::class.java,
                "play_billing_purchase_db"
            ).fallbackToDestructiveMigration().build().also { LocalBillingDb.instance = it }
        }
    }

    /**
     * 上传订单
     */
    fun uploadPurchase(purchase: Purchase) {
        // Returns at once; the work runs in PayUtil.ioLoaderScope and the caller gets no result.
        PayUtil.ioLoaderScope.launch {
            // 1.查询数据库中是否存在该订单
            val value = databaseLazy.value
            val record = value.billingRecordDao().getRecord(purchase.orderId.orEmpty())

            // 2.如果数据库有该订单, 用数据库里的数据回传
            if (record != null) {
                // A stored record takes precedence over the live Purchase, so the URL and receipt
                // saved earlier are reused.
                val reported = withContext(Dispatchers.IO) {
                    reportOrder(
                        url = record.baseUrl.orEmpty(),
                        orderId = record.orderId.orEmpty(),
                        originalJson = record.purchaseInfo?.originalJson,
                        signature = record.purchaseInfo?.signature
                    )
                }
                // 3.如果回传成功，本地删除订单记录
                if (reported) {
                    // The record is deleted only after the server accepts it; otherwise it stays
                    // for ConsumedPurchaseSync to retry.
                    value.billingRecordDao().deleteRecord(record.orderId)

                }
            } else {
                // 4.数据库中没有订单，再次将数据回传
                withContext(Dispatchers.IO) {
                    // With no stored record, the live purchase is sent to
                    // CDPay.purchaseCallbackUrl. The result is ignored and nothing is saved.
                    reportOrder(
                        url = CDPay.purchaseCallbackUrl.orEmpty(),
                        orderId = purchase.orderId.orEmpty(),
                        originalJson = purchase.originalJson,
                        signature = purchase.signature
                    )
                }
            }
        }
    }

    /**
     * Makes no call when the history URL is unset or the list is null or empty.
     */
    suspend fun uploadPurchaseHistory(productType: String, purchaseList: List<PurchaseHistoryRecord>?) {
        var purchaseHistoryUrl = CDPay.purchaseHistoryCallbackUrl

        if (purchaseHistoryUrl.isNullOrEmpty()) return

        purchaseHistoryUrl = purchaseHistoryUrl.orEmpty()

        withContext(Dispatchers.IO) {
            if (purchaseList.isNullOrEmpty()) return@withContext

            "回传历史订单列表: 类型-$productType $purchaseList".log()
            val purchaseInfoList = ArrayList<Map<String, Any?>>()
            purchaseList.forEach { purchase ->
                if (!purchase.originalJson.isNullOrEmpty()) {
                    val purchaseInfo = hashMapOf<String, Any?>(
                        "developerPayload" to purchase.developerPayload,
                        "originalJson" to purchase.originalJson,
                        "products" to purchase.products,
                        "purchaseTime" to purchase.purchaseTime,
                        "purchaseToken" to purchase.purchaseToken,
                        "quantity" to purchase.quantity,
                        "signature" to purchase.signature,
                        "skus" to purchase.skus,
                    )
                    purchaseInfoList.add(purchaseInfo)
                }
            }

            // 转为Json字符串
            val jsonPramas = PayUtil.toJsonStr(purchaseInfoList)
            if (jsonPramas.isNullOrEmpty()) {
                return@withContext
            }
            // The digest is over the exact JSON text and is compared per productType. It is saved
            // only after a successful post.
            val md5Json = PayUtil.md5(jsonPramas)
            val databaseMd5 = getPurchaseHistory(productType)
            if (databaseMd5 == md5Json) {
                return@withContext
            }

            val url = StringBuilder(purchaseHistoryUrl)

            // Parameters always start with "&". For example, base "cb" becomes
            // "cb?&PackageId=…&UserId=…".
            if (!purchaseHistoryUrl.contains("?")) {
                url.append("?")
            }

            // Any productType other than BillingClient.ProductType.INAPP is sent as PayType=Subs.
            url.append("&PackageId=${CDComponent.context.packageName}")
                .append("&UserId=${CDComponent.getInstance().getUserId()}")
                .append(if (productType == BillingClient.ProductType.INAPP) "&PayType=InApp" else "&PayType=Subs")
                .append("&corever=${CDComponent.getInstance().getCoreVersion()}")

            // 上传，最多3次
            for (i in 0..2) {
                // Makes three attempts (i = 0, 1, 2). Only the exact reply "1|Success" counts, and
                // any exception counts as a failure.
                val success = try {
                    val apiService = CDHttpRequest.getApiService(PayApiService::class.java)
                    val body = jsonPramas.toRequestBody("application/json;charset=UTF-8".toMediaType())
                    val resp = apiService.callbackPurchaseHistory(url.toString(), body)
                    resp == "1|Success"
                } catch (e: Exception) {
                    false
                }

                if (success) {
                    savePurchaseHistory(productType, md5Json)
                    break
                }

                // The 500 ms wait follows every failure, including the third.
                delay(500)
            }
        }
    }

    /**
     * 回传
     */
    suspend fun reportOrder(url: String, orderId: String, originalJson: String?, signature: String?): Boolean {
        return withContext(Dispatchers.IO) {
            // Without a receipt nothing is sent. Returning false keeps any stored record.
            if (originalJson.isNullOrEmpty()) return@withContext false
            runCatching {
                val apiService = CDHttpRequest.getApiService(PayApiService::class.java)
                // The receipt is the UTF-8 bytes of originalJson, Base64-encoded with Android's
                // DEFAULT flags, which add line breaks. A null signature is sent as an empty
                // string.
                val resp = apiService.callbackPurchase(
                    url = url,
                    orderId = orderId,
                    receipt = Base64.encodeToString(originalJson.toByteArray(), Base64.DEFAULT).orEmpty(),
                    signature = signature.orEmpty()
                )

                "中间层回传返回结果：$resp".log()
                // Only the exact reply "1" is success. Any thrown error gives false.
                return@runCatching resp == "1"
            }.getOrElse {
                return@withContext false
            }
        }
    }

    // 查询数据库中所有的订单记录
    suspend fun loadAllRecords() = withContext(Dispatchers.IO) {
        databaseLazy.value.billingRecordDao().getAllRecords()
    }

    // 删除数据库中的订单记录
    suspend fun deleteOrder(orderId: String) = withContext(Dispatchers.IO) {
        databaseLazy.value.billingRecordDao().deleteRecord(orderId)
    }

    // 从本地缓存读取历史订单列表 MD5值
    private fun getPurchaseHistory(type: String): String {
        // Returns "" when nothing is cached for this type or the read throws.
        var md5 = ""
        try {
            val cached = ALocalCache.get(CDComponent.context, "googlePurchaseHistory")?.getAsString(type)
            if (cached != null) {
                md5 = cached
            }
        } catch (e: Exception) {
        }
        return md5
    }

    // 保存历史订单列表 MD5值
    private fun savePurchaseHistory(type: String, md5: String?) {
        try {
            // Digests are keyed by product type, so in-app and subscription histories are tracked
            // apart.
            ALocalCache.get(CDComponent.context, "googlePurchaseHistory")?.put(type, md5)
        } catch (e: Exception) {
        }
    }
}
