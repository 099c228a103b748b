/*
 * Drives the MREC ad component of the main page under Robolectric. Each test launches the app with
 * global premium and fill settings, sends events on the "mrec-ad" channel, then answers the page's
 * position query through the WebView's last JavaScript callback. Replies are gathered after each
 * send and during each answer. Checks cover where the ad's container is attached, its margin or
 * gravity, and its visibility across hide, pause, resume and destroy. launch must run first, since
 * every helper reads the controller it sets.
 */
package ads.mrec

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import ads.loyal.LoyalMrecAdView
import com.google.android.gms.ads.AdsStandIn
import com.velvotor.androidai.AppHarness
import com.velvotor.androidai.ServerRule
import com.velvotor.androidai.main.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import util.PremiumManager

@RunWith(RobolectricTestRunner::class)
class MrecAdComponentTest {
    @get:Rule val server = ServerRule()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    /**
     * Throws if the activity shows no current page, so it is only usable after launch.
     */
    private val page get() = AppHarness.currentPage(activity)!!
    /**
     * Every reply read after a send or during an answer is kept here, so replied can still find an
     * event that a later reply has replaced.
     */
    private val replies = mutableListOf<String>()

    private fun launch(adFree: Boolean = false, noFill: Boolean = false) {
        // Premium, reward and fill settings are global and outlive a test, so each launch sets all
        // three before the activity starts.
        PremiumManager.setSubscribed(adFree)
        PremiumManager.setRewardedAdFreeUntil(0L)
        AdsStandIn.noFill = noFill
        controller = AppHarness.launch()
    }

    private fun send(event: String) {
        Page.send(page, "mrec-ad", event)
        replies += Page.reply(page).orEmpty()
    }

    /** The page answers the position query with [json] (JSON-encoded, as a WebView hands it back); 300 ms pass. */
    private fun answer(json: String?) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        // Hands the JSON back the way evaluateJavascript returns a string: wrapped in quotes with
        // inner quotes escaped, so {"found":true} arrives as "{\"found\":true}". A null json
        // answers with null.
        shadowOf(Page.webView(page)).lastEvaluatedJavascriptCallback?.onReceiveValue(json?.let { "\"" + it.replace("\"", "\\\"") + "\"" })
        // Thirty 10 ms steps give the component time to lay out and load the ad, and the reply is
        // read after each step.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            replies += Page.reply(page).orEmpty()
        }
    }

    private fun adView(): LoyalMrecAdView? = find(activity.window.decorView)

    /**
     * Searches the view tree depth first and returns the first ad view found, or null when none is
     * attached.
     */
    private fun find(view: View): LoyalMrecAdView? = when (view) {
        is LoyalMrecAdView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Matches the raw substring, so data must be written exactly as serialised, with no spaces and
     * in the same key order.
     */
    private fun replied(event: String, data: String) = replies.any { it.contains(""""event":"$event","data":$data""") }

    @Test
    fun mrecAd() {
        launch()
        send("connect")
        assertTrue(replied("connect", """{"enabled":true}"""))
        answer("""{"found":true,"adTop":300}""")
        val container = adView()!!.parent as FrameLayout
        val webView = Page.webView(page)
        val y = { v: View -> IntArray(2).also { v.getLocationOnScreen(it) }[1] }
        assertEquals(activity.findViewById<View>(android.R.id.content), container.parent)
        // The expected margin is the WebView's offset inside the content view plus the page's
        // adTop scaled by the WebView; for example, a 50 px offset and scale 2 give 50 + 600 =
        // 650.
        val top = y(webView) - y(container.parent as View) + (300 * webView.scale).toInt()
        assertEquals(top, (container.layoutParams as FrameLayout.LayoutParams).topMargin)
        assertEquals(View.VISIBLE, container.visibility)
        assertTrue(replied("adLoaded", """{"reason":"loaded"}"""))

        send("hide")
        assertEquals(View.GONE, container.visibility)
        assertTrue(replied("adHidden", """{"reason":"requested"}"""))
        // A requested hide survives pause and resume, unlike the automatic hide on pause in the
        // centred test.
        controller.pause().resume()
        assertEquals(View.GONE, container.visibility)
    }

    @Test
    fun connectAndShowTogetherAskThePositionOnceAndTheAdFollowsAScrolledPage() {
        launch()
        send("connect")
        send("show")
        val webView = Page.webView(page)
        val query = shadowOf(webView).lastEvaluatedJavascriptCallback
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        // Sending connect and show together must not start a second JavaScript evaluation.
        assertSame(query, shadowOf(webView).lastEvaluatedJavascriptCallback) // the page is asked once
        webView.scrollTo(0, 100)
        answer("""{"found":true,"adTop":300}""")
        val params = (adView()!!.parent as View).layoutParams as FrameLayout.LayoutParams
        val top = params.topMargin
        webView.scrollTo(0, 150)
        // Scrolling 50 px further lifts the container by the same 50 px, so the ad tracks the
        // page's scroll.
        assertEquals(top - 50, params.topMargin)
    }

    @Test
    fun withoutAPositionTheAdIsCentredAndFollowsTheView() {
        launch()
        send("connect")
        // A null answer carries no position, so the ad is centred over the page's own view
        // instead.
        answer(null)
        val container = adView()!!.parent as FrameLayout
        assertEquals(page.requireView(), container.parent)
        assertEquals(android.view.Gravity.CENTER, (container.layoutParams as FrameLayout.LayoutParams).gravity)
        assertEquals(View.VISIBLE, container.visibility)

        controller.pause()
        assertEquals(View.GONE, container.visibility)
        controller.resume()
        assertEquals(View.VISIBLE, container.visibility)
        // Destroying the activity removes the ad view from the window.
        controller.pause().stop().destroy()
        assertNull(adView())
    }

    @Test
    fun aFailedLoadHidesTheContainer() {
        launch(noFill = true)
        send("connect")
        answer("""{"found":true,"adTop":300}""")
        assertEquals(View.GONE, (adView()!!.parent as View).visibility)
        assertTrue(replied("adFailed", """{"reason":"No fill"}"""))
    }

    @Test
    fun anAdFreeUserGetsNoAd() {
        launch(adFree = true)
        send("connect")
        send("show")
        answer(null)
        assertTrue(replied("connect", """{"enabled":false}"""))
        assertTrue(replied("adHidden", """{"reason":"ad_free"}"""))
        assertNull(adView())
    }
}
