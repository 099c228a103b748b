/*
 * A modal web destination that styles its navigation toolbar once the view exists. It replaces the
 * error view with a compact WebErrorScreen. An HttpError passes its status code through; any other
 * VisitError is logged and mapped to -1.
 */
package com.velvotor.androidai.features.web

import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ComposeView
import common.applyStyle
import dev.fenlario.core.turbo.errors.HttpError
import dev.fenlario.core.turbo.errors.VisitError
import dev.fenlario.navigation.destinations.FenlarioDestinationDeepLink
import logcat.LogPriority
import logcat.logcat

@FenlarioDestinationDeepLink(uri = "fenlario://fragment/web/modal")
class WebModalFragment : WebFragment() {
    companion object {
        /**
         * -1 is not positive, so the screen omits the code suffix. With pullToRefresh false, it
         * shows the generic description.
         */
        private const val UNKNOWN_ERROR_CODE = -1
    }

    private fun initToolbar() {
        // If toolbarForNavigation returns null, styling is skipped.
        toolbarForNavigation()?.run {
            applyStyle(this)
        }
    }

    override fun createErrorView(error: VisitError): View {
        val statusCode = if (error is HttpError) {
            error.statusCode
        } else {
            logcat(LogPriority.WARN) { "TurboVisitError occurred, non HTTP error: $error" }
            UNKNOWN_ERROR_CODE
        }

        return ComposeView(requireContext()).apply {
            setContent {
                // Passes fullHeight false for a 200dp panel and pullToRefresh false so no refresh
                // hint is shown.
                WebErrorScreen(statusCode, false, false)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after super so the base class has already set up the view.
        initToolbar()
    }
}
