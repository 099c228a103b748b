/*
 * Checks when interstitial ads appear as the user visits pages, by reading the ad event log that
 * AdJobs records as strings of the form "event:format". AdJobs is made fresh before each test and
 * ended after it, so counts start at zero in every test. One test calls LoyalAdsManager directly
 * with its own listener to watch the failure callback.
 */
package com.velvotor.androidai.ads

import ads.loyal.AdListener
import app.ads.LoyalAdsManager
import com.velvotor.androidai.ServerRule
import com.velvotor.androidai.ads.AdJobs.events
import com.velvotor.androidai.ads.AdJobs.visit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import util.PremiumManager

@RunWith(RobolectricTestRunner::class)
class InterstitialJobsTest {
    @get:Rule val server = ServerRule()

    @Before fun fresh() = AdJobs.fresh()

    @After fun end() = AdJobs.end()

    @Test
    fun workoutAndCongratsPagesShowAnInterstitial() {
        val activity = AdJobs.launch()
        visit(activity, "/workouts/1")
        // Events of other formats are dropped and the ":interstitial" suffix is stripped, so one
        // comparison checks the whole ordered lifecycle from request to hide.
        assertEquals(listOf("ad_request", "ad_load", "ad_show", "ad_display", "ad_impression", "ad_revenue", "ad_hide"),
            events().filter { it.endsWith(":interstitial") }.map { it.substringBefore(":") })
        visit(activity, "/workouts/1/congrats")
        // The total is two: one show from the workout page and one from the congrats page.
        assertEquals(2, events().count { it == "ad_show:interstitial" })
    }

    @Test
    fun showWithNoAdLoadedReportsAFailure() {
        var failed: String? = null
        val ad = LoyalAdsManager().createInterstitialAd(AdJobs.launch(), object : AdListener {
            override fun adsDidLoad() {}
            override fun adsDidFailToLoadAd(adUnitIdentifier: String, error: String) {}
            override fun adsDidFail(error: String) { failed = error }
            override fun adsDidHide() {}
            override fun adsDidDisplay() {}
            override fun adsDidClick() {}
            override fun didPayRevenue(revenue: Double, adSource: String) {}
        })
        // No load was ever requested, so the show must report through adsDidFail rather than
        // display anything.
        ad.show()
        assertEquals("Ad not loaded", failed)
        assertEquals(0, events().count { it == "ad_show:interstitial" })
    }

    @Test
    fun aPlayPageOrAnAdFreeUserGetsNone() {
        val activity = AdJobs.launch()
        // The play page is visited while ads are still allowed, and congrats only after the
        // subscription is set, so each way of getting no ad is checked on its own.
        visit(activity, "/workouts/1/play")
        PremiumManager.setSubscribed(true) // (a rewarded grant: AdFreeStateTest)
        visit(activity, "/workouts/1/congrats")
        assertEquals(0, events().count { it.endsWith(":interstitial") })
    }
}
