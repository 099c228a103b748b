// Stand-in for the dev.fenlario visits: a visit fetches a location over HTTP with the
// CookieManager's cookies and reports its page or its error.
package dev.fenlario.core.turbo.visit

import android.webkit.CookieManager
import dev.fenlario.core.config.runOnMain
import dev.fenlario.core.turbo.errors.HttpError
import dev.fenlario.core.turbo.errors.NetworkError
import dev.fenlario.core.turbo.errors.VisitError
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

enum class VisitAction { ADVANCE, REPLACE }

data class VisitOptions(val action: VisitAction = VisitAction.ADVANCE)

class Visit(val location: String, val options: VisitOptions = VisitOptions()) {
    /**
     * Fetches the location off the main thread, following redirects, and calls [done] on the main
     * thread with the final URL and either the page or the error.
     */
    internal fun start(done: (url: String, html: String?, error: VisitError?) -> Unit) {
        thread(name = "visit") {
            var url = location
            var html: String? = null
            var error: VisitError? = null
            try {
                for (hop in 0..10) {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    connection.instanceFollowRedirects = false
                    val cookies = CookieManager.getInstance()
                    cookies.getCookie(url)?.let { connection.setRequestProperty("Cookie", it) }
                    val status = connection.responseCode
                    connection.headerFields.filterKeys { it.equals("Set-Cookie", ignoreCase = true) }
                        .values.flatten().forEach { cookies.setCookie(url, it) }
                    val redirect = connection.getHeaderField("Location")
                    if (status in 300..399 && redirect != null) {
                        url = URL(URL(url), redirect).toString()
                        continue
                    }
                    if (status >= 400) error = HttpError.from(status)
                    else html = connection.inputStream.bufferedReader().use { it.readText() }
                    break
                }
            } catch (e: IOException) {
                error = NetworkError(e.toString())
            }
            if (html == null && error == null) error = NetworkError("Too many redirects")
            runOnMain { done(url, html, error) }
        }
    }
}
