package util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.WebView

object WebViewChecker {
    fun isWebViewAvailable(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WebView.getCurrentWebViewPackage() != null
        } else {
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)
        }

    // True when the exception or one of its causes comes from a missing or broken WebView, e.g.
    // MissingWebViewPackageException or an AndroidRuntimeException that names it.
    fun isWebViewError(e: Exception): Boolean =
        generateSequence<Throwable>(e) { it.cause }.any {
            it.javaClass.name.contains("WebView") || it.message?.contains("WebView", ignoreCase = true) == true
        }
}
