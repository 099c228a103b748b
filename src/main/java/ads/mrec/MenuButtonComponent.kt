package ads.mrec

import resources.ViewIds
import androidx.appcompat.widget.AppCompatImageView
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.navigation.destinations.FenlarioDestination
import logcat.LogPriority
import logcat.logcat

class MenuButtonComponent constructor(
  name: String, private val delegate: BridgeDelegate<FenlarioDestination>
) : BridgeComponent<FenlarioDestination>(name, delegate) {

  init {
    logcat(LogPriority.DEBUG) { "Menu Button Component init." }
  }

  override fun onReceive(message: Message) {
    logcat(LogPriority.DEBUG) { "Message received: $message" }

    // The view is null when the fragment has no view yet or it has been destroyed, and then no
    // listener is set.
    val view = delegate.destination.fragment.view

    val menuIcon: AppCompatImageView? = view?.findViewById(ViewIds.menuButton)

    // The listener is attached only once; later messages keep the first one.
    if (menuIcon != null && !menuIcon.hasOnClickListeners()) {
      menuIcon.setOnClickListener {
        // Every click replies with the event of the message that attached this listener.
        replyTo(message.event)
      }
    } else if (menuIcon == null) {
      logcat(LogPriority.DEBUG) { "Could not set up menu button, view not found." }
    } else {
      logcat(LogPriority.DEBUG) { "Menu button already has listener set up, skipping click listener setup." }
    }
  }
}
