/*
 * A process-wide singleton runs SDK startup: it gathers consent first, then initializes the Mobile
 * Ads SDK, then configures and initializes Prebid. Each of the two init steps races its completion
 * callback, a thrown exception and a 15-second main-thread timeout through an AtomicBoolean, so
 * exactly one of them runs the follow-up. The initialized flag, which banner views read before
 * building an AdView, is set once the AdMob step ends by any of those routes. The caller's
 * onStatus hears only a consent refusal or the Prebid outcome.
 */
package ads.sdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import ads.loyal.ConsentManager
import ads.loyal.InitStatus
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentDebugSettings
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.api.data.InitializationStatus
import java.util.concurrent.atomic.AtomicBoolean

class AdsSdk private constructor() {
    
    /**
     * Bound to the main looper, so both timeout runnables run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    
    /**
     * Passed to Prebid as its auction timeout only when initializePrebid runs, so setTimeout must
     * come before initialize to take effect.
     */
    private var timeoutMs = 2000
    private var timeoutMsValue: Int? = null
    private var accountId = "2"

    @Volatile
    private var consentManager: ConsentManager? = null

    /**
     * Written from init callbacks and read by isInitialized without a lock, hence volatile.
     */
    @Volatile
    private var initialized = false

    init {
        setTimeout(2000)
    }
    
    /**
     * Returns true if the SDK has been initialized.
     */
    fun isInitialized(): Boolean = initialized
    
    companion object {
        private const val sdkVersion = "3.0.0"
        @Volatile
        private var instance: AdsSdk? = null
        private val lazyInstance = lazy { AdsSdk() }

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside the lock stops two threads from each creating one.
         */
        fun getInstance(): AdsSdk {
            return instance ?: synchronized(this) {
                instance ?: AdsSdk().also { instance = it }
            }
        }
    }

    fun setTimeout(timeout: Int) {
        timeoutMs = timeout
        timeoutMsValue = timeout
    }

    /**
     * Returns the [ConsentManager] singleton, initializing it if necessary.
     */
    fun getConsentManager(context: Context): ConsentManager =
        consentManager ?: synchronized(this) {
            // Holds the application context, so the shared manager does not keep the first
            // activity passed in.
            consentManager ?: ConsentManager(context.applicationContext).also {
                consentManager = it
            }
        }

    /**
     * The order is consent, then AdMob, then Prebid. onStatus reports FAILED when consent does not
     * allow ad requests, and otherwise only the Prebid outcome.
     */
    fun initialize(activity: Activity, prebidAccountId: String = "2", testDeviceHashedIds: List<String> = emptyList(), debugGeography: Int = ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED, resetConsent: Boolean = false, onStatus: ((InitStatus, Exception?) -> Unit)? = null) {
        Log.d("QuilloraSDK", "Quillora SDK v$sdkVersion starting initialization (with UMP)...")

        val consentMgr = getConsentManager(activity)
        consentMgr.gatherConsent(
            activity = activity,
            testDeviceHashedIds = testDeviceHashedIds,
            debugGeography = debugGeography,
            tagForUnderAgeOfConsent = false
        ) { consentResult ->
            val canRequestAds = consentResult.canRequestAds
            val privacyOptionsRequired = consentResult.isPrivacyOptionsRequired
            // A consent error is only logged; the flow still continues whenever canRequestAds is
            // true.
            val error = consentResult.error
            Log.d("QuilloraSDK", "UMP consent gathered: canRequestAds=$canRequestAds privacyOptionsRequired=$privacyOptionsRequired error=${error?.message}")
            // On refusal neither ad SDK is initialized and initialized stays false, so banner
            // views decline to build.
            if (!canRequestAds) {
                onStatus?.invoke(InitStatus.FAILED, Exception("Ads cannot be requested without consent"))
                return@gatherConsent
            }

            // Initialize AdMob first, then initialize Prebid.
            initializeAdMob(activity) {
                // Runs from whichever AdMob route wins, so Prebid starts even after an AdMob
                // timeout or exception.
                initializePrebid(activity, prebidAccountId, onStatus)
            }
        }
    }

    private fun initializeAdMob(context: Context, callback: () -> Unit) {
        Log.d("QuilloraSDK", "Initializing AdMob SDK...")
        // Only the first compareAndSet(false, true) among callback, timeout and catch wins; the
        // later ones do nothing.
        val completed = AtomicBoolean(false)
        val timeoutRunnable = Runnable {
            if (completed.compareAndSet(false, true)) {
                Log.w("QuilloraSDK", "AdMob initialization timed out, proceeding anyway")
                initialized = true
                callback()
            }
        }
        // This 15-second limit is fixed and separate from timeoutMs.
        handler.postDelayed(timeoutRunnable, 15000L)

        try {
            MobileAds.initialize(context) { status ->
                if (completed.compareAndSet(false, true)) {
                    // The flag already blocks a late timeout; removing the runnable just drops it
                    // from the queue.
                    handler.removeCallbacks(timeoutRunnable)
                    // Log the state of each mediation adapter
                    val adapterMap = status.adapterStatusMap
                    for ((adapterName, adapterStatus) in adapterMap) {
                        val state = adapterStatus.initializationState
                        val desc = adapterStatus.description
                        val latency = adapterStatus.latency
                        Log.i("QuilloraSDK", "Mediation adapter: $adapterName state=$state desc=$desc latencyMs=$latency")
                    }
                    initialized = true
                    // Muting is applied only on the normal completion route, not after a timeout
                    // or exception.
                    MobileAds.setAppMuted(true)
                    callback()
                }
            }
        } catch (e: Exception) {
            Log.e("QuilloraSDK", "AdMob initialization error", e)
            // A synchronous throw from MobileAds.initialize still counts as completion, so startup
            // moves on to Prebid.
            if (completed.compareAndSet(false, true)) {
                handler.removeCallbacks(timeoutRunnable)
                initialized = true
                callback()
            }
        }
    }

    private fun initializePrebid(context: Context, accountId: String, onStatus: ((InitStatus, Exception?) -> Unit)?) {
        Log.d("QuilloraSDK", "Initializing Prebid SDK...")
        val completed = AtomicBoolean(false)
        val timeoutRunnable = Runnable {
            if (completed.compareAndSet(false, true)) {
                Log.w("QuilloraSDK", "Prebid initialization timed out, completing with warning")
                // A Prebid timeout is reported as a warning rather than a failure, along with an
                // exception describing it.
                onStatus?.invoke(InitStatus.SERVER_STATUS_WARNING, Exception("Prebid initialization timed out"))
            }
        }
        handler.postDelayed(timeoutRunnable, 15000L)

        try {
            PrebidMobile.setPrebidServerAccountId(accountId)
            PrebidMobile.setShareGeoLocation(true)
            PrebidMobile.setTimeoutMillis(timeoutMs)
            PrebidMobile.setIncludeWinnersFlag(true)
            PrebidMobile.setCustomStatusEndpoint("https://pbs.quillora.example/status")
            PrebidMobile.initializeSdk(context, "https://pbs.quillora.example/openrtb2/auction") { initializationStatus ->
                if (completed.compareAndSet(false, true)) {
                    handler.removeCallbacks(timeoutRunnable)
                    Log.d("QuilloraSDK", "Prebid SDK initialized: $initializationStatus")
                    // Maps each Prebid status to the matching InitStatus; only SUCCEEDED passes a
                    // null exception.
                    when (initializationStatus) {
                        InitializationStatus.SUCCEEDED -> onStatus?.invoke(InitStatus.SUCCEEDED, null)
                        InitializationStatus.FAILED -> onStatus?.invoke(InitStatus.FAILED, Exception("Prebid SDK initialization failed"))
                        InitializationStatus.SERVER_STATUS_WARNING -> onStatus?.invoke(InitStatus.SERVER_STATUS_WARNING, Exception("Prebid server status warning"))
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("QuilloraSDK", "Prebid initialization error", e)
            if (completed.compareAndSet(false, true)) {
                handler.removeCallbacks(timeoutRunnable)
                // A throw during configuration or init is reported as FAILED with the original
                // exception.
                onStatus?.invoke(InitStatus.FAILED, e)
            }
        }
    }

}
