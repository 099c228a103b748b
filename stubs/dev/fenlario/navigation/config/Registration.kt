// Stand-in for the dev.fenlario navigation set-up: what the app registers with Fenlario.
package dev.fenlario.navigation.config

import androidx.fragment.app.Fragment
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeComponentFactory
import dev.fenlario.core.config.Fenlario
import dev.fenlario.navigation.destinations.FenlarioDestination
import dev.fenlario.navigation.destinations.FenlarioDestinationDeepLink
import dev.fenlario.navigation.routing.Router
import kotlin.reflect.KClass

internal object Registry {
    /** Fragment destinations by their deep link uri. */
    val destinations = LinkedHashMap<String, KClass<out Fragment>>()
    var defaultDestination: KClass<out Fragment>? = null
    var bridgeComponents: List<BridgeComponentFactory<FenlarioDestination, *>> = emptyList()
    var routeDecisionHandlers: List<Router.RouteDecisionHandler> = emptyList()

    fun uriOf(destination: KClass<out Fragment>): String =
        requireNotNull(destination.java.getAnnotation(FenlarioDestinationDeepLink::class.java)) {
            "${destination.java.name} has no @FenlarioDestinationDeepLink"
        }.uri
}

fun Fenlario.registerFragmentDestinations(vararg destinations: KClass<out Fragment>) {
    destinations.forEach { Registry.destinations[Registry.uriOf(it)] = it }
}

fun Fenlario.setDefaultFragmentDestination(destination: KClass<out Fragment>) {
    Registry.destinations[Registry.uriOf(destination)] = destination
    Registry.defaultDestination = destination
}

fun Fenlario.registerBridgeComponents(vararg factories: BridgeComponentFactory<FenlarioDestination, BridgeComponent<FenlarioDestination>>) {
    Registry.bridgeComponents = factories.toList()
}

/** The handlers are asked in this order for every route. */
fun Fenlario.registerRouteDecisionHandlers(vararg handlers: Router.RouteDecisionHandler) {
    Registry.routeDecisionHandlers = handlers.toList()
}
