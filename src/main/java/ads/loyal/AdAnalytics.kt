/*
 * Turns ad lifecycle callbacks into Firebase Analytics events, one method per event name. Each
 * method builds a Bundle that always holds ad_unit_id and ad_type, adds the keys specific to that
 * event, logs the event and writes a matching debug line. The only shared state is the
 * FirebaseAnalytics instance, created on the first call to any method. The methods do not depend
 * on each other, so callers may invoke them in any order.
 */
package ads.loyal

import android.os.Bundle
import android.util.Log
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics

object AdAnalytics {

    // Firebase is only accessed when an analytics event is sent
    private val analytics: FirebaseAnalytics by lazy {
        Firebase.analytics
    }

    /**
     * The value string, not the constant name, is what reaches Firebase as ad_type; for example
     * MREC is sent as "mrec". Renaming a value splits the reported data across two labels.
     */
    enum class AdType(val value: String) {
        APP_OPEN("app_open"),
        INTERSTITIAL("interstitial"),
        REWARDED("rewarded"),
        BANNER("banner"),
        MREC("mrec"),
        NATIVE("native")
    }

    // Core ad lifecycle events

    /**
     * Tracks when an ad is clicked - 'ad_clicked'
     */
    fun trackClick(adUnitId: String, adType: AdType, adSource: String?) {
        // A null adSource leaves the ad_source key out of the Bundle entirely rather than storing
        // a null, so reports see the parameter as absent.
        val params = Bundle().apply {
            putString("ad_unit_id", adUnitId)
            putString("ad_type", adType.value)
            adSource?.let { putString("ad_source", it) }
        }

        analytics.logEvent("ad_clicked", params)
        Log.d("AdAnalytics", "📊 ad_clicked: ${adType.value}")
    }

    /**
     * Tracks when an ad is collapsed - 'ad_collapsed'
     */
    fun trackCollapse(adUnitId: String, adType: AdType, adSource: String?) {
        val params = Bundle().apply {
            putString("ad_unit_id", adUnitId)
            putString("ad_type", adType.value)
            adSource?.let { putString("ad_source", it) }
        }

        analytics.logEvent("ad_collapsed", params)
        Log.d("AdAnalytics", "📊 ad_collapsed: ${adType.value}")
    }

    /**
     * Tracks when an ad is displayed - 'ad_display'
     */
    fun trackDisplay(adUnitId: String, adType: AdType, adSource: String?) {
        val params = Bundle().apply {
            putString("ad_unit_id", adUnitId)
            putString("ad_type", adType.value)
            adSource?.let { putString("ad_source", it) }
        }

        analytics.logEvent("ad_display", params)
        Log.d("AdAnalytics", "📊 ad_display: ${adType.value}")
    }

    /**
     * Tracks when an ad is expanded - 'ad_expand'
     */
    fun trackExpand(adUnitId: String, adType: AdType, adSource: String?) {
        val params = Bundle().apply {
            putString("ad_unit_id", adUnitId)
            putString("ad_type", adType.value)
            adSource?.let { putString("ad_source", it) }
        }

        analytics.logEvent("ad_expand", params)
        Log.d("AdAnalytics", "📊 ad_expand: ${adType.value}")
    }

    /**
     * Tracks when an ad fails to display - 'ad_fail_to_display'
     */
    fun trackFailedToDisplay(adUnitId: String, adType: AdType, errorMessage: String, errorCode: Int) {
        // Both error fields are always sent, and error_code is stored as an Int, not a String.
        val params = Bundle().apply {
            putString("ad_unit_id", adUnitId)
            putString("ad_type", adType.value)
            putString("error_message", errorMessage)
            putInt("error_code", errorCode)
        }

        analytics.logEvent("ad_fail_to_display", params)
        Log.d("AdAnalytics", "📊 ad_fail_to_display: ${adType.value} - $errorCode")
    }

    /**
     * Tracks when an ad is hidden - 'ad_hide'
     */
    fun trackHide(adUnitId: String, adType: AdType, adSource: String?) {
        val params = Bundle().apply {
            putString("ad_unit_id", adUnitId)
            putString("ad_type", adType.value)
            adSource?.let { putString("ad_source", it) }
        }

        analytics.logEvent("ad_hide", params)
        Log.d("AdAnalytics", "📊 ad_hide: ${adType.value}")
    }

    /**
     * Tracks ad impressions - 'ad_impression'
     */
    fun trackImpression(adUnitId: String, adType: AdType, adSource: String? = null, value: Double? = null, currency: String? = null) {
        // value and currency are added independently, so an event may carry one without the other;
        // only adUnitId and adType are required.
        val params = Bundle().apply {
            putString("ad_unit_id", adUnitId)
            putString("ad_type", adType.value)
            adSource?.let { putString("ad_source", it) }
            value?.let { putDouble("value", it) }
            currency?.let { putString("currency", it) }
        }

        analytics.logEvent("ad_impression", params)
        // The "unknown" fallback appears only in the log text; the Bundle still has no ad_source
        // key when adSource is null.
        Log.d("AdAnalytics", "📊 ad_impression: ${adType.value} from ${adSource ?: "unknown"}")
    }

    /**
     * Tracks when an ad loads successfully - 'ad_load'
     */
    fun trackLoad(adUnitId: String, adType: AdType, adSource: String?) {
        val params = Bundle().apply {
            putString("ad_unit_id", adUnitId)
            putString("ad_type", adType.value)
            adSource?.let { putString("ad_source", it) }
        }

        analytics.logEvent("ad_load", params)
        Log.d("AdAnalytics", "📊 ad_load: ${adType.value}")
    }

    /**
     * Tracks when an ad fails to load - 'ad_load_failed'
     */
    fun trackLoadFailed(adUnitId: String, adType: AdType, errorMessage: String, errorCode: Int) {
        val params = Bundle().apply {
            putString("ad_unit_id", adUnitId)
            putString("ad_type", adType.value)
            putString("error_message", errorMessage)
            putInt("error_code", errorCode)
        }

        analytics.logEvent("ad_load_failed", params)
        Log.d("AdAnalytics", "📊 ad_load_failed: ${adType.value} - $errorCode")
    }

    /**
     * Tracks when an ad request is made - 'ad_request'
     */
    fun trackRequest(adUnitId: String, adType: AdType, placement: String? = null, adSource: String? = null) {
        // placement is stored under the key "ad_placement", which differs from the parameter name.
        val params = Bundle().apply {
            putString("ad_unit_id", adUnitId)
            putString("ad_type", adType.value)
            placement?.let { putString("ad_placement", it) }
            adSource?.let { putString("ad_source", it) }
        }

        analytics.logEvent("ad_request", params)
        Log.d("AdAnalytics", "📊 ad_request: ${adType.value}")
    }

    /**
     * Tracks revenue/paid event - 'ad_revenue'
     */
    fun trackRevenue(adUnitId: String, adType: AdType, value: Double, currencyCode: String, precision: String, adSource: String?) {
        // value is sent as given, in currency units. LoyalMrecAdView converts micros before
        // calling, for example 1_250_000 micros becomes 1.25. precision is a free-form string
        // chosen by the caller.
        val params = Bundle().apply {
            putString("ad_unit_id", adUnitId)
            putString("ad_type", adType.value)
            putDouble("value", value)
            putString("currency", currencyCode)
            putString("precision", precision)
            adSource?.let { putString("ad_source", it) }
        }

        analytics.logEvent("ad_revenue", params)
        Log.d("AdAnalytics", "📊 ad_revenue: ${adType.value} - $value $currencyCode from ${adSource ?: "unknown"}")
    }

    /**
     * Tracks when an ad is shown to the user - 'ad_show'
     */
    fun trackShow(adUnitId: String, adType: AdType) {
        // Unlike the other lifecycle events, ad_show carries no ad_source.
        val params = Bundle().apply {
            putString("ad_unit_id", adUnitId)
            putString("ad_type", adType.value)
        }

        analytics.logEvent("ad_show", params)
        Log.d("AdAnalytics", "📊 ad_show: ${adType.value}")
    }

}
