/*
 * Pairs a billing response with a purchase token, which may be null.
 */
package billing

import com.android.billingclient.api.BillingResult

data class ConsumeResult(
    val billingResult: BillingResult,
    val purchaseToken: String?,
)
