/*
 * Handles bridge messages for sign-out. A "signOut" event runs the user repository's sign-out on
 * the IO dispatcher, then hands the result to the result handler on the main dispatcher. On error
 * it logs and shows a toast, and on success it sends the navigator to the home URL. Any other
 * event is only logged as a warning.
 */
package ads.mrec

import androidx.lifecycle.lifecycleScope
import com.velvotor.androidai.http.models.ApiResult
import config.AppUrls
import coroutines.AppDispatchers
import data.UserRepository
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.navigation.destinations.FenlarioDestination
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logcat.LogPriority
import logcat.asLog
import logcat.logcat
import ui.Toasts

class SignOutComponent(
  name: String,
  private val delegate: BridgeDelegate<FenlarioDestination>,
  private val userRepository: UserRepository,
  private val appUrls: AppUrls,
  private val dispatchers: AppDispatchers,
) : BridgeComponent<FenlarioDestination>(name, delegate) {
  init {
    logcat { "Sign Out Component init." }
  }

  private fun handleSignOutResult(result: ApiResult<*>) {
    when (result) {
      is ApiResult.Error -> {
        // When the error carries no throwable, the fixed text "Error not found" is both logged and
        // shown to the user.
        val error = result.throwable?.asLog() ?: "Error not found"

        logcat(LogPriority.ERROR) { "Sign out failure: $error" }

        // The fragment's context can be null while it is detached, and the toast is then skipped.
        delegate.destination.fragment.context?.let {
          Toasts.show(it, error)
        }
      }

      is ApiResult.Success -> {
        val homeUrl = appUrls.home()

        logcat { "Sign out successful, redirecting to home: $homeUrl" }

        delegate.destination.navigator.route(homeUrl)
      }
    }
  }

  private fun signOut() {
    logcat { "Sign out called, clearing cookies (clearing session)." }

    // The work is tied to the fragment view's lifecycle scope, so it is cancelled if that view is
    // destroyed before sign-out finishes.
    delegate.destination.fragment.viewLifecycleOwner.lifecycleScope.launch(dispatchers.io) {
      val result = userRepository.signOut()

      // The result handling switches back to main because it shows toasts and navigates.
      withContext(dispatchers.main) {
        handleSignOutResult(result)
      }
    }
  }

  override fun onReceive(message: Message) {
    logcat { "Received message: $message" }

    when (message.event) {
      "signOut" -> signOut()
      else -> {
        logcat(LogPriority.WARN) { "Sign out event received with no handler: ${message.event}" }
      }
    }
  }
}
