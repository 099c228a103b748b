// Stand-in for the dev.fenlario navigation destinations: a fragment the navigator shows, and the
// annotation that gives its uri (what the path configuration's "uri" property names).
package dev.fenlario.navigation.destinations

import androidx.fragment.app.Fragment
import dev.fenlario.core.bridge.BridgeDestination
import dev.fenlario.navigation.navigator.Navigator
import dev.fenlario.navigation.navigator.NavigatorHost

@Target(AnnotationTarget.CLASS)
annotation class FenlarioDestinationDeepLink(val uri: String)

interface FenlarioDestination : BridgeDestination {
    val fragment: Fragment

    /** The navigator of the host that shows this destination. */
    val navigator: Navigator
        get() = generateSequence(fragment.parentFragment) { it.parentFragment }
            .filterIsInstance<NavigatorHost>().first().navigator

    /** The location this destination was navigated to with. */
    val location: String
        get() = fragment.arguments?.getString(Navigator.LOCATION) ?: ""
}
