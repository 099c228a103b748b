/*
 * Checks the banner in MainActivity's banner container. It appears once the SDK has started and
 * stays hidden on play pages. After a failed load it retries a minute later. It goes when the user
 * becomes ad-free, comes back afterwards and is destroyed with the activity. Events are read from
 * analytics as name:banner since AdJobs.fresh.
 */
package com.velvotor.androidai.ads

import ads.sdk.AdMobBannerView
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.AdsStandIn
import com.velvotor.androidai.AppHarness
import com.velvotor.androidai.ServerRule
import com.velvotor.androidai.ads.AdJobs.bannerContainer
import com.velvotor.androidai.ads.AdJobs.events
import com.velvotor.androidai.ads.AdJobs.idle
import com.velvotor.androidai.ads.AdJobs.visit
import com.velvotor.androidai.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import util.PremiumManager

@RunWith(RobolectricTestRunner::class)
class BannerJobsTest {
    @get:Rule val server = ServerRule()

    @Before fun fresh() = AdJobs.fresh()

    @After fun end() = AdJobs.end()

    /**
     * The container holds the AdMobBannerView, whose first child is the AdView.
     */
    private fun adView(activity: MainActivity) = (bannerContainer(activity).getChildAt(0) as ViewGroup).getChildAt(0) as AdView

    private fun bannerEvents() = events().filter { it.endsWith(":banner") }

    @Test
    fun bannerLoadsAndShowsInItsContainerAfterTheSdkStarts() {
        val activity = AdJobs.launch()
        val container = bannerContainer(activity)
        // Before the banner is set up the container is gone and has zero height, so it takes no
        // room.
        assertEquals(View.GONE, container.visibility)
        assertEquals(0, container.layoutParams.height)

        // Four seconds is past the 3 s delay after the SDK start, so by then the banner has loaded
        // and the container wraps it.
        idle(4)
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, container.layoutParams.height)
        assertTrue(container.getChildAt(0) is AdMobBannerView)
        adView(activity).performClick()
        // A click on the AdView adds ad_clicked and ad_expand after the request, load, impression
        // and revenue events.
        assertEquals(listOf("ad_request", "ad_load", "ad_impression", "ad_revenue", "ad_clicked", "ad_expand").map { "$it:banner" }, bannerEvents())
    }

    @Test
    fun onAPlayPageTheBannerStaysHidden() {
        val shown = AdJobs.launch()
        idle(4)
        visit(shown, "/workouts/1/play")
        assertEquals(View.GONE, bannerContainer(shown).visibility)

        // A second launch opens the play page before its banner loads, so the loaded banner is
        // never added.
        val playing = AdJobs.launch()
        visit(playing, "/workouts/1/play")
        idle(4) // the banner loads while the play page is open
        assertEquals(View.GONE, bannerContainer(playing).visibility)
        assertEquals(0, bannerContainer(playing).childCount)
    }

    @Test
    fun aFailedLoadHidesTheBannerAndOneRetryComesAMinuteLater() {
        AdsStandIn.noFill = true
        val activity = AdJobs.launch()
        idle(4)
        assertEquals(View.GONE, bannerContainer(activity).visibility)
        assertEquals(listOf("ad_request:banner", "ad_load_failed:banner"), bannerEvents())

        AdsStandIn.noFill = false
        // 55 s after the failure nothing new is logged. By 60 s one retry has requested and
        // loaded, and the banner shows.
        idle(55)
        assertEquals(2, bannerEvents().size)
        idle(5)
        assertEquals(listOf("ad_request", "ad_load"), bannerEvents().drop(2).take(2).map { it.substringBefore(":") })
        assertEquals(View.VISIBLE, bannerContainer(activity).visibility)
    }

    @Test
    fun becomingAdFreeDestroysTheBannerAndEndingItBringsItBack() {
        val activity = AdJobs.launch()
        idle(4)
        val ad = adView(activity)
        val container = bannerContainer(activity)

        // The change takes effect synchronously: without idling, the container is already gone,
        // collapsed and empty, and the AdView kept from before has no response info.
        PremiumManager.setSubscribed(true)
        assertEquals(View.GONE, container.visibility)
        assertEquals(0, container.layoutParams.height)
        assertEquals(0, container.childCount)
        assertNull(ad.responseInfo)

        PremiumManager.setSubscribed(false)
        idle(1)
        assertEquals(View.VISIBLE, container.visibility)
    }

    @Test
    fun theActivitysDestructionDestroysTheBanner() {
        val controller = AppHarness.launch()
        idle(4)
        val ad = adView(controller.get())
        // Destroying the activity empties the container and leaves the kept AdView without
        // response info.
        controller.pause().stop().destroy()
        assertNull(ad.responseInfo)
        assertEquals(0, bannerContainer(controller.get()).childCount)
    }
}
