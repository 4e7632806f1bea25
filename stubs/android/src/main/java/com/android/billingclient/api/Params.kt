// Stand-in for Google Play Billing (com.android.billingclient): the parameters of consuming, acknowledging and querying
// purchases.
package com.android.billingclient.api

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }

        /**
         * A token that was never set builds as the empty string, which consume() reports as not
         * owned; the library's build() throws when no token was set.
         */
        fun build() = ConsumeParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }

        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder internal constructor() {
        private var productType = BillingClient.ProductType.INAPP

        fun setProductType(productType: String) = apply { this.productType = productType }

        fun build() = QueryPurchasesParams(productType)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryPurchaseHistoryParams private constructor(val productType: String) {
    class Builder internal constructor() {
        private var productType = BillingClient.ProductType.INAPP

        fun setProductType(productType: String) = apply { this.productType = productType }

        fun build() = QueryPurchaseHistoryParams(productType)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
