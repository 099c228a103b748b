/*
 * Tests the web page's toolbar and the page's JavaScript dialogs and console output. Pages are
 * opened by routing and then settled. Settling waits until the page's visit has answered, then
 * drains the main looper so work the page posted, such as menu changes, has run before menu
 * visibility is read. Bridge messages sent through Screen.post drive the progress item. Dialogs
 * are raised by calling the WebView's chrome client directly and are answered by clicking their
 * buttons.
 */
package com.velvotor.androidai.features.web

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.velvotor.androidai.AppHarness
import com.velvotor.androidai.R
import com.velvotor.androidai.ServerRule
import com.velvotor.androidai.main.MainActivity
import com.velvotor.androidai.main.Screen
import dev.fenlario.navigation.fragments.FenlarioWebDestination
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowJsResult
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** The web page's toolbar (job 8) and the page's dialogs and console (job 9). */
@RunWith(RobolectricTestRunner::class)
class WebPageJobsTest {
    @get:Rule val server = ServerRule()

    /**
     * The cast throws unless the current page is a FenlarioWebDestination, so every helper below
     * assumes a web page is showing.
     */
    private fun page(activity: MainActivity) = AppHarness.currentPage(activity) as FenlarioWebDestination

    private fun toolbar(activity: MainActivity) = page(activity).toolbarForNavigation()!!

    /**
     * An item missing from the menu counts as hidden, the same as an invisible one.
     */
    private fun shown(activity: MainActivity, item: Int) = toolbar(activity).menu.findItem(item)?.isVisible == true

    /** Routes [path] and lets the page's posted toolbar work run. */
    private fun open(activity: MainActivity, path: String) {
        Screen.route(activity, activity.appUrls.baseUrl + path)
        settle(activity)
    }

    /** Waits until the current page's visit has answered, then runs the work that it posted. */
    private fun settle(activity: MainActivity) {
        AppHarness.idleUntil { AppHarness.visited(AppHarness.currentPage(activity)) }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun toolbar() {
        val activity = AppHarness.launch().get()
        // Launching does not run the page's posted toolbar work, so the looper is drained before
        // the menu is read.
        ShadowLooper.idleMainLooper()
        assertFalse(shown(activity, R.id.menu_start_workout))
        assertNull(AppHarness.title(activity)) // the home page does not take the page's title "Home"

        open(activity, "/apps/1/workouts/5")
        assertTrue(shown(activity, R.id.menu_start_workout))
        // The start item routes to the workout's play url. That page replaces the workout page, so
        // afterwards the stack holds only the start url and the play url.
        toolbar(activity).menu.performIdentifierAction(R.id.menu_start_workout, 0)
        AppHarness.idleUntil { AppHarness.location(activity) == activity.appUrls.workoutUrl("5") }
        // The play page's title and menu are only set after its visit answers, so the test settles
        // again before reading them.
        settle(activity)
        assertEquals("Play workout", AppHarness.title(activity))
        assertFalse(shown(activity, R.id.menu_start_workout))
        assertEquals(listOf(activity.appUrls.startUrl, activity.appUrls.workoutUrl("5")), Screen.backStack(activity)) // replaced

        // submitStart shows the progress item and submitEnd hides it. Screen.post drains the
        // looper, so the menu is up to date when it is read.
        Screen.post(AppHarness.currentPage(activity)!!, "form", "submitStart")
        assertTrue(shown(activity, R.id.menu_progress))
        Screen.post(AppHarness.currentPage(activity)!!, "form", "submitEnd")
        assertFalse(shown(activity, R.id.menu_progress))
    }

    @Test
    fun modalToolbarTakesItsStyleAndBottomSheetItsMenu() {
        val activity = AppHarness.launch().get()
        open(activity, "/apps/1/workouts/new")
        assertTrue(AppHarness.currentPage(activity) is WebModalFragment)
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), (toolbar(activity).background as ColorDrawable).color)

        open(activity, "/apps/1/notes/sheet")
        assertTrue(AppHarness.currentPage(activity) is WebBottomSheetFragment)
        // The sheet's menu has the progress item as its first entry, hidden until a form submits.
        assertFalse(shown(activity, R.id.menu_progress))
        assertEquals(R.id.menu_progress, toolbar(activity).menu.getItem(0).itemId)
    }

    @Test
    fun pageDialogsAndConsole() {
        val activity = AppHarness.launch().get()
        val webView = Screen.webView(AppHarness.currentPage(activity)!!)
        // The chrome client receives the page's alert and confirm calls, so calling it directly
        // needs no script.
        val chrome = shadowOf(webView).webChromeClient!!
        val confirmed = mutableListOf<String>()
        /** The page shows [message] through [show]; the user taps [button] of the dialog. */
        fun answer(message: String, button: Int, show: (JsResult) -> Boolean): JsResult {
            // Each result's receiver adds its message to confirmed. The assertions below expect
            // this for the two accepted dialogs and not for the cancelled one.
            val result = JsResult { confirmed += message }
            // Returning true means the client handled the prompt itself with its own dialog.
            assertTrue(show(result))
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(message, dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            // The dialog cannot be cancelled, so the page always gets its answer from a button.
            assertFalse(shadowOf(dialog).isCancelable)
            dialog.getButton(button).performClick()
            // The looper is drained so the click's handling finishes before the next dialog opens.
            ShadowLooper.idleMainLooper()
            return result
        }

        answer("Saved", DialogInterface.BUTTON_POSITIVE) { chrome.onJsAlert(webView, null, "Saved", it) }
        answer("Delete?", DialogInterface.BUTTON_POSITIVE) { chrome.onJsConfirm(webView, null, "Delete?", it) }
        val leave = answer("Leave?", DialogInterface.BUTTON_NEGATIVE) { chrome.onJsConfirm(webView, null, "Leave?", it) }
        assertEquals(listOf("Saved", "Delete?"), confirmed)
        // Pressing the negative button on a confirm cancels the result instead of confirming it.
        assertTrue(Shadow.extract<ShadowJsResult>(leave).wasCancelled())

        chrome.onConsoleMessage(ConsoleMessage("hello", "app.js", 1, ConsoleMessage.MessageLevel.LOG))
        // Console messages are logged prefixed with the page's url, here the start url.
        assertTrue(ShadowLog.getLogs().any { it.msg == "${activity.appUrls.startUrl}: hello" })
    }
}
