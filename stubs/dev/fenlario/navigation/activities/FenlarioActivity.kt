// Stand-in for the dev.fenlario activity: an activity whose navigator hosts are described by its
// navigator configurations.
package dev.fenlario.navigation.activities

import androidx.appcompat.app.AppCompatActivity
import dev.fenlario.navigation.navigator.Navigator
import dev.fenlario.navigation.navigator.NavigatorConfiguration
import dev.fenlario.navigation.navigator.NavigatorHost

abstract class FenlarioActivity : AppCompatActivity() {
    // Named apart from AppCompatActivity.getDelegate() on the JVM
    @get:JvmName("getFenlarioDelegate")
    val delegate = FenlarioActivityDelegate(this)

    abstract fun navigatorConfigurations(): List<NavigatorConfiguration>
}

class FenlarioActivityDelegate(val activity: FenlarioActivity) {
    /** The navigator of the activity's (first) navigator host, once it exists. */
    val currentNavigator: Navigator?
        get() = activity.navigatorConfigurations().firstNotNullOfOrNull {
            (activity.supportFragmentManager.findFragmentById(it.navigatorHostId) as? NavigatorHost)?.navigator
        }
}
