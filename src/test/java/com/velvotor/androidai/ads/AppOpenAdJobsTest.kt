/*
 * Drives the app-open ad manager through real launches and trips to the background, and judges it
 * by the app_open analytics events logged since AdJobs.fresh. backgroundFor stops MainActivity,
 * waits real time and restarts it, so the process lifecycle reports a new foreground.
 * launchedBefore lets the very first foreground show.
 */
package com.velvotor.androidai.ads

import ads.loyal.AppOpenAdListener
import android.content.Context
import com.google.android.gms.ads.AdsStandIn
import com.velvotor.androidai.AppHarness
import com.velvotor.androidai.ServerRule
import com.velvotor.androidai.ads.AdJobs.app
import com.velvotor.androidai.ads.AdJobs.events
import com.velvotor.androidai.ads.AdJobs.idle
import com.velvotor.androidai.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import util.PremiumManager

/** The app started as the README starts it: ProcessLifecycleOwner tells the manager when it comes to the foreground. */
@RunWith(RobolectricTestRunner::class)
class AppOpenAdJobsTest {
    @get:Rule val server = ServerRule()

    @Before fun fresh() = AdJobs.fresh()

    @After fun end() = AdJobs.end()

    /**
     * commit writes synchronously, so the flag is in place before launch() runs.
     */
    private fun launchedBefore() =
        app.getSharedPreferences("loyal_ads_prefs", Context.MODE_PRIVATE).edit().putBoolean("first_launch_completed", true).commit()

    private fun launch() = AppHarness.launch().also { idle(1) }

    /**
     * Keeps only app_open events and strips the ad type, leaving names such as ad_show.
     */
    private fun appOpenEvents() = events().filter { it.endsWith(":app_open") }.map { it.substringBefore(":") }

    private fun shows() = appOpenEvents().count { it == "ad_show" }

    /**
     * MainActivity stops (ProcessLifecycleOwner reports the app stopped 0.7 s later) and starts again after [ms]
     * of wall clock, which the manager reads.
     */
    private fun backgroundFor(main: ActivityController<MainActivity>, ms: Long) {
        main.pause().stop()
        // One second is longer than the 0.7 s delay, so the stop is reported before the wait.
        // Thread.sleep is used because the manager measures wall-clock time, which idling the
        // looper does not advance.
        idle(1)
        Thread.sleep(ms)
        main.restart().resume() // restart() starts it too (API 35)
        idle(1)
    }

    @Test
    fun appOpenAdShowsWhenTheAppStarts() {
        launchedBefore()
        launch()
        // After an earlier launch, the first foreground both loads and shows the ad, through to
        // ad_hide.
        assertEquals(listOf("ad_request", "ad_load", "ad_show", "ad_display", "ad_impression", "ad_revenue", "ad_hide"), appOpenEvents())
    }

    @Test
    fun oneMoreAfter3sInTheBackgroundNoneAfter1s() {
        launchedBefore()
        val main = launch()
        // A 1 s absence adds no show and a 3.2 s absence adds one, so the threshold lies between
        // them.
        backgroundFor(main, 1000)
        assertEquals(1, shows())
        backgroundFor(main, 3200)
        assertEquals(2, shows())
    }

    @Test
    fun notOnTheFirstLaunchEverButOnTheNextForeground() {
        val main = launch()
        // On the very first launch the ad is only requested and loaded; it is shown at the next
        // foreground.
        assertEquals(listOf("ad_request", "ad_load"), appOpenEvents())
        backgroundFor(main, 3200)
        assertEquals(1, shows())
    }

    @Test
    fun notWhenAdPolicySaysSkip() {
        launchedBefore()
        val main = launch()
        PremiumManager.setRewardedAdFreeUntil(System.currentTimeMillis() + 3_600_000)
        backgroundFor(main, 3200)
        // Only the launch's request is counted: with a live grant, the foreground makes no
        // request.
        assertEquals(1, appOpenEvents().count { it == "ad_request" })
    }

    @Test
    fun showWithNoAdLoadedReportsAFailedShow() {
        launchedBefore()
        // A manager built directly has nothing loaded, so show reports "Ad not loaded" through
        // onAdFailedToShow and logs no show.
        val ad = ads.loyal.AppOpenAdManager(launch().get(), "ca-app-pub-0000000000000000/0000000003", "loyal-appopen")
        var failed: String? = null
        ad.listener = object : AppOpenAdListener {
            override fun onAdLoaded() {}
            override fun onAdFailedToLoad(adUnitIdentifier: String, error: String) {}
            override fun onAdShowed() {}
            override fun onPaidEvent(revenue: Double, adSource: String) {}
            override fun onAdFailedToShow(error: String) { failed = error }
            override fun onAdDismissed() {}
            override fun onAdClicked() {}
        }
        val before = shows()
        ad.show()
        assertEquals("Ad not loaded", failed)
        assertEquals(before, shows())
    }

    @Test
    fun aFailedLoadIsReleasedAndTheNextForegroundShows() {
        launchedBefore()
        AdsStandIn.noFill = true
        val main = launch()
        // With no fill the load fails. The next foreground loads again and shows, so the failed
        // load does not block later ones.
        assertEquals(listOf("ad_request", "ad_load_failed"), appOpenEvents())
        AdsStandIn.noFill = false
        backgroundFor(main, 3200)
        assertEquals(1, shows())
    }
}
