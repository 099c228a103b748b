/*
 * Refreshes the notification token whenever a bridge message arrives, without reading the message
 * content. The refresh runs in a coroutine in the destination fragment's lifecycle scope, so
 * onReceive returns at once.
 */
package ads.mrec

import coroutines.AppDispatchers
import notifications.JumpstartNotificationManager
import androidx.lifecycle.lifecycleScope
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.navigation.destinations.FenlarioDestination
import kotlinx.coroutines.launch
import logcat.LogPriority
import logcat.logcat

class NotificationTokenComponent constructor(
  name: String,
  private val delegate: BridgeDelegate<FenlarioDestination>,
  private val notificationManager: JumpstartNotificationManager,
  private val dispatchers: AppDispatchers
) : BridgeComponent<FenlarioDestination>(name, delegate) {

  init {
    logcat(LogPriority.DEBUG) { "Notification Token Component init." }
  }

  override fun onReceive(message: Message) {
    logcat(LogPriority.DEBUG) { "Received message: $message" }

    // Runs on the IO dispatcher, tied to the destination fragment's lifecycle.
    val fragment = delegate.destination.fragment
    // Each message launches its own coroutine, so several messages in a row can start overlapping
    // refreshToken calls.
    fragment.lifecycleScope.launch(dispatchers.io) {
      notificationManager.refreshToken()
    }
  }
}
