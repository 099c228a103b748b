/*
 * Runs the same checks over interstitial and rewarded ads made by GamAdapter, each recording its
 * callbacks in a Recorder log. A load then a show gives the full callback sequence, and a second
 * show fails. A show before any load fails with an internal error, and a no-fill load reports its
 * code and message.
 */
package app.gam

import android.app.Activity
import android.os.Looper.getMainLooper
import com.google.android.gms.ads.AdsStandIn
import io.bidmachine.AdsFormat
import io.bidmachine.ads.networks.gam.K_2
import io.bidmachine.ads.networks.gam.j_2
import io.bidmachine.ads.networks.gam.t_2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** InterstitialAdapter and RewardedAdapter. */
@RunWith(RobolectricTestRunner::class)
class FullScreenAdaptersTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val formats = listOf(AdsFormat.Interstitial, AdsFormat.Rewarded)

    private fun ad(format: AdsFormat) = GamAdapter().d(j_2(), format, t_2("/1/unit")) as K_2

    @After
    fun fill() {
        // noFill is global, so it is reset after each test to keep later tests filling.
        AdsStandIn.noFill = false
    }

    @Test
    fun loadThenShowForwardsTheFullScreenCallbacks() = formats.forEach {
        val ad = ad(it)
        val host = Recorder()
        ad.load(activity, host)
        shadowOf(getMainLooper()).idle()
        ad.show(activity, host)
        shadowOf(getMainLooper()).idle()
        // A second show on the same ad must fail rather than show again.
        ad.show(activity, host)
        assertEquals(
            "$it",
            listOf("loaded", "shown", "completed", "closed", "show failed 1 The ad has already been shown"),
            host.log,
        )
    }

    @Test
    fun clicksAreForwarded() {
        val host = Recorder()
        FullScreenCallbackAdapter(host).onAdClicked()
        assertEquals(listOf("clicked"), host.log)
    }

    @Test
    fun aFailedLoadOrAShowBeforeALoadReportsTheError() = formats.forEach {
        val host = Recorder()
        // Each ad(it) call builds a new ad, so this show comes before any load.
        ad(it).show(activity, host)
        AdsStandIn.noFill = true
        ad(it).load(activity, host)
        shadowOf(getMainLooper()).idle()
        assertEquals(2, host.log.size)
        // Only the prefix is checked, so the rest of the message may vary.
        assertTrue(host.log[0], host.log[0].startsWith("show failed 100 InternalGAM"))
        assertEquals("load failed 3 No fill", host.log[1])
    }
}
