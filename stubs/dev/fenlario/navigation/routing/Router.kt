// Stand-in for the dev.fenlario router: route decision handlers decide whether a location is shown
// in the app or handed to another app.
package dev.fenlario.navigation.routing

import android.content.Intent
import android.net.Uri
import dev.fenlario.navigation.activities.FenlarioActivity
import dev.fenlario.navigation.navigator.NavigatorConfiguration

object Router {
    enum class Decision { NAVIGATE, CANCEL }

    interface RouteDecisionHandler {
        /** The decision for [location], or null to leave it to the next handler. */
        fun decide(location: String, configuration: NavigatorConfiguration, activity: FenlarioActivity): Decision?
    }

    /** The first decision of [handlers]; a location nobody decides is navigated. */
    internal fun decide(
        handlers: List<RouteDecisionHandler>,
        location: String,
        configuration: NavigatorConfiguration,
        activity: FenlarioActivity,
    ): Decision = handlers.firstNotNullOfOrNull { it.decide(location, configuration, activity) } ?: Decision.NAVIGATE
}

/** A location on the start location's host (and port) stays in the app. */
class AppNavigationRouteDecisionHandler : Router.RouteDecisionHandler {
    override fun decide(location: String, configuration: NavigatorConfiguration, activity: FenlarioActivity): Router.Decision? {
        val uri = Uri.parse(location)
        val start = Uri.parse(configuration.startLocation)
        return Router.Decision.NAVIGATE.takeIf { uri.host == start.host && uri.port == start.port }
    }
}

/** Any other web location opens outside the app and is not navigated. */
class BrowserTabRouteDecisionHandler : Router.RouteDecisionHandler {
    override fun decide(location: String, configuration: NavigatorConfiguration, activity: FenlarioActivity): Router.Decision? {
        val uri = Uri.parse(location)
        if (uri.scheme != "http" && uri.scheme != "https") return null
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        return Router.Decision.CANCEL
    }
}
