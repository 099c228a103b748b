/*
 * Receives bridge messages from a web page and opens the native video player for "play" events.
 * handlePlayEvent decodes the payload into VideoData, picks one stream URL and checks
 * PremiumManager. Subscribed or ad-free users go straight to launchVideoPlayer. Other users have
 * the URL and data parked in the pending fields, and an interstitial is loaded. The listener's
 * failure and hide callbacks, or a missing activity, then call playPendingVideo, which launches
 * the player and clears the shared state.
 */
package ads.mrec

import android.content.Intent
import androidx.fragment.app.Fragment
import app.ads.LoyalAdsManager
import com.velvotor.androidai.features.video.VideoPlayerActivity
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeComponentJsonTypeConverter
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.KotlinXJsonConverter
import dev.fenlario.core.bridge.Message
import dev.fenlario.core.config.Fenlario
import dev.fenlario.navigation.destinations.FenlarioDestination
import util.PremiumManager
import ads.loyal.AdListener
import ads.loyal.PrebidAdMobInterstitial
import logcat.LogPriority
import logcat.logcat
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.builtins.nullable

/**
 * A Fenlario BridgeComponent that handles 'play' events from the web page
 * and launches the native VideoPlayerActivity.
 *
 * Ad-free users get direct playback without an interstitial ad.
 */
class VideoPlayerComponent(
        name: String,
        private val delegate: BridgeDelegate<FenlarioDestination>,
        private val loyalAdsManager: LoyalAdsManager
) : BridgeComponent<FenlarioDestination>(name, delegate) {

    /**
     * Read from the delegate's destination on every access, so each call uses whichever fragment
     * the destination holds at that moment.
     */
    private val fragment: Fragment
        get() = delegate.destination.fragment

    /**
     * Set only in showInterstitialAd and cleared in playPendingVideo; adsDidLoad calls show()
     * through this field, so it does nothing once the field is null.
     */
    private var interstitialAd: PrebidAdMobInterstitial? = null

    /**
     * Written together just before the ad is requested and read by playPendingVideo, which
     * launches only when both are non-null. A second "play" before the ad finishes overwrites
     * them.
     */
    private var pendingVideoUrl: String? = null
    private var pendingVideoData: VideoData? = null

    /**
     * All four URLs default to null, so keys absent from the JSON decode as null and
     * selectVideoUrl skips them.
     */
    @Serializable @SerialName("com.velvotor.androidai.components.VideoPlayerComponent.VideoUrls")
    data class VideoUrls(
            val high: String? = null,
            val medium: String? = null,
            val low: String? = null,
            val hls: String? = null
    )

    /**
     * Parsed video data from the web player.
     *
     * - [videoUrls]: Object with high, medium, low quality variants and optional HLS URL
     * - [posterUrl]: Optional thumbnail image URL
     * - [autoplay]: Whether video should autoplay when ready (default false)
     * - [loop]: Whether video should loop (default false)
     * - [controls]: Whether to show player controls (default true)
     */
    @Serializable @SerialName("com.velvotor.androidai.components.VideoPlayerComponent.VideoData")
    data class VideoData(
            val videoUrls: VideoUrls,
            val posterUrl: String? = null,
            val autoplay: Boolean? = false,
            val loop: Boolean? = false,
            val controls: Boolean? = true
    )

    /**
     * Only "play" does any work; "stop", "pause" and unknown events are just logged.
     */
    override fun onReceive(message: Message) {
        logcat(LogPriority.DEBUG) { "VideoPlayerComponent received message: $message" }
        when (message.event) {
            "play" -> handlePlayEvent(message)
            "stop" -> logcat(LogPriority.DEBUG) { "Stop event received (not implemented for native player)" }
            "pause" -> logcat(LogPriority.DEBUG) { "Pause event received (not implemented for native player)" }
            else -> logcat(LogPriority.WARN) { "Unknown event for VideoPlayerComponent: $message" }
        }
    }

    private fun handlePlayEvent(message: Message) {
        logcat(LogPriority.DEBUG) { "VideoPlayerComponent: handlePlayEvent called" }
        val jsonData = message.jsonData
        // A missing converter throws instead of dropping the message, so a configuration error
        // surfaces on the first "play" event.
        val jsonConverter = Fenlario.config.jsonConverter
                ?: throw IllegalArgumentException("A Fenlario.config.jsonConverter must be set to encode or decode json")
        // With KotlinXJsonConverter the nullable serializer turns a JSON null payload into null,
        // and parse errors are logged and also become null. The other converter's result is used
        // as returned, and any other converter type throws.
        val videoData: VideoData? = when (jsonConverter) {
            is KotlinXJsonConverter -> try {
                jsonConverter.json.decodeFromString(VideoData.serializer().nullable, jsonData)
            } catch (e: Exception) {
                jsonConverter.logException(e)
                null
            }
            is BridgeComponentJsonTypeConverter -> jsonConverter.toObject(jsonData, VideoData::class.java)
            else -> throw IllegalStateException("The configured json converter must implement a BridgeComponentJsonTypeConverter or use the provided KotlinXJsonConverter.")
        }

        // A null payload ends handling with no ad and no launch.
        if (videoData == null) {
            logcat(LogPriority.WARN) { "No video data found in message" }
            return
        }

        // For example, {"high":"h.mp4","low":"l.mp4"} yields "h.mp4", because hls is null.
        val videoUrl = selectVideoUrl(videoData.videoUrls)
        logcat(LogPriority.DEBUG) { "VideoPlayerComponent: videoUrl=$videoUrl, videoUrls=${videoData.videoUrls}" }
        if (videoUrl == null) {
            logcat(LogPriority.WARN) { "No valid video URL found in videoUrls: ${videoData.videoUrls}" }
            return
        }

        // Check if the user is ad-free
        val showAds = shouldShowAds()
        logcat(LogPriority.DEBUG) { "VideoPlayerComponent: shouldShowAds=$showAds, isAdFree=${PremiumManager.isAdFree()}" }
        // Ad-free paths never touch the pending fields.
        if (!showAds) {
            logcat(LogPriority.DEBUG) { "VideoPlayerComponent: user is ad-free, playing video directly" }
            launchVideoPlayer(videoUrl, videoData)
            return
        }

        // Show interstitial ad, then launch player when ad is dismissed
        logcat(LogPriority.DEBUG) { "VideoPlayerComponent: loading interstitial ad before video" }
        // The ad callbacks run later and take no video arguments, so the URL and data must be kept
        // on the component until one of them fires.
        pendingVideoUrl = videoUrl
        pendingVideoData = videoData
        showInterstitialAd()
    }

    /** Launch the pending video, if any, and clear the pending state. */
    private fun playPendingVideo() {
        // The fields are cleared even when nothing launches, so a later terminal callback from the
        // same ad finds nothing and starts no second player.
        pendingVideoUrl?.let { url ->
            pendingVideoData?.let { data ->
                launchVideoPlayer(url, data)
            }
        }
        pendingVideoUrl = null
        pendingVideoData = null
        // Dropping the reference means a load callback that arrives afterwards has no ad to show.
        interstitialAd = null
    }

    private fun launchVideoPlayer(videoUrl: String, videoData: VideoData) {
        logcat(LogPriority.DEBUG) { "VideoPlayerComponent: launching video player with url=$videoUrl" }
        // requireContext throws IllegalStateException if the fragment has no context at launch
        // time.
        val intent = Intent(fragment.requireContext(), VideoPlayerActivity::class.java).apply {
            putExtra("extra_video_url", videoUrl)
            putExtra("extra_poster_url", videoData.posterUrl)
            // The flags are nullable, so an explicit JSON null survives decoding; the defaults are
            // re-applied here. For example, {"controls":null} sends extra_controls = true.
            putExtra("extra_autoplay", videoData.autoplay ?: false)
            putExtra("extra_loop", videoData.loop ?: false)
            putExtra("extra_controls", videoData.controls ?: true)
        }

        fragment.startActivity(intent)
    }

    /**
     * Load an interstitial ad via PrebidAdMobInterstitial.
     * Plays the video after the ad is dismissed, or immediately on error.
     */
    private fun showInterstitialAd() {
        // Without a host activity no ad can be created, so the pending video plays at once.
        val activity = fragment.activity
        if (activity == null) {
            logcat(LogPriority.DEBUG) { "VideoPlayerComponent: activity is null, playing video directly" }
            playPendingVideo()
            return
        }

        logcat(LogPriority.DEBUG) { "VideoPlayerComponent: loading interstitial ad" }

        val adCallbacks = object : AdListener {
            // The ad is shown only after loading finishes; showing it is what later leads to
            // adsDidHide and playback.
            override fun adsDidLoad() {
                logcat(LogPriority.DEBUG) { "VideoPlayerComponent: ad loaded, showing now" }
                interstitialAd?.show()
            }

            // Both failure callbacks launch the video so that a failed ad does not block playback.
            override fun adsDidFailToLoadAd(adUnitIdentifier: String, error: String) {
                logcat(LogPriority.WARN) { "VideoPlayerComponent: ad failed to load: $error, playing video" }
                playPendingVideo()
            }
            override fun adsDidFail(error: String) {
                logcat(LogPriority.WARN) { "VideoPlayerComponent: ad failed: $error, playing video" }
                playPendingVideo()
            }

            // The player opens only after the ad is dismissed, not when it is displayed.
            override fun adsDidHide() {
                logcat(LogPriority.DEBUG) { "VideoPlayerComponent: ad hidden, launching video" }
                playPendingVideo()
            }

            override fun adsDidDisplay() {
                logcat(LogPriority.DEBUG) { "VideoPlayerComponent: ad displayed" }
            }

            override fun adsDidClick() {
                logcat(LogPriority.DEBUG) { "VideoPlayerComponent: ad clicked" }
            }

            override fun didPayRevenue(revenue: Double, adSource: String) {
                logcat(LogPriority.DEBUG) { "VideoPlayerComponent: ad revenue: $revenue" }
            }
        }

        // Stored before loadAd so that adsDidLoad can reach the ad through the field.
        // createInterstitialAd may return null, and then loadAd is skipped.
        val ad = loyalAdsManager.createInterstitialAd(activity, adCallbacks)
        interstitialAd = ad
        ad?.loadAd()
    }

    /**
     * Select the video URL to play.
     * Preference: hls → high → medium → low.
     */
    private fun selectVideoUrl(videoUrls: VideoUrls): String? {
        // Only null falls through to the next choice; an empty string counts as a URL and is
        // returned.
        return videoUrls.hls ?: videoUrls.high ?: videoUrls.medium ?: videoUrls.low
    }

    /**
     * Determine if interstitial ads should be shown.
     * Ads are skipped for subscribed or ad-free users.
     */
    private fun shouldShowAds(): Boolean {
        // Ads are shown only when the user is neither subscribed nor ad-free.
        return !PremiumManager.isSubscribed() && !PremiumManager.isAdFree()
    }
}
