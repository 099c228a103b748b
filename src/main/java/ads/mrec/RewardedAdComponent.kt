/*
 * Handles two bridge events from a web page. On "connect" it replies with the subscription status,
 * and for non-subscribers with ad consent it starts loading a rewarded ad in the background. On
 * "showAd" it shows that preloaded ad or loads one on demand, then replies with a success flag and
 * a message. The rewardedAd field is shared between the two paths: preload callbacks fill it, and
 * handleShowAd takes and clears it before showing. When an earned reward's ad is dismissed,
 * PremiumManager gets an ad-free expiry time and banners are dismissed before the success reply,
 * and every show outcome starts a new preload.
 */
package ads.mrec

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.snackbar.Snackbar
import ads.loyal.ConsentManager
import coroutines.AppDispatchers
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.navigation.destinations.FenlarioDestination
import kotlinx.serialization.Serializable
import logcat.LogPriority
import logcat.logcat
import util.PremiumManager

/**
 * Bridge component for rewarded video ads.
 * A granted reward makes the app ad-free for 3 hours.
 *
 * JavaScript sends:
 *   bridge.send("connect", {})
 *   bridge.send("showAd", {})
 *
 * Native sends:
 *   "connect" -> { isSubscriber: Boolean }
 *   "showAd" -> { success: Boolean, message: String }
 */
class RewardedAdComponent(
    name: String,
    private val delegate: BridgeDelegate<FenlarioDestination>,
    private val dispatchers: AppDispatchers,
    private val consentManagerProvider: () -> ConsentManager
) : BridgeComponent<FenlarioDestination>(name, delegate) {

    companion object {
        private const val REWARDED_AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID"
    }

    /**
     * Holds at most one loaded ad waiting to be shown; null when none has loaded, the last load
     * failed, or handleShowAd has taken it.
     */
    private var rewardedAd: RewardedAd? = null

    @Serializable
    data class ConnectResponseData(val isSubscriber: Boolean)

    @Serializable
    data class ShowAdResponseData(val success: Boolean, val message: String)

    /**
     * Unknown events are only logged and get no reply.
     */
    override fun onReceive(message: Message) {
        logcat(LogPriority.DEBUG) { "RewardedAdComponent received: ${message.event}" }

        when (message.event) {
            "connect" -> handleConnect(message)
            "showAd" -> handleShowAd(message)
            else -> logcat(LogPriority.WARN) { "RewardedAdComponent unhandled event: ${message.event}" }
        }
    }

    /**
     * The reply goes out before the preload starts, so the page learns the subscription status
     * without waiting for an ad load.
     */
    private fun handleConnect(message: Message) {
        val data = ConnectResponseData(isSubscriber = PremiumManager.isSubscribed())
        replyTo("connect", data)

        // Preload rewarded ad for non-subscribers if consent granted
        if (!PremiumManager.isSubscribed() && consentManagerProvider().canRequestAds()) {
            preloadRewardedAd()
        }
    }

    /**
     * Checks run in order (consent, blank ad unit ID, missing activity), and the first that fails
     * sends a failure reply and ends the call; otherwise the reply comes later from the show or
     * load callbacks.
     */
    private fun handleShowAd(message: Message) {
        // Check consent before showing any ads
        if (!consentManagerProvider().canRequestAds()) {
            logcat(LogPriority.WARN) { "Cannot show rewarded ad - user denied consent" }
            replyTo("showAd", ShowAdResponseData(success = false, message = "Ad consent not granted"))
            return
        }

        if (REWARDED_AD_UNIT_ID.isBlank()) {
            logcat(LogPriority.WARN) { "Rewarded ad unit ID is empty, skipping" }
            replyTo("showAd", ShowAdResponseData(success = false, message = "Ad not configured"))
            return
        }

        val context = delegate.destination.fragment.activity
        if (context == null) {
            replyTo("showAd", ShowAdResponseData(success = false, message = "No activity"))
            return
        }

        // If we have a preloaded ad, show it immediately
        rewardedAd?.let { ad ->
            rewardedAd = null // Clear so we don't show again
            // The field is cleared before showing, so a second showAd while this ad is on screen
            // loads a fresh ad instead of reusing this one.
            showRewardedAd(ad, message)
            return
        }

        // Otherwise, load and show on demand
        loadAndShowAd(message)
    }

    /**
     * Used when no preloaded ad exists; the load callback shows the ad straight away instead of
     * storing it, carrying the original message through. On load failure the user sees an error
     * dialog and the page gets a failure reply.
     */
    private fun loadAndShowAd(message: Message) {
        val context = delegate.destination.fragment.activity
        if (context == null) {
            replyTo("showAd", ShowAdResponseData(success = false, message = "No activity"))
            return
        }

        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(context, REWARDED_AD_UNIT_ID, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                logcat(LogPriority.DEBUG) { "Rewarded ad loaded, showing now" }
                showRewardedAd(ad, message)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                logcat(LogPriority.ERROR) { "Rewarded ad load failed: ${error.message}" }
                showAlertDialog()
                replyTo("showAd", ShowAdResponseData(success = false, message = "Ad failed to load"))
            }
        })
    }

    /**
     * Returns quietly on a blank ID or missing activity because no page request is waiting on a
     * preload. A failed load leaves the field null, so the next showAd falls back to
     * loadAndShowAd.
     */
    private fun preloadRewardedAd() {
        if (REWARDED_AD_UNIT_ID.isBlank()) return

        val context = delegate.destination.fragment.activity ?: return
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(context, REWARDED_AD_UNIT_ID, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                logcat(LogPriority.DEBUG) { "Rewarded ad preloaded" }
                rewardedAd = ad
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                logcat(LogPriority.WARN) { "Rewarded ad preload failed: ${error.message}" }
                rewardedAd = null
            }
        })
    }

    /**
     * earned is set by the reward listener during playback and read only when the ad is dismissed,
     * so the ad-free time is granted on dismissal rather than at the moment the reward is earned.
     */
    private fun showRewardedAd(ad: RewardedAd, message: Message) {
        val activity = delegate.destination.fragment.activity
        if (activity == null) {
            replyTo("showAd", ShowAdResponseData(success = false, message = "No activity"))
            return
        }

        var earned = false

        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                logcat(LogPriority.DEBUG) { "Rewarded ad dismissed, earned=$earned" }
                if (earned) {
                    // 3 * 60 * 60 gives 10,800 as an Int, and multiplying by 1000L makes it the
                    // Long 10,800,000 ms; with a current time of 1,000,000 ms the expiry becomes
                    // 11,800,000.
                    val threeHoursInMillis = 3 * 60 * 60 * 1000L
                    val expiryTime = System.currentTimeMillis() + threeHoursInMillis
                    PremiumManager.setRewardedAdFreeUntil(expiryTime)
                    logcat(LogPriority.DEBUG) { "Rewarded ad: Set rewardedAdFreeUntil=$expiryTime, hasActiveRewardedTimer=${PremiumManager.hasRewardedGrant()}, isSubscribed=${PremiumManager.isSubscribed()}" }
                    // Dismiss banners immediately
                    PremiumManager.dismissBannersImmediately()
                    // Show snackbar notification
                    showSnackbar()
                    // Reply after a short delay
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Posted on the main looper 300 ms after the banners are dismissed and the
                        // snackbar is shown, so the page hears of the reward only after those
                        // native steps have started.
                        replyTo("showAd", ShowAdResponseData(success = true, message = "Reward granted"))
                    }, 300)
                } else {
                    replyTo("showAd", ShowAdResponseData(success = false, message = "Ad dismissed without reward"))
                }
                // The next ad is preloaded whether or not the reward was earned.
                preloadRewardedAd()
            }

            override fun onAdFailedToShowFullScreenContent(error: com.google.android.gms.ads.AdError) {
                logcat(LogPriority.ERROR) { "Rewarded ad show failed: ${error.message}" }
                showAlertDialog()
                replyTo("showAd", ShowAdResponseData(success = false, message = "Ad failed to show"))
                // A failed show also triggers a preload, so the broken ad is never reused.
                preloadRewardedAd()
            }
        }

        // The lambda is the reward listener and only sets the flag; all granting waits for
        // dismissal.
        ad.show(activity) { rewardItem ->
            logcat(LogPriority.DEBUG) { "User earned reward: ${rewardItem.amount} ${rewardItem.type}" }
            earned = true
        }
    }

    private fun showAlertDialog() {
        val context = delegate.destination.fragment.context ?: return
        // Building the dialog through the main looper keeps it on the UI thread whichever thread
        // called showAlertDialog.
        Handler(Looper.getMainLooper()).post {
            buildAlertDialog(context)
        }
    }

    private fun buildAlertDialog(context: Context) {
        AlertDialog.Builder(context)
            .setTitle(R.string.ad_load_error_title)
            .setMessage(R.string.ad_load_error_message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private fun showSnackbar() {
        val fragment = delegate.destination.fragment
        // Without a view there is nothing to anchor the snackbar to, so it is skipped;
        // requireContext is reached only when a view exists.
        val view = fragment.view ?: return
        val ctx = fragment.requireContext()
        val snackbar = Snackbar.make(view, R.string.reward_ads_free_snackbar, Snackbar.LENGTH_LONG)
        snackbar.setBackgroundTint(ContextCompat.getColor(ctx, R.color.colorPrimary))
        snackbar.setTextColor(Color.WHITE)
        snackbar.show()
    }
}
