/*
 * Builds Loyal SDK interstitials. createInterstitialAd wraps the given activity and a fixed
 * interstitial ad unit in a PrebidAdMobInterstitial and returns it without loading it. A listener
 * is attached only when one is passed.
 */
package app.ads

import android.app.Activity
import android.util.Log
import ads.loyal.AdListener
import ads.loyal.PrebidAdMobInterstitial

/**
 * Manager for Loyal SDK ads
 */
class LoyalAdsManager {

    /**
     * Create Loyal interstitial ad
     */
    fun createInterstitialAd(
        activity: Activity,
        listener: AdListener?,
    ): PrebidAdMobInterstitial {
        Log.d(TAG, "Creating interstitial ad")

        return PrebidAdMobInterstitial(
            activity,
            INTERSTITIAL_AD_UNIT,
            "loyal-interstitial",
        ).apply {
            // A null listener leaves whatever listener the ad already has.
            listener?.let { this.listener = it }
        }
    }

    companion object {
        private const val TAG = "LoyalAdsManager"
        private const val PRIMARY_AD_UNIT = "ca-app-pub-0000000000000000/0000000001"
        private const val INTERSTITIAL_AD_UNIT = "ca-app-pub-0000000000000000/0000000002"
        private const val SECONDARY_AD_UNIT = "ca-app-pub-0000000000000000/0000000001"
        private const val APP_OPEN_AD_UNIT = "ca-app-pub-0000000000000000/0000000003"
        private const val TEST_BANNER_AD_UNIT = "ca-app-pub-3940256099942544/6300978111"
    }
}
