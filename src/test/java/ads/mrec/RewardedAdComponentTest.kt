/*
 * Exercises the page's "rewarded-ad" channel. Each test starts from a user with no subscription
 * and no grant, with AdsStandIn set to fill and to reward. The tests then drive consent, the
 * showAd event and the premium timer. showAd waits for a fresh reply that mentions showAd.
 * Assertions read PremiumManager, its shared preferences, the toolbar's timer badge and the texts
 * on screen. The noFill and closeBeforeReward flags select the failure paths.
 */
package ads.mrec

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import ads.sdk.AdsSdk
import com.google.android.gms.ads.AdsStandIn
import com.google.android.ump.ConsentDebugSettings.DebugGeography
import com.velvotor.androidai.AppHarness
import com.velvotor.androidai.R
import com.velvotor.androidai.ServerRule
import com.velvotor.androidai.main.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import util.PremiumManager

@RunWith(RobolectricTestRunner::class)
class RewardedAdComponentTest {
    @get:Rule val server = ServerRule()
    private lateinit var activity: MainActivity
    private val page get() = AppHarness.currentPage(activity)!!

    @Before
    fun start() {
        PremiumManager.setSubscribed(false)
        PremiumManager.setRewardedAdFreeUntil(0L)
        AdsStandIn.noFill = false
        AdsStandIn.closeBeforeReward = false
        activity = AppHarness.launch().get()
    }

    private fun showAd(): String? {
        // The previous reply is kept so that the wait below ends only on a new reply, not on one
        // left from an earlier call.
        val before = Page.reply(page)
        Page.send(page, "rewarded-ad", "showAd")
        AppHarness.idleUntil { Page.reply(page).let { it != before && it?.contains("showAd") == true } }
        return Page.reply(page)
    }

    /** Consent is not required, or the user is in the EEA and has not given it. */
    private fun consent(given: Boolean) {
        val geography = if (given) DebugGeography.DEBUG_GEOGRAPHY_DISABLED else DebugGeography.DEBUG_GEOGRAPHY_EEA
        AdsSdk.getInstance().getConsentManager(activity).gatherConsent(activity, listOf("test-device"), geography, false) {}
        // Runs the queued consent work on the main looper so its result is in place before the
        // next send.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun toolbar() = page.requireView().findViewById<Toolbar>(dev.fenlario.navigation.R.id.fenlario_toolbar)

    /**
     * The badge is taken to be the first LinearLayout child of the toolbar; the result is null
     * when there is none.
     */
    private fun timerBadge(): View? = (0 until toolbar().childCount).map { toolbar().getChildAt(it) }.firstOrNull { it is LinearLayout }

    /**
     * Collects the text of every TextView under the view, depth first, so on-screen strings can be
     * searched.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun rewardedAd() {
        consent(true)
        Page.send(page, "rewarded-ad", "connect")
        assertTrue(Page.reply(page)!!.contains(""""event":"connect","data":{"isSubscriber":false}"""))

        val heard = mutableListOf<Boolean>()
        val listener: (Boolean) -> Unit = { heard += it }
        PremiumManager.addAdFreeListener(listener)
        assertTrue(showAd()!!.contains("""{"success":true,"message":"Reward granted"}"""))
        PremiumManager.removeAdFreeListener(listener)
        // The listener hears true twice: once for the grant and once more when the banners are
        // dismissed.
        assertEquals(listOf(true, true), heard) // the grant, then the banners dismissed at once
        val left = PremiumManager.rewardedUntil() - System.currentTimeMillis()
        // A grant lasts three hours, which is 10,800,000 ms; the range allows up to 5 s to have
        // passed since it was made.
        assertTrue(left in 3 * 3_600_000L - 5_000..3 * 3_600_000L)
        // The expiry is also stored under rewarded_ad_free_until in app_prefs and must equal the
        // value held in memory.
        assertEquals(PremiumManager.rewardedUntil(), activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getLong("rewarded_ad_free_until", 0))
        assertTrue(PremiumManager.isAdFree())
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.reward_ads_free_snackbar)))
    }

    @Test
    fun homePageShowsTheTimerBadgeUntilTheGrantRunsOut() {
        PremiumManager.setRewardedAdFreeUntil(System.currentTimeMillis() + 2 * 3_600_000L + 20 * 60_000L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val badge = timerBadge()!!
        // With about 2h20m left, the badge is expected to read 3h, whole hours rounded up. The
        // dialog below is expected to read 2h 19m, with the partial minute dropped once some time
        // has passed.
        assertTrue(badge.visibility == View.VISIBLE && texts(badge) == listOf("3h"))

        badge.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("2h 19m", dialog.findViewById<TextView>(R.id.timer_text).text.toString())

        PremiumManager.setRewardedAdFreeUntil(System.currentTimeMillis() + 100)
        // The expiry is compared with the real clock, so a real 200 ms sleep is needed to pass it;
        // the idle then lets the timer's tick notice.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, badge.visibility)
        // Once expired, the grant is reset to 0 rather than left in the past.
        assertEquals(0L, PremiumManager.rewardedUntil())
    }

    @Test
    fun withoutConsentFillOrRewardTheAdFails() {
        // The three failure paths run in turn on one activity: no consent, then no fill, then a
        // close before the reward.
        consent(false)
        assertTrue(showAd()!!.contains("""{"success":false,"message":"Ad consent not granted"}"""))

        consent(true)
        AdsStandIn.noFill = true
        assertTrue(showAd()!!.contains("""{"success":false,"message":"Ad failed to load"}"""))
        shadowOf(Looper.getMainLooper()).idle()
        // A failed load also opens an error dialog, found here by its title text.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(activity.getString(R.string.ad_load_error_title)))
        assertFalse(PremiumManager.isAdFree())

        AdsStandIn.noFill = false
        AdsStandIn.closeBeforeReward = true
        assertTrue(showAd()!!.contains("""{"success":false,"message":"Ad dismissed without reward"}"""))
        assertFalse(PremiumManager.isAdFree())
    }
}
