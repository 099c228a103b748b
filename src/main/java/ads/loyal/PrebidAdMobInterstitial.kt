/*
 * Loads an interstitial ad by first asking Prebid for bid demand and then requesting an AdMob
 * interstitial that carries Prebid's extras, and it reports every lifecycle step to AdAnalytics
 * and to an optional listener. Control flows from loadAd through fetchDemand's callback into
 * InterstitialAd.load, then into LoadCallback, which stores the ad and attaches the full-screen
 * and paid-event callbacks. The interstitialAd field is the state shared by all these paths: a
 * successful load sets it, show() reads it, and load failure, dismissal and show failure clear it,
 * so a new loadAd call is needed before each show().
 */
package ads.loyal

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import org.prebid.mobile.admob.AdMobMediationInterstitialUtils
import org.prebid.mobile.api.data.AdUnitFormat
import org.prebid.mobile.api.mediation.MediationInterstitialAdUnit
import java.util.EnumSet

class PrebidAdMobInterstitial(
    private val context: Context,
    private val adUnitIdentifier: String,
    private val prebidConfigId: String
) {
    /**
     * Every notification goes through a safe call, so events are silently dropped while no
     * listener is set.
     */
    var listener: AdListener? = null

    /**
     * A null value here makes show() report "Ad not loaded" instead of displaying anything.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Replaced with a fresh unit on every loadAd call.
     */
    private var adUnit: MediationInterstitialAdUnit? = null

    init {
        Log.d(TAG, "Init with AdMob ID: $adUnitIdentifier, Prebid ID: $prebidConfigId")
    }

    fun loadAd() {
        try {
            Log.d(TAG, "Loading interstitial ad")

            // Track ad request start
            AdAnalytics.trackRequest(adUnitIdentifier, AdAnalytics.AdType.INTERSTITIAL)

            // The same Bundle instance is given to the Prebid utils and later attached to the
            // AdMob request, so both sides must share this one object per load.
            val additionalBundle = Bundle()
            val interstitialUtils = AdMobMediationInterstitialUtils(additionalBundle)

            // Create the Prebid mediation interstitial ad unit
            adUnit = MediationInterstitialAdUnit(
                context, prebidConfigId,
                EnumSet.of(AdUnitFormat.BANNER, AdUnitFormat.VIDEO), interstitialUtils
            )

            // The AdMob load runs whatever resultCode comes back, so a failed Prebid fetch still
            // yields a plain AdMob request; code in this callback runs later, outside the
            // surrounding try.
            adUnit!!.fetchDemand { resultCode ->
                Log.d(TAG, "Prebid fetch demand completed with result: $resultCode")

                val request = AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, additionalBundle)
                    .build()

                InterstitialAd.load(
                    context, adUnitIdentifier, request,
                    LoadCallback()
                )

            }
        } catch (e: Exception) {
            // Only setup errors thrown before fetchDemand returns reach this catch, and a null
            // message becomes "Unknown error".
            Log.e(TAG, "Error loading interstitial ad", e)
            listener?.adsDidFailToLoadAd(adUnitIdentifier, e.message ?: "Unknown error")
        }
    }

    /**
     * Declared inner so it can write the outer interstitialAd field and read adUnitIdentifier.
     */
    private inner class LoadCallback : InterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: InterstitialAd) {
            Log.d(TAG, "Interstitial ad loaded successfully")
            interstitialAd = ad

            val adSource = ad.responseInfo?.loadedAdapterResponseInfo?.adSourceName
            // Track successful load
            AdAnalytics.trackLoad(adUnitIdentifier, AdAnalytics.AdType.INTERSTITIAL, adSource)

            // Callbacks are attached before the listener hears of the load, so a listener that
            // calls show() at once still gets every event.
            setupAdCallbacks(ad)
            listener?.adsDidLoad()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            Log.e(TAG, "Interstitial ad load failed: ${error.message}")

            // Track load failure
            AdAnalytics.trackLoadFailed(adUnitIdentifier, AdAnalytics.AdType.INTERSTITIAL, error.message,
                error.code
            )

            // Clearing here means a failed reload can't leave an earlier ad showable.
            interstitialAd = null
            listener?.adsDidFailToLoadAd(adUnitIdentifier, error.message)
        }
    }

    private fun setupAdCallbacks(ad: InterstitialAd) {
        // Captured once and shared by every callback below; unlike revenueAdSource it may be null.
        val adSource = ad.responseInfo?.loadedAdapterResponseInfo?.adSourceName

        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d(TAG, "Interstitial ad dismissed")
                // Track dismiss
                AdAnalytics.trackHide(adUnitIdentifier, AdAnalytics.AdType.INTERSTITIAL, adSource)
                // An interstitial is shown at most once, so after dismissal show() fails until
                // loadAd succeeds again.
                interstitialAd = null
                listener?.adsDidHide()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.e(TAG, "Interstitial ad failed to show: ${adError.message}")
                // Track show failure
                AdAnalytics.trackFailedToDisplay(adUnitIdentifier, AdAnalytics.AdType.INTERSTITIAL, adError.message,
                    adError.code
                )
                interstitialAd = null
                listener?.adsDidFail(adError.message)
            }

            override fun onAdImpression() {
                Log.d(TAG, "Interstitial ad impression from: $adSource")
                // Track impression
                AdAnalytics.trackImpression(adUnitIdentifier, AdAnalytics.AdType.INTERSTITIAL, adSource)
            }

            override fun onAdShowedFullScreenContent() {
                Log.d(TAG, "Interstitial ad showed")
                // Track display
                AdAnalytics.trackDisplay(adUnitIdentifier, AdAnalytics.AdType.INTERSTITIAL, adSource)
                listener?.adsDidDisplay()
            }

            override fun onAdClicked() {
                Log.d(TAG, "Interstitial ad clicked")
                // Track click
                AdAnalytics.trackClick(adUnitIdentifier, AdAnalytics.AdType.INTERSTITIAL, adSource)
                listener?.adsDidClick()
            }
        }

        // Revenue is attributed to "unknown" when the ad source name is missing
        val revenueAdSource = ad.responseInfo?.loadedAdapterResponseInfo?.adSourceName ?: "unknown"

        // Set up paid event listener for revenue tracking
        ad.setOnPaidEventListener { adValue ->
            val revenue = adValue.valueMicros / 1000000.0
            // Revenue above is valueMicros divided by one million, e.g. 2500 micros gives 0.0025
            // in this currency.
            val currencyCode  = adValue.currencyCode
            val precisionType = adValue.precisionType

            // Maps the SDK's integer precision constant to a label; any value not listed,
            // including UNKNOWN, becomes "unknown".
            val precision = when(precisionType) {
                AdValue.PrecisionType.ESTIMATED -> "estimated"
                AdValue.PrecisionType.PRECISE -> "precise"
                AdValue.PrecisionType.PUBLISHER_PROVIDED -> "publisher_provided"
                else -> "unknown"
            }

            Log.d(TAG, "Interstitial ad paid event: $revenue $currencyCode from $revenueAdSource (precision: $precision)")

            AdAnalytics.trackRevenue(
                adUnitIdentifier, AdAnalytics.AdType.INTERSTITIAL,
                revenue,
                currencyCode, precision,
                revenueAdSource
            )

            // Call listener
            listener?.didPayRevenue(revenue, revenueAdSource)
        }
    }

    /**
     * With a loaded ad and an Activity context the ad is displayed; any other case reaches the
     * listener as adsDidFail with a reason.
     */
    fun show() {
        val ad = interstitialAd
        if (ad == null) {
            Log.e(TAG, "No interstitial loaded, cannot show")
            listener?.adsDidFail("Ad not loaded")
        } else if (context is Activity) {
            // Track show attempt
            AdAnalytics.trackShow(adUnitIdentifier, AdAnalytics.AdType.INTERSTITIAL)
            // The smart cast to Activity works because context is a private val that can't change
            // between the check and this call.
            ad.show(context)
        } else {
            Log.e(TAG, "Context is not an Activity, cannot show interstitial")
            listener?.adsDidFail("Context is not an Activity")
        }
    }

    companion object {
        private const val TAG = "LoyalInterstitialAd"
    }
}
