/*
 * Handles form messages from the page's bridge by passing the start and end of a submission, with
 * the destination's location, to the current web fragment. Messages for other kinds of fragment
 * are dropped, and unknown events only log a warning.
 */
package ads.mrec

import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.navigation.destinations.FenlarioDestination
import dev.fenlario.navigation.fragments.FenlarioWebFragment
import logcat.LogPriority
import logcat.logcat

/**
 * The page's form: tells the web fragment when a submission starts and ends.
 */
class FormComponent(
    name: String,
    private val delegate: BridgeDelegate<FenlarioDestination>,
) : BridgeComponent<FenlarioDestination>(name, delegate) {

    override fun onReceive(message: Message) {
        logcat { "Received message: $message" }

        val destination = delegate.destination
        // Destinations whose fragment is not a FenlarioWebFragment ignore the message once it has
        // been logged.
        val fragment = destination.fragment as? FenlarioWebFragment ?: return
        val location = destination.location

        when (message.event) {
            "submitStart" -> fragment.onFormSubmissionStarted(location)
            "submitEnd" -> fragment.onFormSubmissionFinished(location)
            else -> logcat(LogPriority.WARN) { "Form event received with no handler: ${message.event}" }
        }
    }
}
