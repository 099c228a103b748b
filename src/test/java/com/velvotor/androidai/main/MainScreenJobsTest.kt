/*
 * Covers the main screen: the bottom tabs and when they show, routing from notification taps, the
 * notification permission request and its snackbar, the redirect of signed-out users to login, and
 * the reset_app route. Tests launch MainActivity through AppHarness against the ServerRule server
 * and drive it with Screen's routing, taps and bridge posts. Results are read from the navigator's
 * back stack, the current location and the view tree.
 */
package com.velvotor.androidai.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.velvotor.androidai.AppHarness
import com.velvotor.androidai.R
import com.velvotor.androidai.ServerRule
import com.velvotor.androidai.features.web.WebBottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest {
    @get:Rule val server = ServerRule()

    /**
     * A getter, so each access reads the application of the test that is currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun tabsShown(activity: MainActivity) = AppHarness.shows(activity, R.id.tabs)

    /**
     * Yields the view first and then each child's subtree in order, depth first. A view that is
     * not a group yields only itself.
     */
    private fun views(view: View): Sequence<View> =
        sequenceOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /** The texts of the snackbar on screen, or null when none is. */
    private fun snackbar(activity: Activity): List<TextView>? =
        views(activity.window.decorView).filterIsInstance<Snackbar.SnackbarLayout>().firstOrNull()?.let { views(it).filterIsInstance<TextView>().toList() }

    @Test
    fun tabs() {
        val activity = AppHarness.launch().get()
        val start = activity.appUrls.startUrl
        val bar = activity.findViewById<View>(R.id.tabs)
        assertTrue(tabsShown(activity))
        // The tab bar's semantics give the labels in order from left to right.
        assertEquals(listOf("Home", "Workouts", "Notifications"), Screen.texts(bar))

        // the badge is drawn inside the tab's icon, whose semantics the bar clears: read what the bar shows
        Screen.post(AppHarness.currentPage(activity)!!, "notification-badge", "connect", """{"app":5,"tab":3}""")
        // The tabs are read from the view model's state, which must be ShowTabs or the cast
        // throws. For this payload the test expects counts 0, 0 and 3.
        val shown = (ViewModelProvider(activity)[JumpstartViewModel::class.java].state.value as MainCommand.ShowTabs).tabs.value!!
        assertEquals(listOf(0, 0, 3), shown.map { it.count })
        // Tapping a tab navigates to that tab's page, and the tabs stay visible there.
        Screen.tap(bar, "Workouts")
        AppHarness.idleUntil { AppHarness.location(activity) == "$start/workouts" }
        assertTrue(tabsShown(activity))

        // A workout detail page hides the tabs. Going back to the list shows them again.
        Screen.route(activity, "$start/workouts/3")
        assertFalse(tabsShown(activity))
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(tabsShown(activity))

        Screen.post(AppHarness.currentPage(activity)!!, "sign-out", "signOut")
        // Hiding after sign-out can take several looper passes, so the test waits for it.
        assertTrue(AppHarness.idleUntil { !tabsShown(activity) })
    }

    @Test
    fun notificationTap() {
        AppHarness.device()
        val start = config.AppUrls(app).startUrl
        // Builds the Intent a notification tap sends. Either extra may be null, which covers a
        // missing url or id.
        fun tap(url: String?, id: String?) = Intent(app, MainActivity::class.java).putExtra("url", url).putExtra("google.message_id", id)
        val controller = Robolectric.buildActivity(MainActivity::class.java, tap("$start/workouts/7", "m1")).setup()
        val activity = controller.get()
        assertTrue(AppHarness.idleUntil { AppHarness.location(activity) == "$start/workouts/7" })

        // A repeated id, a missing id and a missing url must each leave the location unchanged. A
        // new id "m2" with a url then navigates.
        controller.newIntent(tap("$start/workouts", "m1"))
        controller.newIntent(tap("$start/workouts", null))
        controller.newIntent(tap(null, "m2"))
        ShadowLooper.idleMainLooper()
        assertEquals("$start/workouts/7", AppHarness.location(activity))
        controller.newIntent(tap("$start/workouts", "m2"))
        ShadowLooper.idleMainLooper()
        assertEquals("$start/workouts", AppHarness.location(activity))
    }

    @Test
    fun notificationPermission() {
        val activity = AppHarness.launch().get()
        // Without the permission granted, launching requests POST_NOTIFICATIONS and no snackbar
        // shows yet.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        assertNull(snackbar(activity))
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        ShadowLooper.idleMainLooper()
        val texts = snackbar(activity)!!
        assertEquals(activity.getString(R.string.permission_message), texts[0].text.toString())
        // The open-settings action starts the app details screen for this package.
        texts.first { it.text.toString() == activity.getString(R.string.open_settings) }.performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${activity.packageName}", settings.dataString)
    }

    @Test
    fun notificationPermissionGrantedShowsNothingAndRationaleShowsTheSnackbar() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val granted = AppHarness.launch().get()
        // With the permission already granted, nothing is requested and no snackbar shows.
        assertNull(shadowOf(granted).lastRequestedPermission)
        assertNull(snackbar(granted))

        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        val rationale = AppHarness.launch().get()
        ShadowLooper.idleMainLooper()
        // When a rationale should be shown, the snackbar appears without a new request.
        assertNull(shadowOf(rationale).lastRequestedPermission)
        assertEquals(rationale.getString(R.string.permission_message), snackbar(rationale)!![0].text.toString())
    }

    @Test
    fun signedOutUserIsRoutedToLogin() {
        val activity = AppHarness.launch(signedIn = false).get()
        val login = activity.appUrls.loginUrl()
        assertTrue(AppHarness.idleUntil { AppHarness.location(activity) == login })
        // Login is the only entry on the stack. It shows as a bottom sheet and the tabs stay
        // hidden.
        assertEquals(listOf(login), Screen.backStack(activity))
        assertTrue(AppHarness.currentPage(activity) is WebBottomSheetFragment)
        assertFalse(tabsShown(activity))
    }

    @Test
    fun resetApp() {
        val activity = AppHarness.launch().get()
        val start = activity.appUrls.startUrl
        Screen.route(activity, "$start/workouts")
        // The navigator is called directly because reset_app never becomes the location. The test
        // then waits for the start page to be built.
        activity.delegate.currentNavigator!!.route(activity.appUrls.baseUrl + "/reset_app")
        assertTrue(AppHarness.idleUntil { AppHarness.location(activity) == start && AppHarness.currentPage(activity)?.view != null })
        // After the reset, the back stack holds only the start url.
        assertEquals(listOf(start), Screen.backStack(activity))
        assertTrue(tabsShown(activity))
    }

    @Test
    fun resetAppAfterSigningInPublishesSignedIn() {
        val activity = AppHarness.launch(signedIn = false).get()
        AppHarness.idleUntil { AppHarness.location(activity) == activity.appUrls.loginUrl() }
        // the user signs in on the login page, which sends the app to /reset_app
        CookieManager.getInstance().setCookie(activity.appUrls.baseUrl, "_jumpstart_session=new; Path=/")
        activity.delegate.currentNavigator!!.route(activity.appUrls.baseUrl + "/reset_app")
        assertTrue(AppHarness.idleUntil { tabsShown(activity) && AppHarness.currentPage(activity)?.view != null })
        assertEquals(listOf(activity.appUrls.startUrl), Screen.backStack(activity))
    }
}
