/*
 * Sets up logging, ad configuration and an app-open ad manager when the process starts, then
 * initializes the ad SDK on demand from an activity. onCreate must run before initializeAds,
 * because the SDK callback uses appOpenAdManager. A process-wide volatile flag in the companion
 * records success, so later calls return at once. A failure leaves the flag false, so a later call
 * can retry. After success, app-info targeting is pushed to the ORTB config and the app-open ad
 * manager is started with the same activity.
 */
package com.velvotor.androidai

import ads.loyal.InitStatus
import ads.sdk.AdsSdk
import ads.loyal.OrtbConfig
import app.ads.AppOpenAdManager
import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.MobileAds
import core.BaseApplication
import core.R
import logcat.AndroidLogcatLogger
import logcat.LogPriority
import setup.AdsSetup
import util.PremiumManager

class JumpstartApplication : BaseApplication() {

    /**
     * Installs the logcat logger only on a debuggable build, at verbose level so every priority is
     * emitted.
     */
    private fun initLogger() {
        AndroidLogcatLogger.installOnDebuggableApp(this, LogPriority.VERBOSE)
    }

    // Apply app-info targeting
    private fun applyAppInfoTargeting() {
        // Overwrites the shared ORTB config with fixed app identity values plus this app's display
        // name and the Mobile Ads SDK version string. It is called only after the SDK reports
        // success or a server warning.
        OrtbConfig.getInstance().updateConfig(
            "LOYAL Health & Fitness",
            "com.example.karate_mma",
            getString(R.string.app_name),
            "publisher.example",
            "Google",
            MobileAds.getVersion().toString()
        )
        Log.d("JumpstartApplication", "Applied app info targeting")
    }

    /**
     * Initialize Loyal Ads SDK with user consent.
     *
     * @param activity Activity context required for SDK initialization
     * @param onComplete Optional callback with initialization result
     */
    fun initializeAds(activity: Activity, onComplete: ((Boolean) -> Unit)? = null) {
        // Checked first, so a repeat call after success reports true without calling the SDK again
        // or checking ad-free status.
        if (sdkInitialized) {
            Log.d("JumpstartApplication", "SDK already initialized")
            onComplete?.invoke(true)
            return
        }
        // skip if user is ad-free
        if (PremiumManager.isAdFree()) {
            Log.d("JumpstartApplication", "User is ad-free, skipping ad initialization")
            onComplete?.invoke(false)
            return
        }
        Log.d("JumpstartApplication", "Initializing LoyalAds SDK with consent...")

        // The when below maps a debug geography name to the numeric code passed to the SDK: EEA to
        // 1, both non-EEA spellings to 2, the two US names to 3, OTHER to 4, and anything
        // unmatched to 0.
        val debugGeography = "".uppercase()
        // UMP debug geography values
        val privacyGeography = when (debugGeography) {
            "NOTEEA", "NOT_EEA" -> 2
            "US", "REGULATED_US_STATE" -> 3
            "OTHER" -> 4
            "EEA" -> 1
            else -> 0
        }

        // The list is non-empty only when a non-blank id is supplied here, and only then is the
        // forced-geography line logged.
        val testDeviceIds = if ("".isNotBlank()) {
            listOf("")
        } else {
            emptyList()
        }

        if (testDeviceIds.isNotEmpty()) {
            Log.d(
                "JumpstartApplication",
                "UMP debug: forcing geography=$debugGeography with ${testDeviceIds.size} test device id(s)"
            )
        }

        // The trailing lambda receives the outcome, which can arrive after this method has
        // returned, so callers learn the result only through onComplete.
        AdsSdk.getInstance().initialize(
            activity,
            "2",
            testDeviceIds,
            privacyGeography
        ) { status: InitStatus, exception: Exception? ->
            when (status) {
                InitStatus.SUCCEEDED -> {
                    Log.d("JumpstartApplication", "Loyal Ads SDK initialized successfully")
                    sdkInitialized = true
                    // targeting adjustment after init
                    applyAppInfoTargeting()
                    // appOpenAdManager is assigned in onCreate, before this callback can run.
                    appOpenAdManager.initialize(activity)
                    onComplete?.invoke(true)
                }
                InitStatus.FAILED -> {
                    Log.e("JumpstartApplication", "Loyal Ads SDK initialization failed", exception)
                    // Reset to false so that a later initializeAds call attempts initialization
                    // again instead of returning early.
                    sdkInitialized = false
                    onComplete?.invoke(false)
                }
                // A server warning is treated like success: the flag is set, targeting is applied,
                // the ad manager is started and true is reported.
                InitStatus.SERVER_STATUS_WARNING -> {
                    Log.w("JumpstartApplication", "Loyal Ads SDK initialized with server warning", exception)
                    sdkInitialized = true
                    // targeting adjustment after init
                    applyAppInfoTargeting()
                    appOpenAdManager.initialize(activity)
                    onComplete?.invoke(true)
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        PremiumManager.init(this)
        initLogger()
        AdsSetup.configure(this, "YOUR_API_KEY")
        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        AdsSetup.applyPreferences(prefs)
        // Constructed only after AdsSetup has been configured and the stored preferences have been
        // applied.
        appOpenAdManager = AppOpenAdManager(this)
    }

    companion object {
        // Flag to track SDK initialization
        @Volatile
        private var sdkInitialized = false

        /**
         * Check if SDK is initialized
         */
        val isSdkInitialized: Boolean
            get() = sdkInitialized
    }

    lateinit var appOpenAdManager: AppOpenAdManager
}
