// Stand-in for the dev.fenlario navigator: a NavHostFragment whose graph is built from the
// registered fragment destinations, and the navigator that routes locations to them.
package dev.fenlario.navigation.navigator

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavOptions
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import dev.fenlario.core.config.Fenlario
import dev.fenlario.core.turbo.session.Session
import dev.fenlario.core.turbo.visit.VisitAction
import dev.fenlario.core.turbo.visit.VisitOptions
import dev.fenlario.navigation.activities.FenlarioActivity
import dev.fenlario.navigation.config.Registry
import dev.fenlario.navigation.routing.Router
import kotlin.reflect.KClass

data class NavigatorConfiguration(val name: String, val startLocation: String, val navigatorHostId: Int)

open class NavigatorHost : NavHostFragment() {
    val navigator by lazy { Navigator(this) }

    val configuration: NavigatorConfiguration
        get() = (requireActivity() as FenlarioActivity).navigatorConfigurations().first { it.navigatorHostId == id }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Back presses pop this host's stack
        parentFragmentManager.beginTransaction().setPrimaryNavigationFragment(this).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val provider = navController.navigatorProvider
        val graph = NavGraph(provider.getNavigator(NavGraphNavigator::class.java))
        Registry.destinations.forEach { (uri, type) ->
            val destination: NavDestination = if (DialogFragment::class.java.isAssignableFrom(type.java)) {
                DialogFragmentNavigator.Destination(provider.getNavigator(DialogFragmentNavigator::class.java)).setClassName(type.java.name)
            } else {
                FragmentNavigator.Destination(provider.getNavigator(FragmentNavigator::class.java)).setClassName(type.java.name)
            }
            destination.id = Navigator.destinationId(uri)
            graph.addDestination(destination)
        }
        val start = configuration.startLocation
        graph.setStartDestination(Navigator.destinationId(Navigator.destinationFor(start)))
        navController.setGraph(graph, bundleOf(Navigator.LOCATION to start))
    }
}

class Navigator internal constructor(private val host: NavigatorHost) {
    val session = Session()

    /** Shows [location] unless a route decision handler takes it elsewhere. */
    fun route(location: String, options: VisitOptions = VisitOptions()) {
        val activity = host.requireActivity() as FenlarioActivity
        val decision = Router.decide(Registry.routeDecisionHandlers, location, host.configuration, activity)
        if (decision == Router.Decision.CANCEL) return
        val navController = host.navController
        val navOptions = navController.currentBackStackEntry?.takeIf { options.action == VisitAction.REPLACE }?.let {
            NavOptions.Builder().setPopUpTo(it.destination.id, inclusive = true).build()
        }
        navController.navigate(destinationId(destinationFor(location)), bundleOf(LOCATION to location), navOptions)
    }

    /** Clears the back stack: the next route starts it anew. */
    fun reset() {
        host.navController.popBackStack(host.navController.graph.id, false)
    }

    companion object {
        /** The argument that carries a destination's location. */
        const val LOCATION = "location"

        internal fun destinationId(uri: String) = uri.hashCode()

        /** The uri the path configuration gives for [location], or the default destination's. */
        internal fun destinationFor(location: String): String {
            val uri = Fenlario.config.pathConfiguration.properties(location)["uri"]
            if (uri != null && uri in Registry.destinations) return uri
            val default: KClass<out Fragment> = checkNotNull(Registry.defaultDestination) { "No default fragment destination" }
            return Registry.uriOf(default)
        }
    }
}
