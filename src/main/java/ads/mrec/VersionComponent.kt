/*
 * Answers a "getVersion" bridge message by replying to that same event with a JSON object that
 * holds a fixed version string. The encoding depends on the globally configured Fenlario JSON
 * converter. A KotlinXJsonConverter uses its kotlinx Json instance, and a
 * BridgeComponentJsonTypeConverter uses its toJson. A missing converter or any other kind throws.
 */
package ads.mrec

import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeComponentJsonTypeConverter
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.KotlinXJsonConverter
import dev.fenlario.core.bridge.Message
import dev.fenlario.core.config.Fenlario
import dev.fenlario.navigation.destinations.FenlarioDestination
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import logcat.LogPriority
import logcat.logcat

class VersionComponent(
  name: String,
  private val delegate: BridgeDelegate<FenlarioDestination>,
) : BridgeComponent<FenlarioDestination>(name, delegate) {
  init {
    logcat { "Version Component init." }
  }

  @Serializable
  data class VersionData(val version: String)

  private fun sendVersion(event: String) {
    val version = "11.0.3 (208)"

    logcat { "Sending version: $version" }

    val messageData = VersionData(version)
    /**
     * requireNotNull throws IllegalArgumentException with this message when no converter is set,
     * so no reply is sent.
     */
    val jsonConverter = requireNotNull(Fenlario.config.jsonConverter) {
      "A Fenlario.config.jsonConverter must be set to encode or decode json"
    }
    val messageJson = when (jsonConverter) {
      is KotlinXJsonConverter -> jsonConverter.json.encodeToString(messageData)
      is BridgeComponentJsonTypeConverter -> jsonConverter.toJson(messageData, VersionData::class.java)
      else -> throw IllegalStateException(
        "The configured json converter must implement a BridgeComponentJsonTypeConverter or use the provided KotlinXJsonConverter."
      )
    }

    /**
     * The reply goes back under the incoming event name.
     */
    replyTo(event, messageJson)
  }

  override fun onReceive(message: Message) {
    logcat { "Received message: $message" }

    when (message.event) {
      "getVersion" -> sendVersion(message.event)
      else -> {
        logcat(LogPriority.WARN) { "Version event received with no handler: ${message.event}" }
      }
    }
  }
}
