/*
 * Checks which error screen a page shows for each status code the test server returns under
 * /status/<code>, and for visits that get no response at all. The visit helper routes to the path,
 * waits until the current page exposes some Compose text, and returns those texts. This lets
 * assertions compare the title and message lines exactly. The upgrade-required and unauthorized
 * cases also follow the extra action: opening the store or a browser, and showing the login sheet
 * in place of the page.
 */
package com.velvotor.androidai.features.web

import com.velvotor.androidai.AppHarness
import com.velvotor.androidai.R
import com.velvotor.androidai.ServerRule
import com.velvotor.androidai.main.MainActivity
import com.velvotor.androidai.main.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebErrorJobsTest {
    @get:Rule val server = ServerRule()

    /** Routes [path] and returns what its error screen (or page) shows once the visit has answered. */
    private fun visit(activity: MainActivity, path: String): List<String> {
        Screen.route(activity, activity.appUrls.baseUrl + path)
        // Routing can return before the error content is composed. Waiting for non-empty text
        // keeps the read from seeing an empty page.
        AppHarness.idleUntil { Screen.texts(AppHarness.currentPage(activity)!!.requireView()).isNotEmpty() }
        return Screen.texts(AppHarness.currentPage(activity)!!.requireView())
    }

    private fun text(activity: MainActivity, id: Int) = activity.getString(id)

    @Test
    fun webErrors() {
        val activity = AppHarness.launch().get()
        val title = text(activity, R.string.web_error_title)
        // 418 stands for an unlisted 4xx code and 503 for a 5xx code, so they get the generic
        // client and server messages. The title carries the code in parentheses, for example
        // "<title> (404)".
        mapOf(403 to R.string.web_error_forbidden, 404 to R.string.web_error_not_found, 418 to R.string.web_error_client, 503 to R.string.web_error_server)
            .forEach { (code, message) -> assertEquals(listOf("$title ($code)", text(activity, message)), visit(activity, "/status/$code")) }
    }

    @Test
    fun upgradeRequiredOpensTheStoreListingOrTheBrowser() {
        val activity = AppHarness.launch().get()
        val shown = visit(activity, "/status/426")
        // Index 1 is the message line below the title.
        assertEquals(text(activity, R.string.web_error_upgrade_required), shown[1])
        val page = AppHarness.currentPage(activity)!!.requireView()
        Screen.tap(page, text(activity, R.string.web_error_upgrade_button))
        // With the default package manager, the market: link is the intent that gets started.
        assertEquals("market://details?id=com.example.karate_mma", shadowOf(activity).nextStartedActivity.dataString)

        // Once only a browser for https is registered, the same tap falls back to the https store
        // page.
        Screen.onlyBrowser(activity)
        Screen.tap(page, text(activity, R.string.web_error_upgrade_button))
        assertEquals("https://play.google.com/store/apps/details?id=com.example.karate_mma", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun visitWithoutResponseShowsPullToRefreshOnPagesAndGenericOnModalAndSheet() {
        val activity = AppHarness.launch().get()
        // With the server stopped, no visit gets a response. The message then depends only on
        // presentation: a plain page suggests pull to refresh, while "/new" opens as a modal and
        // "/sheet" as a bottom sheet, both showing the generic text with no code.
        server.server.stop()
        val title = text(activity, R.string.web_error_title)
        assertEquals(listOf(title, text(activity, R.string.web_error_pull_to_refresh)), visit(activity, "/apps/1/workouts"))
        assertEquals(listOf(title, text(activity, R.string.web_error_generic)), visit(activity, "/apps/1/workouts/new"))
        assertTrue(AppHarness.currentPage(activity) is WebModalFragment)
        assertEquals(listOf(title, text(activity, R.string.web_error_generic)), visit(activity, "/apps/1/notes/sheet"))
        assertTrue(AppHarness.currentPage(activity) is WebBottomSheetFragment)
    }

    @Test
    fun modalAndSheetShowTheStatus() {
        val activity = AppHarness.launch().get()
        val notFound = listOf(text(activity, R.string.web_error_title) + " (404)", text(activity, R.string.web_error_not_found))
        // The modal and the sheet show the same title with code and the same message as a full
        // page does for a 404.
        assertEquals(notFound, visit(activity, "/missing/new"))
        assertEquals(notFound, visit(activity, "/missing/sheet"))
    }

    @Test
    fun unauthorizedRoutesToLoginInPlaceOfThePage() {
        val activity = AppHarness.launch().get()
        Screen.route(activity, activity.appUrls.baseUrl + "/status/401")
        AppHarness.idleUntil { AppHarness.location(activity) == activity.appUrls.loginUrl() }
        assertEquals(activity.appUrls.loginUrl(), AppHarness.location(activity))
        assertTrue(AppHarness.currentPage(activity) is WebBottomSheetFragment)
        // The stack holds the start page and then login, with no entry for the 401 page.
        assertEquals(listOf(activity.appUrls.startUrl, activity.appUrls.loginUrl()), Screen.backStack(activity))
    }
}
