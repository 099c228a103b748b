package data

import com.velvotor.androidai.http.models.NavigationTabData
import dev.fenlario.core.turbo.config.PathConfiguration
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonPrimitive

/**
 * The app's own settings from the path configuration: "enabled" and the native "tabs". Off and
 * without tabs until a configuration is loaded.
 */
class JumpstartConfiguration {
    var isEnabled: Boolean = false
        private set

    private var tabs: List<NavigationTabData> = emptyList()

    fun load(pathConfiguration: PathConfiguration) {
        val settings = pathConfiguration.settings
        isEnabled = settings["enabled"]?.jsonPrimitive?.booleanOrNull ?: false
        tabs = settings["tabs"]?.let { apiJson.decodeFromJsonElement<List<NavigationTabData>>(it) } ?: emptyList()
    }

    fun defaultTabs(): List<NavigationTabData> = tabs
}
