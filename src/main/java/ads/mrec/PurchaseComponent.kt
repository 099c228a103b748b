/*
 * Connects bridge messages to a paywall manager. onReceive sends the "showPaywall" and
 * "restorePurchases" events to private handlers. Each handler launches a coroutine in the
 * lifecycle scope of the current destination's fragment, calls PaywallManager, and answers the
 * same event with a serialized ResponseData. An exception thrown by a manager call is logged and
 * answered with success false.
 */
package ads.mrec

import androidx.lifecycle.lifecycleScope
import com.velvotor.androidai.purchases.PaywallManager
import coroutines.AppDispatchers
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeComponentJsonConverter
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.navigation.destinations.FenlarioDestination
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import logcat.LogPriority
import logcat.asLog
import logcat.logcat

class PurchaseComponent(
    name: String,
    private val delegate: BridgeDelegate<FenlarioDestination>,
    private val paywallManager: PaywallManager,
    private val dispatchers: AppDispatchers,
) : BridgeComponent<FenlarioDestination>(name, delegate) {

    init {
        logcat { "Purchase Component init." }
    }

    private fun restorePurchases(message: Message) {
        val destination = delegate.destination
        val fragment = destination.fragment

        // The restore call runs on the io dispatcher, and its callback sends the reply on main.
        // The catch only handles exceptions thrown by the call itself; results delivered through
        // the callback are replied from inside the callback.
        fragment.lifecycleScope.launch(dispatchers.io) {
            try {
                paywallManager.restorePurchases { success, msg ->
                    // The reply goes out on the main thread of the current destination's fragment
                    delegate.destination.fragment.lifecycleScope.launch(dispatchers.main) {
                        replyTo(message.event, ResponseData(success = success, message = msg))
                    }
                }
            } catch (e: Exception) {
                logcat(LogPriority.ERROR) { "Error restoring purchases: ${e.asLog()}" }
                // Switches to main so this reply goes out on the same dispatcher as the callback's
                // reply; a null exception message becomes "Unknown error".
                withContext(dispatchers.main) {
                    replyTo(message.event, ResponseData(success = false, message = e.message ?: "Unknown error"))
                }
            }
        }
    }

    private fun showPaywall(message: Message) {
        val destination = delegate.destination
        val fragment = destination.fragment

        // The paywall flow runs on main because it needs the activity. requireActivity throws when
        // the fragment has no activity, and that path lands in the catch and is answered with
        // success false.
        fragment.lifecycleScope.launch(dispatchers.main) {
            try {
                // Get the activity context from the fragment
                val activity = delegate.destination.fragment.requireActivity()
                logcat { "Showing paywall with activity: ${activity::class.simpleName}" }

                paywallManager.showPaywall(activity) { success, msg ->
                    logcat { "Paywall result - Success: $success, Message: $msg" }
                    replyTo(message.event, ResponseData(success = success, message = msg))
                }
            } catch (e: Exception) {
                logcat(LogPriority.ERROR) { "Error showing paywall: ${e.asLog()}" }
                replyTo(message.event, ResponseData(success = false, message = e.message ?: "Unknown error"))
            }
        }
    }

    /**
     * Serializes the data to JSON, then hands the string to the base class's replyTo overload.
     */
    private fun replyTo(event: String, data: ResponseData) {
        logcat { "Replying to $event with: $data" }
        val json = BridgeComponentJsonConverter.toJson(data)
        replyTo(event, json)
    }

    override fun onReceive(message: Message) {
        logcat { "Received message: $message" }

        // Unknown events only log a warning and are never replied to.
        when (message.event) {
            "showPaywall" -> showPaywall(message)
            "restorePurchases" -> restorePurchases(message)
            else -> logcat(LogPriority.WARN) { "Purchase event received with no handler: ${message.event}" }
        }
    }

    /**
     * Marked serializable so BridgeComponentJsonConverter can encode it as the reply body for both
     * events.
     */
    @Serializable
    data class ResponseData(
        val success: Boolean,
        val message: String,
    )
}
