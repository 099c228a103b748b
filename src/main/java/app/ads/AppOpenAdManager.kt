/*
 * Shows an app-open ad when the process comes to the foreground after a cold start or after at
 * least three seconds in the background, unless PremiumManager says to skip ads. Activity
 * callbacks keep track of the latest activity. The process onStart callback schedules polling
 * until an activity exists. loadAd then checks consent and SDK readiness and builds an SDK ad
 * manager that reports back through the AppOpenAdListener callbacks here. onAdLoaded posts showAd
 * on the main handler. The loading and showing flags and currentAd are shared by all paths and
 * reset by releaseAd, and onStop cancels queued work; initialize must run before any of this
 * happens.
 */
package app.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import ads.loyal.AppOpenAdListener
import ads.sdk.AdsSdk
import util.PremiumManager
import com.velvotor.androidai.JumpstartApplication

class AppOpenAdManager(private val application: Application) :
    DefaultLifecycleObserver,
    Application.ActivityLifecycleCallbacks,
    AppOpenAdListener {

    /**
     * Holds the SDK ad from loadAd until releaseAd. It is null when no ad is held.
     */
    private var currentAd: ads.loyal.AppOpenAdManager? = null
    /**
     * Set by the created, started and resumed callbacks, and cleared only when that same activity
     * is destroyed. It is read when loading and again when showing.
     */
    private var currentActivity: Activity? = null
    /**
     * Stays true from the start of a load until onAdLoaded, a load failure or releaseAd. Together
     * with showing, it blocks a second load.
     */
    private var loading = false
    private var showing = false
    /**
     * Zero means the process has not yet gone to the background, which onStart treats as a cold
     * start.
     */
    private var lastBackgroundTime = 0L
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The activity argument covers one that was created before these callbacks were registered,
     * since registration only reports later events.
     */
    fun initialize(activity: Activity?) {
        Log.d(TAG, "Initializing AppOpenAdManager")

        if (activity != null) {
            currentActivity = activity
            Log.d(TAG, "Initial activity set: ${activity.javaClass.simpleName}")
        }

        application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    private fun loadAd(activity: Activity) {
        // Prevents a second SDK ad from replacing one that is still loading or on screen.
        if (loading || showing) {
            Log.d(TAG, "Already loading/showing, skipping")
            return
        }

        val consentManager =
            AdsSdk.getInstance().getConsentManager(application)
        // Nothing is retried after a consent refusal; the next return to the foreground tries
        // again.
        if (!consentManager.canRequestAds()) {
            Log.d(TAG, "Cannot load app open ad - user denied consent")
            return
        }

        if (!JumpstartApplication.isSdkInitialized) {
            Log.w(TAG, "Loyal SDK not ready, retrying...")
            // Retries every 500 ms until the SDK is ready or the app goes to the background,
            // reading currentActivity again each time.
            handler.postDelayed({ loadAfterDelay() }, 500L)
            return
        }

        Log.d(TAG, "LOADING App Open Ad...")
        loading = true

        // The listener is attached before loadAd so that load callbacks reach this class.
        currentAd = ads.loyal.AppOpenAdManager(
            activity,
            AD_UNIT_ID,
            "loyal-appopen"
        ).also { adManager ->
            adManager.listener = this
            adManager.loadAd()
        }
    }

    /**
     * Uses whichever activity is current when the delay fires. If there is none, the retry chain
     * ends.
     */
    private fun loadAfterDelay() {
        currentActivity?.let { activity ->
            loadAd(activity)
        }
    }

    /**
     * Runs later from the handler, so every precondition is checked again here. A failed check
     * leaves the loaded ad in currentAd without showing it.
     */
    private fun showAd() {
        val activity = currentActivity
        val ad = currentAd

        if (activity == null) {
            Log.e(TAG, "Cannot show - no activity")
            return
        }

        if (ad == null || !ad.isAdLoaded) {
            Log.e(TAG, "Cannot show - ad not ready")
            return
        }

        if (showing) {
            Log.d(TAG, "Already showing ad")
            return
        }

        Log.d(TAG, "SHOWING App Open Ad")
        showing = true
        ad.show()
    }

    /**
     * The first wait is 100 ms and later ones are 200 ms. With maxRetries of 10, there are 11
     * checks spread over 100 + 10×200 = 2100 ms.
     */
    private fun scheduleRetry(retryCount: Int) {
        handler.postDelayed({
            checkActivityAndLoad(retryCount, 10)
        }, if (retryCount == 0) 100L else 200L)
    }

    private fun checkActivityAndLoad(
        retryCount: Int,
        maxRetries: Int
    ) {
        val activity = currentActivity

        if (activity != null) {
            loadAd(activity)
        } else if (retryCount < maxRetries) {
            Log.d(TAG, "Activity not ready, retry ${retryCount + 1}/$maxRetries")
            scheduleRetry(retryCount + 1)
        } else {
            Log.w(TAG, "No activity available after $maxRetries retries, skipping ad")
        }
    }

    override fun onAdLoaded() {
        Log.d(TAG, "AD LOADED - Now showing...")
        loading = false

        // Showing is deferred to a later main-thread turn instead of running inside the SDK
        // callback.
        handler.post { showAd() }
    }

    override fun onAdFailedToLoad(adUnitIdentifier: String, error: String) {
        Log.e(TAG, "AD LOAD FAILED: $error")
        loading = false
        // After a failed load no reload is attempted until the next return to the foreground.
        releaseAd()
    }

    override fun onAdShowed() {
        Log.d(TAG, "AD DISPLAYED")
        showing = true
    }

    override fun onPaidEvent(revenue: Double, adSource: String) {
        Log.d(TAG, "Revenue: $$revenue from $adSource")
    }

    override fun onAdFailedToShow(error: String) {
        Log.e(TAG, "AD SHOW FAILED: $error")
        showing = false
        releaseAd()
    }

    override fun onAdDismissed() {
        Log.d(TAG, "AD DISMISSED")
        showing = false
        releaseAd()
    }

    /**
     * Resets loading but not showing. The show callbacks clear showing themselves.
     */
    private fun releaseAd() {
        currentAd?.destroy()
        currentAd = null
        loading = false
    }

    override fun onAdClicked() {
        Log.d(TAG, "AD CLICKED")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.d(TAG, "Activity CREATED: ${activity.javaClass.simpleName}")
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        Log.d(TAG, "Activity STARTED: ${activity.javaClass.simpleName}")
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        Log.d(TAG, "Activity RESUMED: ${activity.javaClass.simpleName}")
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Clears the activity only if it is the tracked one, so destroying an older activity does
        // not drop a newer one.
        if (currentActivity == activity) {
            currentActivity = null
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        // For example, backgrounded at time t and back at t+2000 gives 2000 < 3000, so no ad; back
        // at t+5000 gives an ad. A cold start uses Long.MAX_VALUE so the same test passes.
        val isColdStart = lastBackgroundTime == 0L
        val timeSinceBackground = if (lastBackgroundTime > 0L) {
            System.currentTimeMillis() - lastBackgroundTime
        } else {
            Long.MAX_VALUE
        }

        Log.d(TAG, "App FOREGROUND (coldStart=$isColdStart, bgTime=${timeSinceBackground}ms)")

        if (PremiumManager.shouldSkipAds()) return
        if (isColdStart || timeSinceBackground >= 3000L) {
            // Drops any leftover ad and clears loading so that the new load passes loadAd's guard.
            releaseAd()
            scheduleRetry(0)
        } else {
            Log.d(TAG, "Background time too short, skipping ad")
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        Log.d(TAG, "App BACKGROUND")
        // onStart reads this to measure background time. Releasing here discards any ad held for
        // this session, and pending retries and shows are cancelled.
        lastBackgroundTime = System.currentTimeMillis()
        handler.removeCallbacksAndMessages(null)
        releaseAd()
    }

    companion object {
        private const val TAG = "AppOpenAdManager"
        /**
         * The ad unit passed to every SDK ad manager this class creates.
         */
        private const val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000003"
    }
}
