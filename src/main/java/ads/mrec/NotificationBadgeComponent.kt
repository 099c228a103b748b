package ads.mrec

import logging.LogLevel
import logging.LogTag
import logging.Logger
import notifications.NotificationManager2
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message

class NotificationBadgeComponent constructor(
  name: String, private val delegate: BridgeDelegate, private val notificationManager: NotificationManager2
) : BridgeComponent(name, delegate) {

  init {
    val level = LogLevel.DEBUG
    val logger = Logger.instance
    if (logger.isLoggable(level)) {
      logger.log(level, LogTag.of(this), "Notification Badge Component init.")
    }
  }

  override fun onReceive(message: Message) {
    val level = LogLevel.DEBUG
    val logger = Logger.instance
    if (logger.isLoggable(level)) {
      logger.log(level, LogTag.of(this), "Message received: $message")
    }

    // Decodes the message payload. A null result is passed to update unchanged.
    val badge: NotificationBadgeData? = message.data()

    notificationManager.update(badge)
  }
}
