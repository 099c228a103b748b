package com.velvotor.androidai.purchases

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import billing.BillingStandIn
import java.lang.ref.WeakReference
import util.PremiumManager

/**
 * The subscription through the store's billing service. A purchase or a restore that succeeds
 * makes the user a subscriber.
 */
class PaywallManagerImpl(context: Context) : PaywallManager {
    private var activity: WeakReference<Activity>? = null

    fun attachActivity(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    fun detachActivity() {
        activity = null
    }

    override fun showPaywall(activity: FragmentActivity, onResult: (Boolean, String) -> Unit) {
        BillingStandIn.launchPurchaseFlow(activity, PRODUCT_ID, subscribeOnSuccess(onResult))
    }

    // Restoring needs the activity the paywall is attached to.
    override fun restorePurchases(onResult: (Boolean, String) -> Unit) {
        if (activity?.get() == null) {
            onResult(false, "The paywall is not attached to an activity")
            return
        }
        BillingStandIn.restorePurchases(PRODUCT_ID, subscribeOnSuccess(onResult))
    }

    private fun subscribeOnSuccess(onResult: (Boolean, String) -> Unit): (Boolean, String) -> Unit = { success, message ->
        if (success) PremiumManager.setSubscribed(true)
        onResult(success, message)
    }

    companion object {
        const val PRODUCT_ID = "premium_subscription"
    }
}
