/*
 * Hosts a single banner AdView inside a FrameLayout and runs a Prebid demand fetch ahead of each
 * AdMob load. Callers set the ad unit ID, the Prebid config ID, the size and the listener, then
 * call fetchDemandAndLoad. That call builds the AdView lazily, replaces the previous
 * MediationBannerAdUnit, and after the fetch sends an AdRequest carrying the extras bundle that
 * the mediation utils filled. Each AdMob listener callback goes both to AdAnalytics and to the
 * AdEventListener, and paid events become revenue records. destroy releases the ad unit and the
 * AdView, so the next fetch builds a fresh AdView.
 */
package ads.sdk

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import ads.loyal.AdAnalytics
import ads.loyal.AdEventListener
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
 * Banner view that fetches Prebid demand and loads it through AdMob.
 */
class AdMobBannerView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Created lazily by createAdView and kept across loads; it is null before the first successful
     * fetch and after destroy.
     */
    private var adView: AdView? = null
    private var mediationUtils: AdMobMediationBannerUtils? = null
    /**
     * Only the latest ad unit is held, because each fetch destroys the previous one before
     * replacing it.
     */
    private var mediationAdUnit: MediationBannerAdUnit? = null

    private var adUnitId: String = ""
    private var prebidConfigId: String = ""
    private var adEventListener: AdEventListener? = null
    /**
     * The same size feeds both the AdView and the Prebid ad unit, so both requests describe one
     * slot.
     */
    private var bannerSize: BannerSize = BANNER_320x50

    fun setAdEventListener(listener: AdEventListener?) {
        adEventListener = listener
    }

    fun setAdUnitId(id: String) {
        adUnitId = id
    }

    // Public banner size setter that updates adView
    fun setBannerSize(size: BannerSize) {
        bannerSize = size
        // Only an AdView that already exists is resized here; the Prebid side picks up the new
        // size at the next fetchDemandAndLoad.
        adView?.setAdSize(size.gmaSize)
    }

    fun setPrebidConfigId(id: String) {
        prebidConfigId = id
    }

    private fun createAdView() {
        // Returning early keeps one AdView per view, so repeated fetches reuse it with the ad unit
        // ID it was built with.
        if (adView != null) return

        // An empty ID only logs and the listener hears nothing; fetchDemandAndLoad then stops
        // because adView stays null.
        if (adUnitId.isEmpty()) {
            Log.e("QuilloraAdMobBannerView", "AdMob Ad Unit ID is empty")
            return
        }

        // Needs AdsSdk's initialized flag, which is set once AdMob init completes, times out or
        // throws.
        if (!AdsSdk.getInstance().isInitialized()) {
            Log.e("QuilloraAdMobBannerView", "Quillora SDK must be initialized before creating ad views. Call Quillora.getInstance().initializeSDK() first.")
            adEventListener?.onAdFailed("Quillora SDK must be initialized before creating ad views. Call Quillora.getInstance().initializeSDK() first.")
            return
        }

        adView = AdView(context).apply {
            setAdUnitId(this@AdMobBannerView.adUnitId)
            setAdSize(bannerSize.gmaSize)

            setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // adView here is the outer field, assigned once apply returns, so it is set by
                    // the time callbacks fire; the source name can still be null when no response
                    // info exists.
                    val adSource = adView?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
                    AdAnalytics.trackLoad(this@AdMobBannerView.adUnitId, AdAnalytics.AdType.BANNER, adSource)
                    adEventListener?.onAdLoaded()
                }
                override fun onAdFailedToLoad(error: LoadAdError) {
                    AdAnalytics.trackLoadFailed(this@AdMobBannerView.adUnitId, AdAnalytics.AdType.BANNER, error.message, error.code)
                    adEventListener?.onAdFailed(error.message)
                }
                override fun onAdClicked() {
                    val adSource = adView?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
                    AdAnalytics.trackClick(this@AdMobBannerView.adUnitId, AdAnalytics.AdType.BANNER, adSource)
                    adEventListener?.onAdClicked()
                }
                override fun onAdImpression() {
                    val adSource = adView?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
                    AdAnalytics.trackImpression(this@AdMobBannerView.adUnitId, AdAnalytics.AdType.BANNER, adSource)
                    adEventListener?.onAdDisplayed()
                }
                override fun onAdOpened() {
                    val adSource = adView?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
                    AdAnalytics.trackExpand(this@AdMobBannerView.adUnitId, AdAnalytics.AdType.BANNER, adSource)
                    adEventListener?.onAdExpanded()
                }
                override fun onAdClosed() {
                    val adSource = adView?.responseInfo?.loadedAdapterResponseInfo?.adSourceName
                    AdAnalytics.trackCollapse(this@AdMobBannerView.adUnitId, AdAnalytics.AdType.BANNER, adSource)
                    adEventListener?.onAdCollapsed()
                }
            })

            // Paid events feed analytics only and are not passed to the listener.
            setOnPaidEventListener { adValue ->
                onPaidEvent(adValue)
            }
        }.also { 
            // Wrap-content lets the FrameLayout take the ad's own dimensions.
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
    }

    private fun onPaidEvent(adValue: AdValue) {
        val adSource = adView?.responseInfo?.loadedAdapterResponseInfo?.adSourceName ?: "unknown"
        // Converts micros to currency units: 1,250,000 micros becomes 1.25.
        val revenue = adValue.valueMicros / 1_000_000.0
        val currencyCode = adValue.currencyCode
        // Any precision outside the three named ones is recorded as unknown.
        val precisionType = when (adValue.precisionType) {
            AdValue.PrecisionType.ESTIMATED -> "estimated"
            AdValue.PrecisionType.PUBLISHER_PROVIDED -> "publisher_provided"
            AdValue.PrecisionType.PRECISE -> "precise"
            else -> "unknown"
        }
        Log.d("QuilloraAdMobBannerView", "Banner ad paid event: $revenue $currencyCode from ${adSource} (precision: $precisionType)")
        AdAnalytics.trackRevenue(adUnitId, AdAnalytics.AdType.BANNER, revenue, currencyCode, precisionType, adSource)
    }

    /**
     * The bundle is the one handed to AdMobMediationBannerUtils, so it carries whatever the Prebid
     * fetch wrote; exceptions from building or loading go to the listener instead of propagating.
     */
    private fun loadAdWithBundle(bundle: Bundle, adView: AdView) {
        try {
            val adRequest = AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
                .build()
            adView.loadAd(adRequest)
        } catch (e: Exception) {
            Log.e("QuilloraAdMobBannerView", "AdMob loadAd error", e)
            adEventListener?.onAdFailed(e.message ?: "AdMob load failed")
        }
    }

    /**
     * The config ID is checked before any AdView is built, so a missing one fails through the
     * listener with no other side effects.
     */
    fun fetchDemandAndLoad() {
        val prebidId = prebidConfigId
        if (prebidId.isEmpty()) {
            adEventListener?.onAdFailed("Prebid Config ID is not set")
            return
        }

        createAdView()
        val ad = adView ?: return
        // A request is tracked only after an AdView exists.
        AdAnalytics.trackRequest(adUnitId, AdAnalytics.AdType.BANNER)

        // A fresh bundle per fetch, so keys from an earlier auction are not carried into the new
        // request.
        val extras = Bundle()
        val utils = AdMobMediationBannerUtils(extras, ad)
        mediationUtils = utils

        // The old unit is destroyed before the replacement is created, so only one unit stays
        // live.
        mediationAdUnit?.destroy()

        val adUnit = MediationBannerAdUnit(context, prebidId, bannerSize.prebidSize, utils)
        mediationAdUnit = adUnit

        // The callback ignores the fetch result, so AdMob loads whether or not Prebid returned
        // demand.
        adUnit.fetchDemand {
            loadAdWithBundle(extras, ad)
        }
    }

    /**
     * Tears down the ad unit first, swallowing its exceptions, then the AdView, then the child
     * views; a second call finds both fields null and only clears views.
     */
    fun destroy() {
        mediationAdUnit?.let {
            try { it.destroy() } catch (_: Exception) {}
        }
        mediationAdUnit = null
        adView?.destroy()
        removeAllViews()
        adView = null
    }

    /**
     * Pairs an AdMob size with the matching Prebid size; name only affects equals, hashCode and
     * toString.
     */
    data class BannerSize(
        val gmaSize: AdSize,
        val prebidSize: org.prebid.mobile.AdSize,
        private val name: String
    )

    companion object {
        @JvmStatic
        val BANNER_320x50 = BannerSize(
            gmaSize = AdSize.BANNER,
            prebidSize = org.prebid.mobile.AdSize(320, 50),
            name = "Banner"
        )

        @JvmStatic
        val MREC_300x250 = BannerSize(
            gmaSize = AdSize.MEDIUM_RECTANGLE,
            prebidSize = org.prebid.mobile.AdSize(300, 250),
            name = "MREC"
        )

        @JvmStatic
        val LEADER_728x90 = BannerSize(
            gmaSize = AdSize.LEADERBOARD,
            prebidSize = org.prebid.mobile.AdSize(728, 90),
            name = "Leaderboard"
        )
    }
}
