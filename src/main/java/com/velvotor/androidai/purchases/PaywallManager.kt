/*
 * Starts a purchase from an activity, or a restore; both answer with a success flag and a message.
 */
package com.velvotor.androidai.purchases

import androidx.fragment.app.FragmentActivity

interface PaywallManager {
    fun showPaywall(activity: FragmentActivity, onResult: (Boolean, String) -> Unit)

    fun restorePurchases(onResult: (Boolean, String) -> Unit)
}
