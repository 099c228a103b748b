/*
 * Launches the app through AppHarness against the local server. It checks that the start page's
 * fragment is shown, its visit is at the start URL and its WebView was filled from that URL.
 */
package com.velvotor.androidai

import android.webkit.WebView
import com.velvotor.androidai.features.web.WebHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val server = ServerRule()

    @Test
    fun splashOpensMainActivityWhichLoadsTheStartPage() {
        val activity = AppHarness.launch().get()
        val start = activity.appUrls.startUrl

        assertTrue(AppHarness.currentPage(activity) is WebHomeFragment)
        assertEquals(start, AppHarness.location(activity))
        // The first child of the fenlario_view container is the WebView. Its last
        // loadDataWithBaseURL call shows that the page went in as HTML with the start URL as its
        // base.
        val webView = AppHarness.currentPage(activity)!!.requireView().findViewById<android.view.ViewGroup>(dev.fenlario.navigation.R.id.fenlario_view).getChildAt(0) as WebView
        val loaded = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals(start, loaded.baseUrl)
        assertTrue(loaded.data.contains("<title>"))
    }
}
