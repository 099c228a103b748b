package navbar

import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.velvotor.androidai.http.models.NavigationTabData
import com.velvotor.androidai.http.models.vectorIcon
import dev.fenlario.navigation.activities.FenlarioActivityDelegate
import java.net.MalformedURLException
import java.net.URL

/**
 * One item per tab; the tab whose path is the current location's is selected, and a tap routes to
 * the tab's path on the current location's server.
 */
@Composable
fun BottomNavBar(location: String, tabs: List<NavigationTabData>, navigator: FenlarioActivityDelegate) {
    val currentPath = pathOf(location)
    NavigationBar {
        tabs.forEach { tab ->
            val url = resolve(location, tab.path)
            NavigationBarItem(
                selected = currentPath != null && currentPath == pathOf(url),
                onClick = { navigator.currentNavigator?.route(url) },
                icon = {
                    BadgedBox(badge = { if (tab.showNotificationBadge && tab.count > 0) Badge { Text("${tab.count}") } }) {
                        Icon(tab.vectorIcon(), contentDescription = tab.title)
                    }
                },
                label = { Text(tab.title) },
            )
        }
    }
}

// Before the first location is known the tab's path is routed as it is.
private fun resolve(location: String, path: String): String =
    try {
        URL(URL(location), path).toString()
    } catch (e: MalformedURLException) {
        path
    }

private fun pathOf(url: String): String? =
    try {
        URL(url).path.ifEmpty { "/" }
    } catch (e: MalformedURLException) {
        null
    }
