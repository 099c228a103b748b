package webview

import android.app.Activity
import com.velvotor.androidai.features.web.openGooglePlay

object WebViewUpdater {
    private const val WEBVIEW_PACKAGE = "com.google.android.webview"

    // The store app's page for Android System WebView, else the same page in a browser.
    fun openPlayStore(activity: Activity) {
        openGooglePlay(activity, WEBVIEW_PACKAGE)
    }
}
