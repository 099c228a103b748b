package com.velvotor.androidai.ads

import android.content.Context
import androidx.lifecycle.Lifecycle.Event.ON_START
import androidx.lifecycle.Lifecycle.Event.ON_STOP
import com.google.android.gms.ads.AdsStandIn
import com.velvotor.androidai.ServerRule
import com.velvotor.androidai.ads.AdJobs.app
import com.velvotor.androidai.ads.AdJobs.events
import com.velvotor.androidai.ads.AdJobs.idle
import com.velvotor.androidai.ads.AdJobs.toProcess
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import util.PremiumManager

/** The process lifecycle is played here as ProcessLifecycleOwner would report it (no activity of a test drives it). */
@RunWith(RobolectricTestRunner::class)
class AppOpenAdJobsTest {
    @get:Rule val server = ServerRule()

    @Before
    fun fresh() {
        // The app is in the foreground while it starts. The managers of earlier tests in this
        // sandbox answer that here, with the SDK up (else they wait for it into the test).
        AdJobs.sdkStarted(true)
        ON_START.toProcess()
        idle(3)
        AdJobs.fresh()
    }

    @After fun end() = AdJobs.end()

    private fun launchedBefore() =
        app.getSharedPreferences("loyal_ads_prefs", Context.MODE_PRIVATE).edit().putBoolean("first_launch_completed", true).commit()

    private fun appOpenEvents() = events().filter { it.endsWith(":app_open") }.map { it.substringBefore(":") }

    /** The app stays in the background for [ms] (real time: the manager reads the wall clock), then comes back. */
    private fun backgroundFor(ms: Long) {
        ON_STOP.toProcess()
        Thread.sleep(ms)
        ON_START.toProcess()
        idle(1)
    }

    @Test
    fun appOpenAdShowsWhenTheAppComesToTheForeground() {
        launchedBefore()
        AdJobs.launch() // the SDK becomes ready with the app in the foreground: a cold start
        idle(1)
        assertEquals(listOf("ad_request", "ad_load", "ad_show", "ad_display", "ad_impression", "ad_revenue", "ad_hide"), appOpenEvents())
    }

    @Test
    fun notOnTheFirstLaunchEverButOnTheNextForegroundAfter3s() {
        AdJobs.launch()
        idle(1)
        assertEquals(listOf("ad_request", "ad_load"), appOpenEvents())
        backgroundFor(3100)
        assertTrue(appOpenEvents().contains("ad_show"))
    }

    @Test
    fun notAfterAShorterTimeInTheBackground() {
        launchedBefore()
        AdJobs.launch()
        idle(1)
        backgroundFor(0)
        assertEquals(1, appOpenEvents().count { it == "ad_request" })
    }

    @Test
    fun notWhenAdPolicySaysSkip() {
        launchedBefore()
        ON_STOP.toProcess()
        AdJobs.launch()
        PremiumManager.setRewardedAdFreeUntil(System.currentTimeMillis() + 3_600_000)
        ON_START.toProcess()
        idle(1)
        assertEquals(emptyList<String>(), appOpenEvents())
    }

    @Test
    fun aFailedLoadIsReleasedAndTheNextForegroundShows() {
        launchedBefore()
        AdsStandIn.noFill = true
        AdJobs.launch()
        idle(1)
        assertEquals(listOf("ad_request", "ad_load_failed"), appOpenEvents())
        AdsStandIn.noFill = false
        backgroundFor(3100)
        assertTrue(appOpenEvents().contains("ad_show"))
    }
}
