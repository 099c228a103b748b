package ads.loyal

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import org.prebid.mobile.TargetingParams

/**
 * OrtbConfig - Manages OpenRTB configuration for Prebid Mobile SDK
 *
 * This class acts as a singleton configuration manager that applies global settings
 * to the Prebid SDK's bidding requests.
 *
 * Usage:
 * ```kotlin
 * // Get the singleton instance
 * val config = OrtbConfig.getInstance()
 *
 * // Update configuration (automatically applies changes)
 * config.updateConfig(
 *     publisherName = "Publisher Name",
 *     storeUrl = "com.example.app",
 *     appName = "My App",
 *     domain = "example.com",
 *     omidPartnerName = "VendorName",
 *     omidPartnerVersion = "1.0.0"
 * )
 * ```
 */
public class OrtbConfig private constructor() {

    // App configuration (List of Strings)
    private val appCategories = mutableListOf<String>()
    private val contentCategories = mutableListOf<String>()
    private val keywords = mutableListOf<String>()

    // Global blocked lists (List of Strings)
    private val blockedCategories = mutableListOf<String>()
    private val blockedAdvertisers = mutableListOf<String>()

    // Private fields to hold current values
    private var publisherName: String? = null
    private var storeUrl: String? = null
    private var appName: String? = null
    private var domain: String? = null
    private var omidPartnerName: String? = null
    private var omidPartnerVersion: String? = null

    /**
     * Constructs the full JSON configuration on the fly and applies it to the Prebid SDK.
     */
    private fun applyConfig() {
        try {
            val json = JSONObject()

            // 1. App Object
            // Only add "app" object if we have at least some app-related info
            if (appCategories.isNotEmpty() || contentCategories.isNotEmpty() || keywords.isNotEmpty() || publisherName != null || storeUrl != null || appName != null || domain != null) {
                val appJson = JSONObject()

                appName?.let { appJson.put("name", it) }
                storeUrl?.let { appJson.put("storeurl", it) }
                domain?.let { appJson.put("domain", it) }

                // Publisher
                publisherName?.let {
                    val publisherJson = JSONObject()
                    publisherJson.put("name", it)
                    appJson.put("publisher", publisherJson)
                }

                // Categories
                if (appCategories.isNotEmpty()) {
                    appJson.put("cat", JSONArray(appCategories))
                }

                // Content
                if (contentCategories.isNotEmpty() || keywords.isNotEmpty()) {
                    val contentJson = JSONObject()
                    if (contentCategories.isNotEmpty()) {
                        contentJson.put("cat", JSONArray(contentCategories))
                    }
                    if (keywords.isNotEmpty()) {
                        // Keywords is a comma-separated string in ORTB
                        contentJson.put("keywords", keywords.joinToString(","))
                    }
                    appJson.put("content", contentJson)
                }

                json.put("app", appJson)
            }

            // 2. Source Object (OMID Partner Info)
            if (omidPartnerName != null || omidPartnerVersion != null) {
                val sourceJson = JSONObject()
                val sourceExtJson = JSONObject()

                omidPartnerName?.let { sourceExtJson.put("omidpn", it) }
                omidPartnerVersion?.let { sourceExtJson.put("omidpv", it) }

                // Only add ext to source if it has content
                if (sourceExtJson.length() > 0) {
                    sourceJson.put("ext", sourceExtJson)
                    json.put("source", sourceJson)
                }
            }

            // 3. Global block lists
            if (blockedCategories.isNotEmpty()) {
                json.put("bcat", JSONArray(blockedCategories))
            }
            if (blockedAdvertisers.isNotEmpty()) {
                json.put("badv", JSONArray(blockedAdvertisers))
            }

            // Apply to Prebid SDK
            val configString = json.takeIf { it.length() > 0 }?.toString()
            TargetingParams.setGlobalOrtbConfig(configString)

            Log.d("LoyalAdsTargeting", "Applied global OrtbConfig: $configString")

        } catch (e: Exception) {
            // Failures are only logged. The fields already hold the new values, so the next
            // updateConfig rebuilds from them.
            Log.e("LoyalAdsTargeting", "Failed to apply targeting config", e)
        }
    }

    /**
     * Updates all configuration at once.
     * This method applies the new configuration immediately.
     *
     * @param publisherName Name of the publisher
     * @param storeUrl Play Store link of the app
     * @param appName Name of the app
     * @param domain Domain of the app
     * @param omidPartnerName OMID partner name
     * @param omidPartnerVersion OMID partner version
     */
    public fun updateConfig(
        publisherName: String?,
        storeUrl: String?,
        appName: String?,
        domain: String?,
        omidPartnerName: String?,
        omidPartnerVersion: String?
    ) {
        // Every call overwrites all six fields, so passing null clears a value rather than keeping
        // the previous one.
        this.publisherName = publisherName
        // Stored normalised, so applyConfig always sees the full URL form.
        this.storeUrl = storeUrl?.let { buildStoreUrl(it) }
        this.appName = appName
        this.domain = domain
        this.omidPartnerName = omidPartnerName
        this.omidPartnerVersion = omidPartnerVersion

        // Rebuilds the whole JSON from every field on each call rather than merging with what was
        // applied before.
        applyConfig()
    }

    companion object {
        @Volatile
        private var INSTANCE: OrtbConfig? = null

        /**
         * Get the singleton instance of OrtbConfig
         */
        public fun getInstance(): OrtbConfig {
            // Double-checked locking. @Volatile lets the unlocked first read see an instance
            // written by another thread. The second check inside the lock stops two racing threads
            // from each creating one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: OrtbConfig().also { INSTANCE = it }
            }
        }

    }

    private fun buildStoreUrl(value: String): String {
        if (value.startsWith("http")) {
            return value
        }

        return "https://play.google.com/store/apps/details?id=$value"
    }
}
