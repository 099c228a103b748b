package ads.mrec

import resources.ViewIds
import logging.LogLevel
import logging.LogTag
import logging.Logger
import androidx.appcompat.widget.AppCompatImageView
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.navigation.destinations.FenlarioDestination

class MenuButtonComponent constructor(
  name: String, private val delegate: BridgeDelegate
) : BridgeComponent(name, delegate) {

  init {
    val level = LogLevel.DEBUG
    val logger = Logger.instance
    if (logger.isLoggable(level)) {
      logger.log(level, LogTag.of(this), "Menu Button Component init.")
    }
  }

  override fun onReceive(message: Message) {
    val level = LogLevel.DEBUG
    val logger = Logger.instance
    if (logger.isLoggable(level)) {
      logger.log(level, LogTag.of(this), "Message received: $message")
    }

    // Throws ClassCastException if the destination is not a FenlarioDestination. The view is null
    // when the fragment has no view yet or it has been destroyed, and then no listener is set.
    val view = (delegate.destination as FenlarioDestination).fragment.view

    val menuIcon: AppCompatImageView? = view?.findViewById(ViewIds.menuButton)

    // The listener is attached only once; later messages keep the first one.
    if (menuIcon != null && !menuIcon.hasOnClickListeners()) {
      menuIcon.setOnClickListener {
        // Every click replies with the event of the message that attached this listener.
        replyTo(message.event)
      }
    } else if (menuIcon == null) {
      val nullLogger = Logger.instance
      if (nullLogger.isLoggable(level)) {
        nullLogger.log(level, LogTag.of(this), "Could not set up menu button, view not found.")
      }
    } else {
      val skipLogger = Logger.instance
      if (skipLogger.isLoggable(level)) {
        skipLogger.log(level, LogTag.of(this), "Menu button already has listener set up, skipping click listener setup.")
      }
    }
  }
}
