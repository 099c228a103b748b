package com.velvotor.androidai.features.web

import res.Menus
import res.ViewIds

import logcat.LogPriority
import logcat.logcat

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.compose.ui.platform.ComposeView

import dev.fenlario.core.turbo.errors.HttpError
import dev.fenlario.core.turbo.errors.VisitError
import dev.fenlario.core.turbo.webview.FenlarioWebChromeClient
import dev.fenlario.navigation.destinations.FenlarioDestinationDeepLink
import dev.fenlario.navigation.fragments.FenlarioWebBottomSheetFragment

/**
 * Routes matching this URI open in this bottom sheet fragment.
 */
@FenlarioDestinationDeepLink(uri = "fenlario://fragment/web/modal/sheet")
class WebBottomSheetFragment : FenlarioWebBottomSheetFragment() {
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // When no navigation toolbar is available, no menu is inflated and the progress lookups
        // below return null.
        setupMenu()
    }

    /**
     * Creates the error screen that is displayed when a visit error occurs.
     */
    override fun createErrorView(error: VisitError): View {
        // Extract HTTP status code from the error if available, otherwise use a default code.
        val statusCode =
            when (error) {
                is HttpError -> error.statusCode
                else -> {
                    logcat(LogPriority.WARN) { "TurboVisitError occurred, non HTTP error: $error" }
                    // Non-HTTP failures carry no status code, so they all map to
                    // UNKNOWN_ERROR_CODE (-1).
                    UNKNOWN_ERROR_CODE
                }
            }
        return ComposeView(requireContext()).apply {
            setContent {
                WebErrorScreen(statusCode, false, false)
            }
        }
    }

    /**
     * Creates the web chrome client used by the fragment WebView.
     */
    override fun createWebChromeClient(): FenlarioWebChromeClient = JumpstartChromeClient(navigator.session)

    /**
     * Called when a form submission has started.
     *
     * This implementation shows the progress indicator.
     */
    override fun onFormSubmissionStarted(location: String) {
        // Does nothing when the toolbar or the progress item is absent.
        getMenuProgress()?.isVisible = true
    }

    /**
     * Called when a form submission has finished.
     *
     * This implementation hides the progress indicator.
     */
    override fun onFormSubmissionFinished(location: String) {
        getMenuProgress()?.isVisible = false
    }

    /**
     * The menu progress indicator.
     */
    private fun getMenuProgress(): MenuItem? = toolbarForNavigation()?.menu?.findItem(ViewIds.MENU_PROGRESS)

    /**
     * Inflates the toolbar menu.
     */
    private fun setupMenu() {
        toolbarForNavigation()?.inflateMenu(Menus.webToolbar)
    }

    companion object {
        /**
         * Chosen because -1 can never be a real HTTP status.
         */
        private const val UNKNOWN_ERROR_CODE = -1
    }
}
