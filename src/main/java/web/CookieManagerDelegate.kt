package web

import android.webkit.CookieManager
import config.AppUrls

/**
 * The cookies the web views hold for the app's server, as a Cookie header value ("" when none).
 */
class CookieManagerDelegate(private val appUrls: AppUrls) {
    fun cookieHeader(): String = CookieManager.getInstance().getCookie(appUrls.baseUrl) ?: ""
}
