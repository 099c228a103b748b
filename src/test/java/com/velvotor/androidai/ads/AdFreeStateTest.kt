/*
 * Checks the ad-free state kept by PremiumManager. A live rewarded grant stops the app's ad start,
 * the state comes back from the app's preferences after a restore, and listeners hear only
 * changes. AdJobs resets the sandbox's ad state before each test and detaches the app-open manager
 * after it.
 */
package com.velvotor.androidai.ads

import android.content.Context.MODE_PRIVATE
import com.velvotor.androidai.JumpstartApplication
import com.velvotor.androidai.ServerRule
import com.velvotor.androidai.ads.AdJobs.app
import com.velvotor.androidai.ads.AdJobs.events
import com.velvotor.androidai.ads.AdJobs.idle
import com.velvotor.androidai.ads.AdJobs.visit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import setup.AdsSetup
import util.PremiumManager

@RunWith(RobolectricTestRunner::class)
class AdFreeStateTest {
    @get:Rule val server = ServerRule()

    @Before fun fresh() = AdJobs.fresh()

    @After fun end() = AdJobs.end()

    /**
     * Three hours in milliseconds: 3 × 3,600,000 = 10,800,000 after now.
     */
    private val inThreeHours get() = System.currentTimeMillis() + 3 * 3_600_000

    @Test
    fun aLiveRewardedGrantSkipsEveryAdPath() {
        PremiumManager.setRewardedAdFreeUntil(inThreeHours)
        val activity = AdJobs.launch()
        idle(4)
        visit(activity, "/workouts/1")

        var started: Boolean? = null
        // initializeAds reports false at once, the SDK flag stays unset and no ad event is logged.
        app.initializeAds(activity) { started = it }
        assertEquals(false, started)
        assertFalse(JumpstartApplication.isSdkInitialized)
        assertEquals(emptyList<String>(), events())
    }

    @Test
    fun theStateSurvivesARestart() {
        PremiumManager.setSubscribed(true)
        PremiumManager.setRewardedAdFreeUntil(inThreeHours)
        // Restoring from preferences that nothing has written drops both the subscription and the
        // grant, as in a new process.
        PremiumManager.restore(app.getSharedPreferences("a process that has read nothing yet", MODE_PRIVATE))
        assertFalse(PremiumManager.isAdFree())

        // Both come back from app_prefs, so the setters above must have stored them there.
        AdsSetup.applyPreferences(app.getSharedPreferences("app_prefs", MODE_PRIVATE)) // as the app's start does
        assertTrue(PremiumManager.isSubscribed())
        assertTrue(PremiumManager.isExempt())

        PremiumManager.setSubscribed(false)
        PremiumManager.setRewardedAdFreeUntil(System.currentTimeMillis() - 1)
        AdsSetup.applyPreferences(app.getSharedPreferences("app_prefs", MODE_PRIVATE))
        assertFalse(PremiumManager.isAdFree()) // a grant that has run out frees nothing
    }

    @Test
    fun listenersHearChanges() {
        val heard = mutableListOf<Boolean>()
        val listener: (Boolean) -> Unit = { heard += it }
        PremiumManager.addAdFreeListener(listener)
        PremiumManager.setSubscribed(true)
        PremiumManager.setRewardedAdFreeUntil(inThreeHours) // still ad-free: nothing to tell
        PremiumManager.setSubscribed(false) // the grant keeps it ad-free
        PremiumManager.setRewardedAdFreeUntil(0)
        PremiumManager.dismissBannersImmediately() // tells the state even when unchanged
        PremiumManager.removeAdFreeListener(listener)
        PremiumManager.setSubscribed(true)
        // Trace: subscribing sends true; the grant and unsubscribing change nothing; ending the
        // grant sends false; dismissBannersImmediately sends false again; after removal nothing
        // more is heard.
        assertEquals(listOf(true, false, false), heard)
    }
}
