package ads.mrec

import logging.LogLevel
import logging.LogTag
import logging.Logger
import concurrency.AppDispatchers
import notifications.NotificationManager2
import androidx.lifecycle.lifecycleScope
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.navigation.destinations.FenlarioDestination
import kotlinx.coroutines.launch

class NotificationTokenComponent constructor(
  name: String,
  private val delegate: BridgeDelegate,
  private val notificationManager: NotificationManager2,
  private val dispatchers: AppDispatchers
) : BridgeComponent(name, delegate) {

  init {
    val level = LogLevel.DEBUG
    val logger = Logger.instance
    if (logger.isLoggable(level)) {
      logger.log(level, LogTag.of(this), "Notification Token Component init.")
    }
  }

  /**
   * The message content is only logged. Every message, duplicates included, starts a new token
   * refresh.
   */
  override fun onReceive(message: Message) {
    val level = LogLevel.DEBUG
    val logger = Logger.instance
    if (logger.isLoggable(level)) {
      logger.log(level, LogTag.of(this), "Received message: $message")
    }

    // Runs on the IO dispatcher, tied to the destination fragment's lifecycle.
    val fragment = (delegate.destination as FenlarioDestination).fragment
    // Destroying the fragment cancels the scope, so a refresh still running stops and is not
    // retried here.
    fragment.lifecycleScope.launch(dispatchers.io) {
      notificationManager.refreshToken()
    }
  }
}
