/*
 * Hosts an AdMob AdView in a fixed medium-rectangle frame and reports every ad callback to
 * AdAnalytics before passing it on to an optional AdEventListener. Construction builds the AdView,
 * attaches the lifecycle and paid-event listeners, and sets the frame's pixel size. A load runs
 * loadMrecAd, then Prebid's fetchDemand fills a shared extras Bundle, then loadAd sends the AdMob
 * request with that Bundle. updateConfig and setPrebidConfigId swap the Prebid config id used by
 * later loads. destroy releases both ad objects, after which loadMrecAd reports "AdView is null".
 */
package ads.loyal

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import ads.sdk.AdsSdk
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import org.prebid.mobile.admob.AdMobMediationBannerUtils
import org.prebid.mobile.api.mediation.MediationBannerAdUnit

/**
 * FrameLayout holding an AdMob MREC AdView. Each load first asks Prebid for demand, then sends the
 * AdMob request with the Prebid extras attached. Creating one throws unless AdsSdk is
 * initialized.
 */
class LoyalMrecAdView @JvmOverloads constructor(
  context: Context,
  adUnitIdInternal: String
) : FrameLayout(context) {

  // Receives ad lifecycle events
  interface AdEventListener {
    fun onAdLoaded()
    /**
     * error is either AdMob's LoadAdError message or local text such as "Prebid Config ID is not
     * set" or "AdView is null".
     */
    fun onAdFailedToLoad(error: String)
    fun onAdOpened()
    fun onAdClosed()
    fun onAdImpression()
    fun onAdClicked()
  }

  /**
   * When no listener is set, callbacks still reach AdAnalytics; only the forwarding is skipped.
   */
  private var adEventListener: AdEventListener? = null

  private val adUnitId: String = adUnitIdInternal
  /**
   * Starts as "loyal-mrec" and is replaced through updateConfig; an empty value makes loadMrecAd
   * fail before any request is made.
   */
  private var prebidConfigId: String = "loyal-mrec"

  /**
   * Nullable because destroy clears it. Callbacks that run afterwards then read a null adSource.
   */
  private var adView: AdView? = null
  private var bannerAdUnit: MediationBannerAdUnit? = null
  private var autoLoad = false

  /**
   * The check runs before any child view is created, so a failed construction leaves nothing
   * attached.
   */
  init {
    // Ensure SDK is initialized before creating LoyalMRECAdView
    if (!AdsSdk.getInstance().isInitialized()) {
      throw IllegalStateException("LoyalAds SDK must be initialized before creating LoyalMRECAdView. Call LoyalAds.getInstance().initializeSDK() first.")
    }

    // Initialize AdMob with proper ad unit ID
    adView = AdView(context).apply {
      adUnitId = adUnitIdInternal
      // Use MEDIUM_RECTANGLE size for MREC
      setAdSize(AdSize.MEDIUM_RECTANGLE)

      // Analytics is recorded before the app listener is told. onAdClosed is reported as
      // ad_collapsed and onAdOpened as ad_expand.
      adListener = object : AdListener() {
        override fun onAdClicked() {
          Log.d("LoyalMRECAdView", "MREC ad clicked")
          // The source name comes from the response of the currently loaded ad. It is null when
          // nothing has loaded, and AdAnalytics then omits ad_source.
          val adSource = adView?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
          AdAnalytics.trackClick(
            adUnitId = this@LoyalMrecAdView.adUnitId,
            adType = AdAnalytics.AdType.MREC,
            adSource = adSource
          )
          adEventListener?.onAdClicked()
        }

        override fun onAdClosed() {
          Log.d("LoyalMRECAdView", "MREC ad closed")
          val adSource = adView?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
          AdAnalytics.trackCollapse(
            adUnitId = this@LoyalMrecAdView.adUnitId,
            adType = AdAnalytics.AdType.MREC,
            adSource = adSource
          )
          adEventListener?.onAdClosed()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
          Log.e("LoyalMRECAdView", "MREC ad load failed: ${error.message}")
          val errorMessage = error.message
          AdAnalytics.trackLoadFailed(
            adUnitId = this@LoyalMrecAdView.adUnitId,
            adType = AdAnalytics.AdType.MREC,
            errorMessage = errorMessage,
            errorCode = error.code
          )
          adEventListener?.onAdFailedToLoad(errorMessage)
        }

        override fun onAdImpression() {
          Log.d("LoyalMRECAdView", "MREC ad impression")
          val adSource = adView?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
          AdAnalytics.trackImpression(
            adUnitId = this@LoyalMrecAdView.adUnitId,
            adType = AdAnalytics.AdType.MREC,
            adSource = adSource
          )
          adEventListener?.onAdImpression()
        }

        override fun onAdLoaded() {
          Log.d("LoyalMRECAdView", "MREC ad loaded successfully")
          val adSource = adView?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
          AdAnalytics.trackLoad(
            adUnitId = this@LoyalMrecAdView.adUnitId,
            adType = AdAnalytics.AdType.MREC,
            adSource = adSource
          )
          adEventListener?.onAdLoaded()
        }

        override fun onAdOpened() {
          Log.d("LoyalMRECAdView", "MREC ad opened")
          val adSource = adView?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
          AdAnalytics.trackExpand(
            adUnitId = this@LoyalMrecAdView.adUnitId,
            adType = AdAnalytics.AdType.MREC,
            adSource = adSource
          )
          adEventListener?.onAdOpened()
        }
      }

      // Set up revenue tracking with direct callback
      setOnPaidEventListener { adValue ->
        val adSource = adView?.responseInfo?.loadedAdapterResponseInfo?.adSourceName ?: "unknown"
        // valueMicros is converted to currency units, for example 2_500 micros becomes 0.0025.
        val revenue = adValue.valueMicros / 1_000_000.0
        val currency = adValue.currencyCode
        // Any precision value other than the three listed becomes "unknown".
        val precision = when (adValue.precisionType) {
          AdValue.PrecisionType.ESTIMATED -> "estimated"
          AdValue.PrecisionType.PUBLISHER_PROVIDED -> "publisher_provided"
          AdValue.PrecisionType.PRECISE -> "precise"
          else -> "unknown"
        }

        Log.d("LoyalMRECAdView", "MREC ad paid event: $revenue $currency from $adSource (precision: $precision)")
        // Here a missing source is passed as the string "unknown" rather than null, so ad_revenue
        // always carries an ad_source key, unlike the other events.
        AdAnalytics.trackRevenue(
          adUnitId = this@LoyalMrecAdView.adUnitId,
          adType = AdAnalytics.AdType.MREC,
          value = revenue,
          currencyCode = currency,
          precision = precision,
          adSource = adSource
        )
      }
    }

    // Add AdView to FrameLayout
    addView(adView, LayoutParams(
      LayoutParams.WRAP_CONTENT,
      LayoutParams.WRAP_CONTENT
    ))

    // Set MREC size (300x250)
    applyMrecSize()

    Log.d("LoyalMRECAdView", "Init with AdMob unit: $adUnitId size: 300x250")
  }

  /**
   * With null extras the request carries no Prebid data. Exceptions are only logged, so the
   * listener hears nothing about a request that never went out.
   */
  private fun loadAd(adExtras: Bundle?) {
    try {
      val adRequest = if (adExtras != null) {
        AdRequest.Builder()
          .addNetworkExtrasBundle(AdMobAdapter::class.java, adExtras)
          .build()
      } else {
        AdRequest.Builder().build()
      }
      adView?.loadAd(adRequest)
    } catch (exception: Exception) {
      Log.e("LoyalMRECAdView", "AdMob loadAd threw", exception)
    }
  }

  private fun applyMrecSize() {
    // MREC standard size: 300x250
    // Convert dp to pixels using display density
    val density = resources.displayMetrics.density
    // Sizes are truncated to whole pixels; at density 2.75 this gives 825 by 687 pixels, because
    // 687.5 is truncated.
    val mrecWidth = (300 * density).toInt()
    val mrecHeight = (250 * density).toInt()

    // A parent that adds this view with its own LayoutParams replaces this size.
    setLayoutParams(ViewGroup.LayoutParams(mrecWidth, mrecHeight))
  }

  // Method to destroy ad and clean up resources
  fun destroy() {
    Log.d("LoyalMRECAdView", "Destroying MREC ad view")
    try {
      // Both references are cleared, so a second destroy call does nothing.
      bannerAdUnit?.destroy()
      bannerAdUnit = null
      adView?.destroy()
      adView = null
    } catch (e: Exception) {
      Log.e("LoyalMRECAdView", "Error destroying MREC ad view", e)
    }
  }

  // Method to load MREC ad
  fun loadMrecAd() {
    // This check comes before the adView check, so an empty config id is reported even on a
    // destroyed view.
    if (prebidConfigId.isEmpty()) {
      Log.e("LoyalMRECAdView", "Prebid Config ID is not set")
      adEventListener?.onAdFailedToLoad("Prebid Config ID is not set")
      return
    }

    if (adView == null) {
      adEventListener?.onAdFailedToLoad("AdView is null")
      return
    }

    try {
      Log.d("LoyalMRECAdView", "Loading MREC ad - AdMob ID: $adUnitId, Prebid ID: $prebidConfigId")

      // Track ad request
      AdAnalytics.trackRequest(
        adUnitId = adUnitId,
        adType = AdAnalytics.AdType.MREC
      )

      // AdMobMediationBannerUtils writes Prebid's results into this same Bundle during
      // fetchDemand, and the callback then hands it to loadAd.
      val adExtras = Bundle()
      val mediationBannerUtils = AdMobMediationBannerUtils(adExtras, adView!!)

      // Any unit from an earlier load is destroyed before it is replaced.
      bannerAdUnit?.destroy()
      bannerAdUnit = MediationBannerAdUnit(
        context,
        prebidConfigId,
        org.prebid.mobile.AdSize(300, 250),
        mediationBannerUtils
      )

      bannerAdUnit?.fetchDemand { fetchResult ->
        Log.d("LoyalMRECAdView", "Prebid fetch demand completed with result: $fetchResult")
        // loadAd runs for every fetch result, so a failed or empty Prebid fetch still produces an
        // AdMob request.
        loadAd(adExtras)
      }
    } catch (e: Exception) {
      // The listener is told about the failure, yet an AdMob-only load still follows. A later
      // onAdLoaded can therefore arrive after onAdFailedToLoad.
      Log.e("LoyalMRECAdView", "Error loading MREC ad", e)
      adEventListener?.onAdFailedToLoad("Error loading ad: ${e.message}")
      // Fallback to AdMob only
      loadAd(null)
    }
  }

  fun updateConfig(configId: String, autoLoad: Boolean = false) {
    // With autoLoad false only the id is stored, and the next loadMrecAd call uses it.
    prebidConfigId = configId
    this.autoLoad = autoLoad

    if (autoLoad) {
      loadMrecAd()
    }
  }

  fun setAdEventListener(listener: AdEventListener?) {
    adEventListener = listener
  }

  /**
   * Same as updateConfig with autoLoad false: it never starts a load.
   */
  fun setPrebidConfigId(configId: String) {
    updateConfig(configId, false)
  }

  companion object
}
