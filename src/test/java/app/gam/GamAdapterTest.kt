/*
 * Runs GamAdapter under Robolectric. One test starts the Mobile Ads SDK through initialize and
 * then edits the manifest's meta-data in place. The other asks for each AdsFormat and checks what
 * kind of adapter comes back, or a banner's size. The private ad helper passes every request the
 * same j_2 and t_2 arguments, so only the format varies.
 */
package app.gam

import android.os.Looper.getMainLooper
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import io.bidmachine.AdsFormat
import io.bidmachine.ads.networks.gam.F_2
import io.bidmachine.ads.networks.gam.j_2
import io.bidmachine.ads.networks.gam.t_2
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
class GamAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val gam = GamAdapter()

    private fun ad(format: AdsFormat) = gam.d(j_2(), format, t_2("/1/unit"))

    @Test
    fun initializeStartsMobileAdsAndTheManifestsAppIdMakesItUsable() {
        // The looper is drained first, so a busy looper after initialize can only come from work
        // that initialize posted.
        shadowOf(getMainLooper()).idle()
        gam.initialize(context)
        assertFalse(shadowOf(getMainLooper()).isIdle)
        assertTrue(gam.isSupported(context))
        MobileAds.getVersion().run { assertEquals(va.a_2(majorVersion, minorVersion, microVersion), gam.getVersion()) }

        // The shadow's package info is the one the package manager hands out, so editing its
        // meta-data reaches the checks that follow: first an empty id, then no meta-data at all.
        val appInfo = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!
        appInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", "")
        assertFalse(gam.c(context))
        appInfo.metaData = null
        assertFalse(gam.c(context))
    }

    @Test
    fun eachFormatGetsItsAdapter() {
        mapOf(
            AdsFormat.Banner_728x90 to AdSize.LEADERBOARD,
            AdsFormat.Banner_300x250 to AdSize.MEDIUM_RECTANGLE,
            AdsFormat.Banner_320x50 to AdSize.BANNER,
            AdsFormat.Banner to AdSize.BANNER,
        ).forEach { (format, size) ->
            val banner = ad(format) as F_2
            banner.load(context, Recorder())
            shadowOf(getMainLooper()).idle()
            val density = context.resources.displayMetrics.density
            // AdSize is in dp and the view's minimum size is in pixels, rounded. At a density of
            // 1.5, BANNER's 320 by 50 would be 480 by 75.
            assertEquals(Math.round(size.width * density), banner.view!!.minimumWidth)
            assertEquals(Math.round(size.height * density), banner.view!!.minimumHeight)
        }
        listOf(AdsFormat.Interstitial, AdsFormat.InterstitialStatic, AdsFormat.InterstitialVideo)
            .forEach { assertTrue(ad(it) is InterstitialAdapter) }
        listOf(AdsFormat.Rewarded, AdsFormat.RewardedStatic, AdsFormat.RewardedVideo)
            .forEach { assertTrue(ad(it) is RewardedAdapter) }
        assertNull(ad(AdsFormat.Native))
    }
}
