/*
 * Loads an app open ad in two stages: Prebid's fetchDemand fills a shared extras bundle, then an
 * AdMob AppOpenAd request carrying that bundle is sent. LoadCallback stores the returned ad and
 * attaches the full-screen and paid-event callbacks, which report to AdAnalytics and the listener.
 * show() is meant to follow a successful load. It skips the first launch recorded in shared
 * preferences and otherwise needs an Activity context. The isShowing flag, set and cleared only by
 * the full-screen callbacks, blocks loads and shows while an ad is on screen.
 */
package ads.loyal

import ads.loyal.AdAnalytics.AdType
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
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.EnumSet
import org.prebid.mobile.admob.AdMobMediationInterstitialUtils
import org.prebid.mobile.api.data.AdUnitFormat
import org.prebid.mobile.api.mediation.MediationInterstitialAdUnit

/**
 * AppOpenAdManager handles App Open Ad lifecycle with Prebid.
 *
 * Usage:
 *   val manager = AppOpenAdManager(context, adUnitId, configId)
 *   manager.listener = listener
 *   manager.loadAd()
 *   // Later when you want to show it:
 *   manager.show()
 *
 * Notes:
 * - The ad is NOT shown on first install - we skip showing on first launch automatically
 * - show() requires an Activity context
 */
public class AppOpenAdManager(
    private val context: Context,
    private val adUnitId: String,
    private val prebidConfigId: String
) {
    var listener: AppOpenAdListener? = null
    private var appOpenAd: AppOpenAd? = null
    /**
     * Becomes true only in onAdShowedFullScreenContent and false again on dismissal or show
     * failure; while true, loadAd and show return early and isAdLoaded is false.
     */
    private var isShowing = false
    private var prebidAdUnit: MediationInterstitialAdUnit? = null
    /**
     * Never reassigned in this class, so the first-launch skip in show() applies to every
     * instance.
     */
    private var skipOnFirstInstall = true
    // Shared prefs - opened lazily
    private val prefs by lazy {
        // The preferences file outlives this manager, so the first-launch flag persists across
        // instances and app restarts.
        context.getSharedPreferences("loyal_ads_prefs", Context.MODE_PRIVATE)
    }

    // ============ First Install Detection ============

    private fun isFirstLaunch(): Boolean {
        // A missing key reads as false, so a fresh install counts as the first launch until
        // markFirstLaunchCompleted writes true.
        return !prefs.getBoolean("first_launch_completed", false)
    }

    private fun markFirstLaunchCompleted() {
        // apply() writes to disk in the background, but the in-memory value changes at once, so
        // the next isFirstLaunch call in this process already returns false.
        prefs.edit().putBoolean("first_launch_completed", true).apply()
    }

    init {
        Log.d("LoyalAppOpenAd", "Init with AdMob ID: $adUnitId, Prebid ID: $prebidConfigId")
    }

    /**
     * Destroys the app open ad and cleans up resources.
     */
    fun destroy() {
        // Dropping the reference makes isAdLoaded false and makes show() report "Ad not loaded"
        // until another loadAd succeeds.
        appOpenAd = null
        // Dispose Prebid ad unit
        prebidAdUnit?.destroy()
        prebidAdUnit = null
    }

    /**
     * Returns true if an app open ad is loaded and ready to show.
     */
    val isAdLoaded: Boolean
        get() = appOpenAd != null && !isShowing

    /**
     * Loads the app open ad with Prebid programmatic.
     */
    fun loadAd() {
        // Returns without any listener callback, so the caller hears nothing from this attempt.
        if (isShowing) {
            Log.d("LoyalAppOpenAd", "Ad is already showing, skipping load")
            return
        }

        try {
            Log.d("LoyalAppOpenAd", "Loading app open ad")

            AdAnalytics.trackRequest(adUnitId, AdType.APP_OPEN)

            // The same bundle goes to the Prebid utils and later to the AdMob request, so whatever
            // Prebid writes into it during fetchDemand reaches AdMob as AdMobAdapter network
            // extras.
            val extras = Bundle()

            // Create Prebid ad unit
            val utils = AdMobMediationInterstitialUtils(extras)
            // Any earlier unit is destroyed before it is replaced, so repeated loads keep only one
            // live Prebid unit.
            prebidAdUnit?.destroy()
            prebidAdUnit = MediationInterstitialAdUnit(
                context,
                prebidConfigId,
                EnumSet.of(AdUnitFormat.BANNER, AdUnitFormat.VIDEO),
                utils
            )

            // Fetch Prebid demand
            prebidAdUnit!!.fetchDemand { result ->
                Log.d("LoyalAppOpenAd", "Prebid fetch demand completed with result: $result")

                // Create AdMob request with Prebid extras
                val request = AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()

                // The AdMob load runs whatever the Prebid result was; with no Prebid bid, the
                // request still goes out with whatever the extras bundle holds.
                AppOpenAd.load(
                    context,
                    adUnitId,
                    request,
                    LoadCallback(this@AppOpenAdManager)
                )
            }

        } catch (e: Exception) {
            Log.e("LoyalAppOpenAd", "Error loading app open ad", e)
            // Reports the ad unit id and falls back to "Unknown error" when the exception has no
            // message.
            listener?.onAdFailedToLoad(adUnitId, e.message ?: "Unknown error")
        }
    }

    /**
     * Shows the loaded app open ad.
     * Must be called from an Activity context.
     */
    fun show() {
        if (isShowing) {
            Log.w("LoyalAppOpenAd", "Ad is already showing")
            return
        }

        // Skip showing on first install if configured
        if (skipOnFirstInstall && isFirstLaunch()) {
            // On a fresh install, a loaded ad stays in appOpenAd and can be shown by the next
            // call, because the flag is now written.
            Log.d("LoyalAppOpenAd", "Skipping app open ad on first install")
            markFirstLaunchCompleted()
            // The caller waits for a show outcome (it blocks further loads until one comes).
            listener?.onAdFailedToShow("Skipped on first launch")
            return
        }

        // Mark first launch as completed
        if (isFirstLaunch()) {
            // Reached on a first launch only when skipOnFirstInstall is false, since otherwise the
            // branch above has already returned.
            markFirstLaunchCompleted()
        }

        val ad = appOpenAd
        if (ad == null) {
            Log.e("LoyalAppOpenAd", "No app open ad loaded, cannot show")
            listener?.onAdFailedToShow("Ad not loaded")
        } else if (context is Activity) {
            // isShowing stays false until onAdShowedFullScreenContent fires, so a second show()
            // made before that callback is not stopped by the guard.
            AdAnalytics.trackShow(adUnitId, AdType.APP_OPEN)
            ad.show(context)
        } else {
            Log.e("LoyalAppOpenAd", "Context is not an Activity, cannot show app open ad")
            listener?.onAdFailedToShow("Context is not an Activity")
        }
    }

    /**
     * Callback for app open ad load completion.
     */
    private class LoadCallback(private val adManager: AppOpenAdManager) :
        AppOpenAd.AppOpenAdLoadCallback() {

        override fun onAdLoaded(ad: AppOpenAd) {
            Log.d("LoyalAppOpenAd", "App open ad loaded successfully")
            // The ad is stored before the listener is told, so a listener that checks isAdLoaded
            // in onAdLoaded sees true.
            adManager.appOpenAd = ad

            val adSource = ad.responseInfo?.loadedAdapterResponseInfo?.adSourceName
            AdAnalytics.trackLoad(adManager.adUnitId, AdType.APP_OPEN, adSource)

            // Apply full screen callback
            adManager.attachFullScreenCallback(ad)

            // Apply paid event listener
            adManager.attachPaidEventListener(ad)

            // Notify listener
            adManager.listener?.onAdLoaded()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            Log.e("LoyalAppOpenAd", "App open ad load failed: ${error.message}")
            AdAnalytics.trackLoadFailed(adManager.adUnitId, AdType.APP_OPEN, error.message, error.code)
            // Also discards any earlier ad that was loaded but never shown, so a failed reload
            // leaves nothing to show.
            adManager.appOpenAd = null
            adManager.listener?.onAdFailedToLoad(adManager.adUnitId, error.message)
        }
    }

    private fun attachFullScreenCallback(ad: AppOpenAd) {
        // Read once per ad and may be null when there is no adapter info; the impression, display,
        // click and hide events all reuse this value.
        val adSource = ad.responseInfo?.loadedAdapterResponseInfo?.adSourceName
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d("LoyalAppOpenAd", "App open ad dismissed")
                AdAnalytics.trackHide(adUnitId, AdType.APP_OPEN, adSource)
                // Dismissal and show failure both clear the ad and isShowing, so each ad is shown
                // at most once and loadAd is allowed again.
                appOpenAd = null
                isShowing = false
                listener?.onAdDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                Log.e("LoyalAppOpenAd", "App open ad failed to show: ${error.message}")
                AdAnalytics.trackFailedToDisplay(adUnitId, AdType.APP_OPEN, error.message, error.code)
                appOpenAd = null
                isShowing = false
                listener?.onAdFailedToShow(error.message)
            }

            override fun onAdImpression() {
                Log.d("LoyalAppOpenAd", "App open ad impression from: $adSource")
                AdAnalytics.trackImpression(adUnitId, AdType.APP_OPEN, adSource)
            }

            override fun onAdShowedFullScreenContent() {
                Log.d("LoyalAppOpenAd", "App open ad showed")
                AdAnalytics.trackDisplay(adUnitId, AdType.APP_OPEN, adSource)
                isShowing = true
                listener?.onAdShowed()
            }

            override fun onAdClicked() {
                Log.d("LoyalAppOpenAd", "App open ad clicked")
                AdAnalytics.trackClick(adUnitId, AdType.APP_OPEN, adSource)
                listener?.onAdClicked()
            }
        }
    }

    private fun attachPaidEventListener(ad: AppOpenAd) {
        // Unlike the full-screen callbacks, revenue events substitute "unknown" for a missing
        // source name.
        val adSource = ad.responseInfo?.loadedAdapterResponseInfo?.adSourceName ?: "unknown"
        ad.onPaidEventListener = OnPaidEventListener { adValue ->
            val revenue = adValue.valueMicros / 1_000_000.0
            val currencyCode = adValue.currencyCode
            val precision = adValue.precisionType
            // Any precision value other than the three listed is reported as "unknown".
            val precisionStr = when (precision) {
                AdValue.PrecisionType.ESTIMATED -> "estimated"
                AdValue.PrecisionType.PUBLISHER_PROVIDED -> "publisher_provided"
                AdValue.PrecisionType.PRECISE -> "precise"
                else -> "unknown"
            }
            Log.d("LoyalAppOpenAd", "App open ad paid event: $revenue $currencyCode from $adSource (precision: $precisionStr)")
            AdAnalytics.trackRevenue(adUnitId, AdType.APP_OPEN, revenue, currencyCode, precisionStr, adSource)
            listener?.onPaidEvent(revenue, adSource)
        }
    }
}
