package com.velvotor.androidai.main

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.navigation.NavGraph
import androidx.navigation.findNavController
import com.velvotor.androidai.AppHarness
import com.velvotor.androidai.R
import dev.fenlario.core.bridge.BridgeDelegate
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** What a user sees and taps (Compose semantics under a view) and what a page sends (its bridge). */
internal object Screen {
    fun nodes(root: View): List<SemanticsNode> = when (root) {
        is ViewRootForTest -> root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        is ViewGroup -> (0 until root.childCount).flatMap { nodes(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts and content descriptions of one node, or of every node under [root]. */
    fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun texts(root: View): List<String> = nodes(root).flatMap { texts(it) }

    /** Taps the clickable node that shows [text]. */
    fun tap(root: View, text: String) {
        nodes(root).first { it.config.contains(SemanticsActions.OnClick) && texts(it).any { t -> t.contains(text) } }
            .config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    fun webView(page: Fragment): WebView =
        page.requireView().findViewById<ViewGroup>(dev.fenlario.navigation.R.id.fenlario_view).getChildAt(0) as WebView

    /** The page posts a bridge message to [component]. */
    fun post(page: Fragment, component: String, event: String, data: String = "{}") {
        (shadowOf(webView(page)).getJavascriptInterface("FenlarioBridge") as BridgeDelegate<*>)
            .postMessage("""{"id":"1","component":"$component","event":"$event","data":$data}""")
        ShadowLooper.idleMainLooper()
    }

    /** Routes [url] as a link or the app would, and waits for its page. */
    fun route(activity: MainActivity, url: String) {
        activity.delegate.currentNavigator!!.route(url)
        AppHarness.idleUntil { AppHarness.location(activity) == url && AppHarness.currentPage(activity)?.view != null }
    }

    /** The locations on the navigator's back stack, oldest first. */
    fun backStack(activity: MainActivity): List<String?> =
        activity.findNavController(R.id.nav_host).currentBackStack.value
            .filter { it.destination !is NavGraph }.map { it.arguments?.getString("location") }

    /** The device has no store app, only a browser for https links. */
    fun onlyBrowser(context: Context) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val browser = ComponentName("browser", "Browser")
        shadowOf(context.packageManager).addActivityIfNotPresent(browser)
        shadowOf(context.packageManager).addIntentFilterForActivity(
            browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") },
        )
    }
}
