// Stand-in for the dev.fenlario destination fragments: a plain destination fragment, and the web
// fragment and web bottom sheet that visit their location, show the page in a WebView and host the
// page's bridge components.
package dev.fenlario.navigation.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.config.Fenlario
import dev.fenlario.core.turbo.errors.HttpError
import dev.fenlario.core.turbo.errors.VisitError
import dev.fenlario.core.turbo.visit.Visit
import dev.fenlario.core.turbo.webview.FenlarioWebChromeClient
import dev.fenlario.navigation.R
import dev.fenlario.navigation.config.Registry
import dev.fenlario.navigation.destinations.FenlarioDestination

/** A destination fragment without a web view. */
open class FenlarioFragment : Fragment(), FenlarioDestination {
    override val fragment: Fragment get() = this
}

/** What a web destination can change; the defaults are the library's behaviour. */
interface FenlarioWebDestination : FenlarioDestination {
    fun createWebChromeClient(): FenlarioWebChromeClient = FenlarioWebChromeClient(navigator.session)

    fun onVisitStarted(location: String) {}

    fun onVisitCompleted(location: String, completedOffline: Boolean) {}

    /** Shows [createErrorView] in place of the page. */
    fun onVisitErrorReceived(location: String, error: VisitError) {
        val container = fragment.view?.findViewById<FrameLayout>(R.id.fenlario_view) ?: return
        showInContainer(container, createErrorView(error))
    }

    fun createErrorView(error: VisitError): View = TextView(fragment.requireContext()).apply {
        text = if (error is HttpError) "Error ${error.statusCode}" else error.toString()
    }

    /** Called by the page's form submission (the "form" bridge component). */
    fun onFormSubmissionStarted(location: String) {}

    fun onFormSubmissionFinished(location: String) {}

    /** Whether the toolbar title follows the page's title. */
    fun shouldObserveTitleChanges(): Boolean = true

    fun toolbarForNavigation(): Toolbar? = fragment.view?.findViewById(R.id.fenlario_toolbar)
}

internal fun FenlarioWebDestination.showTitle(title: String) {
    if (shouldObserveTitleChanges()) toolbarForNavigation()?.title = title
}

/** Shows [view] alone in the web view container (the WebView, or an error view, is hidden). */
private fun showInContainer(container: FrameLayout, view: View) {
    for (i in container.childCount - 1 downTo 0) {
        val child = container.getChildAt(i)
        if (child is WebView) child.visibility = View.GONE else container.removeViewAt(i)
    }
    if (view.parent == null) container.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    view.visibility = View.VISIBLE
}

/** The web view of one web destination: its visit and its bridge. */
private class WebPage(private val destination: FenlarioWebDestination, root: View) {
    private val container = requireNotNull(root.findViewById<FrameLayout>(R.id.fenlario_view))
    private var webView: WebView? = WebView(container.context).apply {
        if (Fenlario.config.webViewDebuggingEnabled) WebView.setWebContentsDebuggingEnabled(true)
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webChromeClient = destination.createWebChromeClient()
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                destination.navigator.route(request.url.toString())
                return true
            }
        }
        val bridge = BridgeDelegate<FenlarioDestination>(destination, Registry.bridgeComponents) { javaScript ->
            webView?.evaluateJavascript(javaScript, null) != null
        }
        addJavascriptInterface(bridge, "FenlarioBridge")
        container.addView(this, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }

    fun visit() {
        val location = destination.location
        val visit = Visit(location)
        destination.navigator.session.currentVisit = visit
        destination.onVisitStarted(location)
        visit.start { url, html, error ->
            val webView = webView ?: return@start
            if (error != null) return@start destination.onVisitErrorReceived(location, error)
            showInContainer(container, webView)
            webView.loadDataWithBaseURL(url, html!!, "text/html", "utf-8", null)
            TITLE.find(html)?.let { destination.showTitle(it.groupValues[1].trim()) }
            destination.onVisitCompleted(location, false)
        }
    }

    fun destroy() {
        webView?.destroy()
        webView = null
    }

    private companion object {
        val TITLE = Regex("<title[^>]*>(.*?)</title>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
    }
}

open class FenlarioWebFragment : FenlarioFragment(), FenlarioWebDestination {
    private var page: WebPage? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fenlario_web_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        page = WebPage(this, view).also { it.visit() }
    }

    override fun onDestroyView() {
        page?.destroy()
        page = null
        super.onDestroyView()
    }
}

open class FenlarioWebBottomSheetFragment : BottomSheetDialogFragment(), FenlarioWebDestination {
    private var page: WebPage? = null

    override val fragment: Fragment get() = this

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fenlario_web_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        page = WebPage(this, view).also { it.visit() }
    }

    override fun onDestroyView() {
        page?.destroy()
        page = null
        super.onDestroyView()
    }
}
