// Stand-in for Google Play Billing (com.android.billingclient): a store with no Play service behind it. A purchase flow
// ends (on the main thread) cancelled by the user, unless a test has called BillingClient.setNextFlowPurchased(true);
// such a purchase is signed with the stand-in store's key and stays owned until it is consumed.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class BillingClient private constructor(
    private val packageName: String,
    private val listener: PurchasesUpdatedListener?,
) {
    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_UNAVAILABLE = 4
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object ConnectionState {
        const val DISCONNECTED = 0
        const val CONNECTING = 1
        const val CONNECTED = 2
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        /** Pending purchases (paid later, outside the app) are not made by this store. */
        fun enablePendingPurchases(): Builder = this

        /**
         * Builds with no listener and without enablePendingPurchases(); the library's build()
         * throws in either case.
         */
        fun build() = BillingClient(context.packageName, listener)
    }

    @Volatile
    var connectionState = ConnectionState.DISCONNECTED
        private set

    val isReady: Boolean get() = connectionState == ConnectionState.CONNECTED

    /**
     * Always ends CONNECTED with OK, posted to the main looper, and never calls
     * onBillingServiceDisconnected. The library binds the Play service and may report a failure or
     * a disconnect.
     */
    fun startConnection(stateListener: BillingClientStateListener) {
        connectionState = ConnectionState.CONNECTING
        main.post {
            connectionState = ConnectionState.CONNECTED
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK))
        }
    }

    /** Opens the (absent) purchase screen; its answer reaches the listener on the main thread. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!isReady) return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected")
        val details = params.productDetailsParamsList.firstOrNull()?.productDetails
            ?: return result(BillingResponseCode.ERROR, "No product")
        // The activity goes unused and no screen opens. The test flag is read and cleared here, so
        // one setNextFlowPurchased(true) pays for one flow only.
        val paid = nextFlowPurchased
        nextFlowPurchased = false
        main.post {
            if (!paid) {
                listener?.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null)
                return@post
            }
            val purchase = sign(JSONObject()
                .put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", packageName)
                .put("productIds", JSONArray().put(details.productId))
                .put("productType", details.productType)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("quantity", 1)
                .put("acknowledged", false)
                .put("obfuscatedAccountId", params.obfuscatedAccountId))
            synchronized(owned) { owned.add(purchase) }
            listener?.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase))
        }
        return result(BillingResponseCode.OK)
    }

    internal fun productDetails(params: QueryProductDetailsParams): Pair<BillingResult, List<ProductDetails>?> {
        if (!isReady) return result(BillingResponseCode.SERVICE_DISCONNECTED) to null
        // Every product asked for comes back; the library returns only products set up in the Play
        // Console.
        return result(BillingResponseCode.OK) to params.productList.map { ProductDetails(it.productId, it.productType) }
    }

    internal fun purchases(productType: String): Pair<BillingResult, List<Purchase>> {
        if (!isReady) return result(BillingResponseCode.SERVICE_DISCONNECTED) to emptyList()
        return result(BillingResponseCode.OK) to synchronized(owned) { owned.filter { it.productType == productType } }
    }

    internal fun history(productType: String): Pair<BillingResult, List<PurchaseHistoryRecord>?> {
        if (!isReady) return result(BillingResponseCode.SERVICE_DISCONNECTED) to null
        return result(BillingResponseCode.OK) to synchronized(owned) {
            bought.filter { it.productType == productType }.map { PurchaseHistoryRecord(it.originalJson, it.signature) }
        }
    }

    internal fun consume(purchaseToken: String): BillingResult = synchronized(owned) {
        val purchase = owned.firstOrNull { it.purchaseToken == purchaseToken && it.productType == ProductType.INAPP }
            ?: return result(BillingResponseCode.ITEM_NOT_OWNED)
        owned.remove(purchase)
        consumed.add(purchaseToken)
        result(BillingResponseCode.OK)
    }

    internal fun acknowledge(purchaseToken: String): BillingResult = synchronized(owned) {
        val i = owned.indexOfFirst { it.purchaseToken == purchaseToken }
        if (i < 0) return result(BillingResponseCode.ITEM_NOT_OWNED)
        owned[i] = sign(JSONObject(owned[i].originalJson).put("acknowledged", true))
        result(BillingResponseCode.OK)
    }

    companion object {
        /** The key the stand-in store signs purchases with; the server stand-in checks signatures with it. */
        private const val STORE_KEY = "ereader-stand-in-play-store"

        private val main = Handler(Looper.getMainLooper())
        private val owned = ArrayList<Purchase>()
        private val bought = ArrayList<Purchase>()
        private val consumed = ArrayList<String>()

        @Volatile
        private var nextFlowPurchased = false

        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)

        /** For tests: the next purchase flow ends paid (true) instead of cancelled by the user. */
        @JvmStatic
        fun setNextFlowPurchased(purchased: Boolean) {
            nextFlowPurchased = purchased
        }

        /** For tests: the tokens of the purchases consumed so far. */
        @JvmStatic
        fun consumedPurchaseTokens(): List<String> = synchronized(owned) { consumed.toList() }

        /**
         * Signs the JSON text with HMAC-SHA256 and the fixed store key, not with Play's RSA key,
         * so only a checker using the same store key accepts these signatures.
         */
        private fun sign(json: JSONObject): Purchase {
            val text = json.toString()
            val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(STORE_KEY.toByteArray(), "HmacSHA256")) }
            val purchase = Purchase(text, Base64.encodeToString(mac.doFinal(text.toByteArray()), Base64.NO_WRAP))
            synchronized(owned) { bought.removeAll { it.purchaseToken == purchase.purchaseToken }; bought.add(purchase) }
            return purchase
        }

        private fun result(code: Int, message: String = "") =
            BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

class BillingResult private constructor(val responseCode: Int, val debugMessage: String) {
    class Builder internal constructor() {
        private var code = 0
        private var message = ""

        fun setResponseCode(code: Int) = apply { this.code = code }

        fun setDebugMessage(message: String) = apply { this.message = message }

        fun build() = BillingResult(code, message)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
