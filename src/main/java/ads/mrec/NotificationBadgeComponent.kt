/*
 * Receives bridge messages, decodes their data into a NotificationBadgeData and hands it to the
 * notification manager to update the badge.
 */
package ads.mrec

import notifications.JumpstartNotificationManager
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.navigation.destinations.FenlarioDestination
import logcat.LogPriority
import logcat.logcat

class NotificationBadgeComponent constructor(
  name: String, private val delegate: BridgeDelegate<FenlarioDestination>, private val notificationManager: JumpstartNotificationManager
) : BridgeComponent<FenlarioDestination>(name, delegate) {

  init {
    logcat(LogPriority.DEBUG) { "Notification Badge Component init." }
  }

  override fun onReceive(message: Message) {
    logcat(LogPriority.DEBUG) { "Message received: $message" }

    // The decoded type comes from the declared variable type; a null result is passed on to update
    // unchanged, with no check here.
    val badge: NotificationBadgeData? = message.data()

    notificationManager.update(badge)
  }
}
