/*
 * Checks with Robolectric that MainActivity, when WebView can't be used, finishes and hands over
 * to WebViewErrorActivity, and what that notice's buttons start. The notice is built from the very
 * intent MainActivity queued. FailingWebViewProvider makes CookieManager.getInstance throw its
 * shared failure field; the second test first keeps the provider failure, which must lead to the
 * notice, then swaps in an IllegalStateException, which must escape instead.
 */
package com.velvotor.androidai.main

import android.util.AndroidRuntimeException
import android.webkit.CookieManager
import com.velvotor.androidai.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** The WebView provider fails to load (e.g. while it is updated): CookieManager cannot be had. */
@Implements(CookieManager::class)
class FailingWebViewProvider {
    companion object {
        /**
         * Read at each getInstance call, so a test can change what is thrown between activity
         * starts.
         */
        var failure: RuntimeException = AndroidRuntimeException(
            Exception("android.webkit.WebViewFactory\$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed"),
        )

        @JvmStatic @Implementation
        fun getInstance(): CookieManager = throw failure
    }
}

@RunWith(RobolectricTestRunner::class)
class WebViewErrorActivityTest {
    /** Starts MainActivity and returns the WebView notice it opened instead. */
    private fun notice(): WebViewErrorActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity must give up at once rather than stay open without a WebView.
        assertTrue(main.isFinishing)
        // nextStartedActivity takes the intent off the queue, so a second call would find nothing.
        return Robolectric.buildActivity(WebViewErrorActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun webViewMissing() {
        AppHarness.device()
        // A null current package is how Robolectric reports that no WebView is installed.
        ShadowWebView.setCurrentWebViewPackage(null)
        val notice = notice()
        val screen = notice.window.decorView
        Screen.tap(screen, "Update WebView")
        assertEquals("market://details?id=com.google.android.webview", shadowOf(notice).nextStartedActivity.dataString)
        // After this the same tap must fall back from the market: link to the web store page.
        Screen.onlyBrowser(notice)
        Screen.tap(screen, "Update WebView")
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.webview", shadowOf(notice).nextStartedActivity.dataString)

        Screen.tap(screen, "Retry")
        // Retry starts MainActivity again and closes the notice.
        assertEquals(MainActivity::class.java.name, shadowOf(notice).nextStartedActivity.component!!.className)
        assertTrue(notice.isFinishing)
    }

    @Test
    @Config(shadows = [FailingWebViewProvider::class])
    fun fenlarioStartFailingOnTheWebViewShowsTheNoticeAndOtherFailuresPropagate() {
        // A WebView package is present, so only the shadowed CookieManager failure can bring up
        // the notice.
        ShadowWebView.setCurrentWebViewPackage(android.content.pm.PackageInfo().apply { packageName = "com.google.android.webview" })
        assertTrue(Screen.texts(notice().window.decorView).contains("WebView Update Required"))

        FailingWebViewProvider.failure = IllegalStateException("disk full")
        // A failure of another type is not taken for a WebView problem and ends setup with the
        // exception.
        assertThrows(IllegalStateException::class.java) { Robolectric.buildActivity(MainActivity::class.java).setup() }
    }
}
