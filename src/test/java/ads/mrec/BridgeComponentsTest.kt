/*
 * Robolectric tests of the bridge components. Each test launches MainActivity through AppHarness
 * with the subscription switched off, then posts messages into the current page's WebView bridge
 * and lets the main looper run. The results are checked in the toolbar, the last evaluated
 * JavaScript, PremiumManager, the tokens recorded by the test server, or the view model's tab
 * counts.
 */
package ads.mrec

import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import billing.BillingStandIn
import com.google.firebase.messaging.FirebaseMessaging
import com.velvotor.androidai.AppHarness
import com.velvotor.androidai.R
import com.velvotor.androidai.ServerRule
import com.velvotor.androidai.main.JumpstartViewModel
import com.velvotor.androidai.main.MainActivity
import com.velvotor.androidai.main.MainCommand
import com.velvotor.androidai.purchases.PaywallManagerImpl
import dev.fenlario.core.bridge.BridgeDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import util.PremiumManager

/** The page's part: posts a message through the web fragment's bridge; replies are the evaluated JavaScript. */
object Page {
    /**
     * The WebView is the first child of the Fenlario view. requireView throws if the fragment has
     * no view yet.
     */
    fun webView(page: Fragment): WebView =
        page.requireView().findViewById<ViewGroup>(dev.fenlario.navigation.R.id.fenlario_view).getChildAt(0) as WebView

    /**
     * The message id is always m1. data is pasted in as raw text, so it must already be valid
     * JSON.
     */
    fun send(page: Fragment, component: String, event: String, data: String = "{}", idle: Boolean = true) {
        (shadowOf(webView(page)).getJavascriptInterface("FenlarioBridge") as BridgeDelegate<*>)
            .postMessage("""{"id":"m1","component":"$component","event":"$event","data":$data}""")
        // Idling runs the main-thread work the message queued, so the next assertion sees its
        // effect.
        if (idle) shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Holds only the newest script, so each check must follow the message it is about.
     */
    fun reply(page: Fragment): String? = shadowOf(webView(page)).lastEvaluatedJavascript
}

@RunWith(RobolectricTestRunner::class)
class BridgeComponentsTest {
    @get:Rule val server = ServerRule()
    private lateinit var activity: MainActivity
    /**
     * Read again on every use, since navigation can change the current page.
     */
    private val page get() = AppHarness.currentPage(activity)!!

    @Before
    fun start() {
        // PremiumManager is one object for the whole process, so a subscription bought in
        // purchase() would otherwise carry into later tests.
        PremiumManager.setSubscribed(false)
        activity = AppHarness.launch().get()
    }

    private fun send(component: String, event: String, data: String = "{}") = Page.send(page, component, event, data)
    private fun reply() = Page.reply(page)
    private fun toolbar() = page.requireView().findViewById<Toolbar>(dev.fenlario.navigation.R.id.fenlario_toolbar)

    @Test
    fun menuButton() {
        val button = page.requireView().findViewById<android.view.View>(R.id.menu_button)
        send("menu-button", "menuTapped", """{"k":1}""")
        // An event the component does not handle must not replace what menuTapped set up.
        send("menu-button", "other")
        // The click sends the stored event back to the page, with the data from the menuTapped
        // message.
        button.performClick()
        assertTrue(reply()!!.contains(""""event":"menuTapped","data":{"k":1}"""))
    }

    @Test
    fun menuButtonMissingAttachesNothing() {
        val button = page.requireView().findViewById<android.view.View>(R.id.menu_button)
        toolbar().removeView(button)
        send("menu-button", "menuTapped")
        // With the button gone from the toolbar, nothing gets wired to it.
        assertFalse(button.hasOnClickListeners())
    }

    @Test
    fun form() {
        val progress = toolbar().menu.findItem(R.id.menu_progress)
        send("form", "submitStart")
        assertTrue(progress.isVisible)
        send("form", "submitEnd")
        assertFalse(progress.isVisible)
    }

    @Test
    fun version() {
        send("version", "getVersion")
        assertTrue(reply()!!.contains(""""event":"getVersion","data":{"version":"11.0.3 (208)"}"""))
        send("version", "getName")
        // An unknown event gets no reply, so the last script is still the getVersion answer.
        assertFalse(reply()!!.contains("getName"))
    }

    @Test
    fun signOut() {
        send("sign-out", "signOut")
        // Home, now signed out (the server cleared the session), sends the user on to sign in.
        assertTrue(AppHarness.idleUntil { AppHarness.location(activity) == activity.appUrls.loginUrl() })
    }

    @Test
    fun signOutFailureShowsTheError() {
        // Signed out on the device, the server refuses the sign-out. Its error message appears in
        // a toast, and the page stays where it was.
        AppHarness.device(signedIn = false)
        send("sign-out", "signOut")
        assertTrue(AppHarness.idleUntil { ShadowToast.getTextOfLatestToast()?.contains("Not signed in") == true })
        assertEquals(activity.appUrls.startUrl, AppHarness.location(activity))
    }

    @Test
    fun purchase() {
        send("purchase", "showPaywall")
        assertTrue(reply()!!.contains("""{"success":false,"message":"Payment was not completed"}"""))
        send("purchase", "restorePurchases")
        // Restoring answers later, so the test waits for that reply before checking it.
        AppHarness.idleUntil { reply()!!.contains("restorePurchases") }
        assertTrue(reply()!!.contains("""{"success":false,"message":"No purchases to restore"}"""))

        val heard = mutableListOf<Boolean>()
        val listener: (Boolean) -> Unit = { heard += it }
        // Added before the successful purchase. start() left the user not subscribed, so the
        // switch to subscribed is one change, and notifyIfChanged reports exactly one true.
        PremiumManager.addAdFreeListener(listener)
        // Makes the next showPaywall find a purchase. subscribeOnSuccess then sets the
        // subscription.
        BillingStandIn.recordPurchase(PaywallManagerImpl.PRODUCT_ID)
        send("purchase", "showPaywall")
        // Removed at once, because the listener list lives in the process-wide PremiumManager.
        PremiumManager.removeAdFreeListener(listener)
        assertTrue(reply()!!.contains(""""success":true"""))
        assertTrue(PremiumManager.isSubscribed() && PremiumManager.isAdFree())
        assertEquals(listOf(true), heard)
    }

    @Test
    fun notificationToken() {
        send("notification-token", "connect")
        // Registration runs as a coroutine followed by an HTTP post, so the test waits until the
        // server has recorded a token.
        AppHarness.idleUntil { server.server.notificationTokens.isNotEmpty() }
        // The recorded token must match the one the messaging library hands out.
        assertEquals(listOf(FirebaseMessaging.getInstance().token.result), server.server.notificationTokens)
    }

    @Test
    fun notificationBadge() {
        send("notification-badge", "update", """{"app":7,"tab":3}""")
        val model = ViewModelProvider(activity)[JumpstartViewModel::class.java]
        // The test fails here if the state is not ShowTabs (cast) or its tabs are not set yet
        // (!!).
        val tabs = (model.state.value as MainCommand.ShowTabs).tabs.value!!
        // Of the three tabs only the third gets the tab count of 3, and the app value 7 reaches no
        // tab.
        assertEquals(listOf(0, 0, 3), tabs.map { it.count })
    }
}
