/*
 * Covers interstitial request building, ad-object creation and placement checks. The request is
 * built from a static interstitial config with video content. The ad object is made for a network
 * adapter, and placement checks run on full-screen parameters. One no-op host serves as both the
 * process callback and the ad-object listener passed to createAdObject.
 */
package app.ads.bidmachine

import adobject.AdObjectListener
import android.app.Activity
import android.os.Looper.getMainLooper
import app.gam.GamAdapter
import app.placement.PlacementCheckResult
import com.explorestack.protobuf.adcom.Placement
import com.google.android.gms.ads.MobileAds
import io.bidmachine.AdContentType
import io.bidmachine.AdFormat
import io.bidmachine.AdPlacementConfig
import io.bidmachine.AdProcessCallback
import io.bidmachine.ContextProvider
import io.bidmachine.FullScreenAdObject
import io.bidmachine.NetworkAdapter
import io.bidmachine.ads.networks.gam.j_2
import io.bidmachine.ads.networks.gam.t_2
import io.bidmachine.example.GamExample
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pa.a_2

@RunWith(RobolectricTestRunner::class)
class InterstitialAdTest {
    private val host = object : AdProcessCallback, AdObjectListener {
        override fun onLoaded() {}
        override fun onLoadFailed(error: a_2) {}
        override fun onShown() {}
        override fun onClicked() {}
        override fun onCompleted() {}
        override fun onClosed() {}
        override fun onShowFailed(error: a_2) {}
    }
    /**
     * setup() runs the activity up to resumed; a fresh one is built for each test instance.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val request = InterstitialRequest.Builder(AdPlacementConfig(AdFormat.InterstitialStatic))
        .setAdContentType(AdContentType.Video)
        .build()

    @Test
    fun theRequestCarriesInterstitialParametersForTheContentType() {
        val parameters = (request as InterstitialRequest).parameters as InterstitialRequestParameters
        // The video content type turns the static interstitial format into InterstitialVideo.
        assertEquals(AdFormat.InterstitialVideo, parameters.adPlacementConfig.adFormat)
    }

    @Test
    fun theAdObjectComesFromTheNetworksInterstitial() {
        var printout = ""
        GamExample.run(activity) { printout = it }
        // Runs the queued callbacks so that the example prints its whole sequence before the
        // comparison.
        shadowOf(getMainLooper()).idle()
        // Expects the SDK version line, then one line per callback in the order loaded, shown,
        // completed, closed.
        assertEquals("Mobile Ads ${MobileAds.getVersion()}, usable: true\nloaded\nshown\ncompleted\nclosed\n", printout)

        val ad = InterstitialAd(activity)
        val network = NetworkAdapter(GamAdapter(), j_2(), t_2("/1/unit"))
        val noInterstitial = object : NetworkAdapter(GamAdapter(), j_2(), t_2("/1/unit")) {
            // A network whose createInterstitial returns null yields no ad object, as the last
            // assertion checks.
            override fun createInterstitial() = null
        }
        fun adObject(network: NetworkAdapter) = ad.createAdObject(ContextProvider(activity), request, network, host, host)
        // The ad object must hold the very request passed in, checked by identity.
        assertSame(request, (adObject(network) as FullScreenAdObject<*>).request)
        assertNull(adObject(noInterstitial))
    }

    @Test
    fun fullScreenParametersCheckAPlacementThroughPlacementValidator() {
        val parameters = BidMachineFullScreenRequestParameters(AdPlacementConfig(AdFormat.Interstitial))
        // A placement made by the parameters themselves passes and gives null. Setting the first
        // Placement argument to false gives NOT_INTERSTITIAL. Keeping it true but setting the
        // other two to false gives NO_MEDIA.
        assertNull(parameters.checkPlacement(parameters.createPlacement()))
        assertEquals(PlacementCheckResult.NOT_INTERSTITIAL, parameters.checkPlacement(Placement(false, true, true)))
        assertEquals(PlacementCheckResult.NO_MEDIA, parameters.checkPlacement(Placement(true, false, false)))
    }
}
