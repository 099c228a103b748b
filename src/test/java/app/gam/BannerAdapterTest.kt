/*
 * Tests the 300x250 banner made by GamAdapter. A load reports loaded and shown to the Recorder
 * host, and clicks reach only the listener set with setPresentListener. destroy clears the view,
 * and a no-fill load reports its error code and message. The Recorder turns each callback into a
 * string, and the tests compare that log.
 */
package app.gam

import android.os.Looper.getMainLooper
import com.google.android.gms.ads.AdsStandIn
import com.google.android.gms.ads.admanager.AdManagerAdView
import io.bidmachine.AdsFormat
import io.bidmachine.ads.networks.gam.F_2
import io.bidmachine.ads.networks.gam.j_2
import io.bidmachine.ads.networks.gam.t_2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val banner = GamAdapter().d(j_2(), AdsFormat.Banner_300x250, t_2("/1/banner")) as F_2
    private val host = Recorder()

    @After
    fun fill() {
        // noFill is global, so it is reset after each test to keep later tests filling.
        AdsStandIn.noFill = false
    }

    @Test
    fun loadsItsBannerAndForwardsClicksAndImpressionsToThePresentListener() {
        banner.setPresentListener(host)
        banner.load(context, host)
        shadowOf(getMainLooper()).idle()
        val view = banner.view as AdManagerAdView
        assertEquals("/1/banner", view.getAdUnitId())
        assertTrue(banner.isLoaded)

        view.performClick()
        banner.setPresentListener(null)
        view.performClick()
        // Only the first click is logged, since the second came after the present listener was
        // cleared.
        assertEquals(listOf("loaded", "shown", "clicked"), host.log)

        banner.destroy()
        // destroy drops the view reference.
        assertNull(banner.view)
    }

    @Test
    fun aFailedLoadReportsTheCodeAndMessage() {
        AdsStandIn.noFill = true
        banner.load(context, host)
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf("load failed 3 No fill"), host.log)
        assertFalse(banner.isLoaded)
    }
}
