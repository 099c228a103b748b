// Stand-in for the dev.fenlario web chrome client: lets the page's title reach the destination's
// toolbar.
package dev.fenlario.core.turbo.webview

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import dev.fenlario.core.turbo.session.Session
import dev.fenlario.navigation.fragments.FenlarioWebDestination
import dev.fenlario.navigation.fragments.showTitle

open class FenlarioWebChromeClient(val session: Session) : WebChromeClient() {
    override fun onReceivedTitle(view: WebView, title: String?) {
        val destination = runCatching { FragmentManager.findFragment<Fragment>(view) }.getOrNull()
        if (title != null) (destination as? FenlarioWebDestination)?.showTitle(title)
    }
}
