/*
 * Checks the app's ad SDK start: consent first, then OpenRTB targeting and the app-open manager.
 * It also covers a second call that starts nothing, the 15 s limits when AdMob or Prebid never
 * answers, a failed Prebid start and a device without consent. Tests that launch and then call
 * AdJobs.fresh clear the start flag, so initializeAds runs again on the launched activity.
 */
package com.velvotor.androidai.ads

import ads.loyal.InitStatus
import ads.sdk.AdsSdk
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
import com.velvotor.androidai.JumpstartApplication
import com.velvotor.androidai.ServerRule
import com.velvotor.androidai.ads.AdJobs.app
import com.velvotor.androidai.ads.AdJobs.events
import com.velvotor.androidai.ads.AdJobs.idle
import com.velvotor.androidai.ads.AdJobs.process
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.TargetingParams
import org.prebid.mobile.api.data.InitializationStatus
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsSdkStartTest {
    @get:Rule val server = ServerRule()

    @Before fun fresh() = AdJobs.fresh()

    @After fun end() = AdJobs.end()

    @Test
    fun sdkStartsWithConsentThenAppliesTargetingAndStartsTheAppOpenManager() {
        // Cleared first, so the config read below can only have been set by this start.
        TargetingParams.setGlobalOrtbConfig(null)
        // The app-open manager observes the process lifecycle, so a successful start must add
        // exactly one observer to this count.
        val observers = process.observerCount
        val activity = AdJobs.launch()

        assertTrue(JumpstartApplication.isSdkInitialized)
        assertTrue(AdsSdk.getInstance().getConsentManager(activity).canRequestAds())
        val ortb = JSONObject(TargetingParams.getGlobalOrtbConfig()!!)
        assertEquals("https://play.google.com/store/apps/details?id=com.example.karate_mma", ortb.getJSONObject("app").getString("storeurl"))
        assertEquals(MobileAds.getVersion().toString(), ortb.getJSONObject("source").getJSONObject("ext").getString("omidpv"))
        assertEquals(observers + 1, process.observerCount)

        // a repeat call reports success at once and starts nothing again
        var again: Boolean? = null
        // The flag is already set, so the callback runs at once with true, and no second observer
        // appears even after a second of idling.
        app.initializeAds(activity) { again = it }
        assertEquals(true, again)
        idle(1)
        assertEquals(observers + 1, process.observerCount)
    }

    @Test
    fun adMobThatNeverAnswersTimesOutAfter15sAndPrebidStillStarts() {
        val activity = AdJobs.launch()
        var status: InitStatus? = null
        AdsSdk.getInstance().initialize(activity) { s, _ -> status = s }
        // AdMob's pending answer is removed from the main looper, so only the timeout can end the
        // wait: nothing at 14 s, SUCCEEDED at 15 s.
        AdJobs.neverAnswers(MobileAds::class.java)
        idle(14)
        assertNull(status)
        idle(1)
        assertEquals(InitStatus.SUCCEEDED, status)
    }

    @Test
    fun prebidThatNeverAnswersWarnsAfter15sWhichStillCountsAsStarted() {
        var started: Boolean? = null
        val activity = AdJobs.launch()
        AdJobs.fresh()
        TargetingParams.setGlobalOrtbConfig(null)
        app.initializeAds(activity) { started = it }
        AdJobs.neverAnswers(PrebidMobile::class.java)
        // Without Prebid's answer the start still counts as success once 15 s pass, and the
        // targeting is applied anyway.
        idle(14)
        assertNull(started)
        idle(1)
        assertEquals(true, started)
        assertTrue(JumpstartApplication.isSdkInitialized)
        assertTrue(TargetingParams.getGlobalOrtbConfig()!!.contains("karate_mma"))
    }

    @Test
    fun aFailedPrebidStartReportsFailureAndLeavesTheSdkUnstarted() {
        val activity = AdJobs.launch()
        AdJobs.fresh()
        // Prebid's status is set to FAILED, so the callback gets false and the flag stays clear.
        PrebidMobile.initializationStatus = InitializationStatus.FAILED
        var started: Boolean? = null
        app.initializeAds(activity) { started = it }
        idle(1)
        assertEquals(false, started)
        assertFalse(JumpstartApplication.isSdkInitialized)
    }

    @Test
    fun withoutConsentNoBannerIsRequested() {
        val first = AdJobs.launch()
        idle(4)
        // a device in the EEA whose user has not consented: the ad SDKs are not started
        var status: InitStatus? = null
        // The EEA debug geography with a test device makes consent required but not given, so
        // canRequestAds is false and the start fails.
        AdsSdk.getInstance().initialize(first, "2", listOf("test-device"), DEBUG_GEOGRAPHY_EEA) { s, _ -> status = s }
        idle(1)
        assertFalse(AdsSdk.getInstance().getConsentManager(first).canRequestAds())
        assertEquals(InitStatus.FAILED, status)
        val before = events().size

        // With consent still refused, nothing is added to the banner container and no banner
        // request is logged after the mark taken above.
        val activity = AdJobs.launch() // the SDK is up: the app reports success at once
        idle(4)
        assertEquals(0, AdJobs.bannerContainer(activity).childCount)
        assertTrue(events().drop(before).none { it == "ad_request:banner" })
        AdsSdk.getInstance().initialize(activity) { _, _ -> } // consent back for the tests that follow
        idle(1)
    }
}
