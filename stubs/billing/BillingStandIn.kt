// Stand-in for the store's billing service: the store answers unpaid (no purchase is ever made
// through it here); only a test's own recordPurchase call makes a product owned.
package billing

import android.app.Activity

object BillingStandIn {
    private val owned = mutableSetOf<String>()

    /** Records that the user owns [productId], as if bought elsewhere (tests only). */
    @Synchronized
    fun recordPurchase(productId: String) {
        owned += productId
    }

    /** The purchase flow for [productId] from [activity]: succeeds only for an owned product. */
    fun launchPurchaseFlow(activity: Activity, productId: String, onResult: (Boolean, String) -> Unit) = when {
        activity.isFinishing || activity.isDestroyed -> onResult(false, "The store needs a running activity")
        isOwned(productId) -> onResult(true, "Purchase complete")
        else -> onResult(false, "Payment was not completed")
    }

    /** Looks for an owned [productId] to restore. */
    fun restorePurchases(productId: String, onResult: (Boolean, String) -> Unit) = when {
        isOwned(productId) -> onResult(true, "Purchases restored")
        else -> onResult(false, "No purchases to restore")
    }

    @Synchronized
    private fun isOwned(productId: String) = productId in owned
}
