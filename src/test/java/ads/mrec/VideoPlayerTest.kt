/*
 * Tests both halves of video playback. The first half covers the "video-player" channel that turns
 * the page's play request into a VideoPlayerActivity intent. It launches MainActivity with a
 * subscription or reward state, sends play, and reads started intents from the shadow. Reading
 * with or without idling tells an immediate start from one that waits for an interstitial. The
 * second half writes a short silent WAV to a temp file and drives the real player through the
 * activity lifecycle, stepping the looper while sleeping a little real time.
 */
package ads.mrec

import android.content.Intent
import android.os.Looper
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.google.android.gms.ads.AdsStandIn
import com.velvotor.androidai.AppHarness
import com.velvotor.androidai.R
import com.velvotor.androidai.ServerRule
import com.velvotor.androidai.features.video.VideoPlayerActivity
import com.velvotor.androidai.main.MainActivity
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import util.PremiumManager

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    @get:Rule val server = ServerRule()

    private fun launch(subscribed: Boolean = false, rewardedUntil: Long = 0L): MainActivity {
        PremiumManager.setSubscribed(subscribed)
        PremiumManager.setRewardedAdFreeUntil(rewardedUntil)
        AdsStandIn.noFill = false
        // Popping every intent started during launch leaves only those from play requests in the
        // queue.
        return AppHarness.launch().get().also { while (shadowOf(it).nextStartedActivity != null) Unit }
    }

    /** The page asks to play [data]; the intent started at once, if any. */
    private fun play(activity: MainActivity, data: String, idle: Boolean = true): Intent? {
        Page.send(AppHarness.currentPage(activity)!!, "video-player", "play", data, idle)
        // nextStartedActivity removes the intent it returns, so each call sees only what the
        // latest play started.
        return shadowOf(activity).nextStartedActivity
    }

    private fun playedUrl(activity: MainActivity): String? {
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        AppHarness.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity?.getStringExtra("extra_video_url")
    }

    @Test
    fun videoPlayer() {
        val activity = launch(subscribed = true)
        val started = play(activity, """{"videoUrls":{"low":"l","medium":"m","high":"h","hls":"s"},"autoplay":true,"loop":null}""")!!
        assertEquals(VideoPlayerActivity::class.java.name, started.component!!.className)
        // hls is chosen over every other quality when present.
        assertEquals("s", started.getStringExtra("extra_video_url"))
        assertTrue(started.getBooleanExtra("extra_autoplay", false))
        // The default given here is true, so false proves the extra was set to false for
        // "loop":null.
        assertFalse(started.getBooleanExtra("extra_loop", true))
        // The default given here is false, so true shows controls are switched on even though the
        // request has no controls field.
        assertTrue(started.getBooleanExtra("extra_controls", false))
    }

    @Test
    fun urlPreferenceIsHlsHighMediumLow() {
        val activity = launch(subscribed = true)
        assertEquals("h", play(activity, """{"videoUrls":{"low":"l","medium":"m","high":"h"}}""")!!.getStringExtra("extra_video_url"))
        assertEquals("m", play(activity, """{"videoUrls":{"low":"l","medium":"m"}}""")!!.getStringExtra("extra_video_url"))
        assertEquals("l", play(activity, """{"videoUrls":{"low":"l"}}""")!!.getStringExtra("extra_video_url"))
    }

    @Test
    fun rewardedGrantPlaysAtOnce() {
        val activity = launch(rewardedUntil = System.currentTimeMillis() + 60_000)
        // With idle false the intent must exist at once, so a live reward grant skips the
        // interstitial.
        assertEquals("h", play(activity, """{"videoUrls":{"high":"h"}}""", idle = false)?.getStringExtra("extra_video_url"))
    }

    @Test
    fun withAdsThePlayerStartsWhenTheInterstitialIsDismissedOrFails() {
        val activity = launch()
        // With no subscription or grant nothing starts at once; the player starts only after the
        // interstitial closes, or after it fails to load when noFill is set.
        assertNull(play(activity, """{"videoUrls":{"high":"h"}}""", idle = false))
        assertEquals("h", playedUrl(activity))

        AdsStandIn.noFill = true
        assertNull(play(activity, """{"videoUrls":{"low":"l"}}""", idle = false))
        assertEquals("l", playedUrl(activity))
    }

    @Test
    fun noUsableUrlOrBadJsonStartsNothing() {
        val activity = launch(subscribed = true)
        assertNull(play(activity, """{"videoUrls":{}}"""))
        // A videoUrls value that is a string rather than an object starts nothing, just like an
        // empty object.
        assertNull(play(activity, """{"videoUrls":"x"}"""))
    }

    /** Half a second of silence. */
    private fun clip(): String {
        val samples = 4000
        // The buffer is a 44-byte header followed by samples * 2 bytes; allocate zero-fills it, so
        // the unwritten samples are silence.
        val wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2)
        return File.createTempFile("clip", ".wav").apply { writeBytes(wav.array()) }.toURI().toString()
    }

    private fun player(url: String?, autoplay: Boolean = true, loop: Boolean = false, controls: Boolean = true): ActivityController<VideoPlayerActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity::class.java).putExtra("extra_video_url", url)
            .putExtra("extra_autoplay", autoplay).putExtra("extra_loop", loop).putExtra("extra_controls", controls)
        // setup() takes the activity through create, start and resume, so the player already
        // exists on return.
        return Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup()
    }

    private fun view(c: ActivityController<VideoPlayerActivity>) = c.get().findViewById<PlayerView>(R.id.player_view)

    /** Lets the player run for [ms] of clock time, or until [done]. */
    private fun playFor(ms: Long, done: () -> Boolean = { false }) {
        // Runs one step per 100 ms, so 10_000 gives 100 steps; the short real sleep gives threads
        // outside the main looper time to run.
        for (step in 1..ms / 100) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun videoPlayerActivity() {
        val c = player(clip(), controls = false)
        assertTrue(view(c).player!!.playWhenReady)
        assertFalse(view(c).useController)
        // Stops early once the activity finishes, which it does when playback ends without
        // looping.
        playFor(10_000) { c.get().isFinishing }
        assertEquals(Player.STATE_ENDED, view(c).player!!.playbackState)
        assertTrue(c.get().isFinishing)
    }

    @Test
    fun loopingPlaysOnAndNoUrlFinishes() {
        val c = player(clip(), loop = true)
        assertEquals(Player.REPEAT_MODE_ONE, view(c).player!!.repeatMode)
        // Two seconds is several times the half-second clip, so a player that did not repeat would
        // already have ended.
        playFor(2000)
        assertFalse(c.get().isFinishing)
        // An intent with no URL makes the activity finish at once.
        assertTrue(player(null).get().isFinishing)
    }

    @Test
    fun stopReleasesThePlayerAndStartResumesItsPosition() {
        val c = player(clip(), autoplay = false)
        val first = view(c).player!!
        first.seekTo(300)
        // Stopping releases the player, so the old instance falls back to STATE_IDLE.
        c.pause().stop()
        assertEquals(Player.STATE_IDLE, first.playbackState)
        // start builds a new player that restores the saved position and keeps autoplay off.
        c.start()
        val second = view(c).player!!
        assertNotSame(first, second)
        assertEquals(300, second.currentPosition)
        assertFalse(second.playWhenReady)
    }
}
