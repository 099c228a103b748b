// Stand-in for the dev.fenlario path configuration: app settings plus rules that map URL path
// patterns (regular expressions) to properties such as the destination uri.
package dev.fenlario.core.turbo.config

import android.content.Context
import android.net.Uri
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class PathConfiguration {
    data class Location(val assetFilePath: String? = null, val remoteFileUrl: String? = null)

    data class LoaderOptions(val customHeaders: Map<String, String> = emptyMap())

    private class Rule(val patterns: List<Regex>, val properties: Map<String, String>)

    private class Loaded(val settings: JsonObject, val rules: List<Rule>)

    @Volatile private var loaded = Loaded(JsonObject(emptyMap()), emptyList())

    /** The configuration's free "settings" object. */
    val settings: JsonObject get() = loaded.settings

    /** The properties of every rule whose pattern matches the location's path; later rules win. */
    fun properties(location: String): Map<String, String> {
        val path = Uri.parse(location).path ?: location
        return loaded.rules.filter { rule -> rule.patterns.any { it.containsMatchIn(path) } }
            .fold(emptyMap()) { properties, rule -> properties + rule.properties }
    }

    internal fun load(context: Context, location: Location, options: LoaderOptions) {
        location.assetFilePath?.let { path -> take(context.assets.open(path).bufferedReader().use { it.readText() }) }
        val url = location.remoteFileUrl ?: return
        thread(name = "path-configuration") {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                options.customHeaders.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    take(connection.inputStream.bufferedReader().use { it.readText() })
                } else {
                    Log.w(TAG, "Remote path configuration $url answered ${connection.responseCode}")
                }
            } catch (e: Exception) {
                Log.w(TAG, "Remote path configuration $url could not be loaded", e)
            }
        }
    }

    private fun take(json: String) {
        val root = Json.parseToJsonElement(json).jsonObject
        val rules = root["rules"]?.jsonArray.orEmpty().map { element ->
            val rule = element.jsonObject
            Rule(
                rule["patterns"]?.jsonArray.orEmpty().map { Regex(it.jsonPrimitive.content) },
                rule["properties"]?.jsonObject.orEmpty().mapValues { (_, value) ->
                    if (value is JsonPrimitive) value.content else value.toString()
                },
            )
        }
        loaded = Loaded(root["settings"]?.jsonObject ?: JsonObject(emptyMap()), rules)
    }

    private companion object {
        const val TAG = "PathConfiguration"
    }
}
