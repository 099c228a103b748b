/*
 * Deep-link destination that resets the app. On creation it re-announces a signed-in user,
 * reinitializes the app, resets the navigator and routes to the URL from AppUrls.
 */
package com.velvotor.androidai.routing

import app.fenlario.AppInitializer
import config.AppUrls
import data.UserRepository
import data.UserState
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import dev.fenlario.navigation.destinations.FenlarioDestinationDeepLink
import kotlinx.coroutines.launch
import logcat.logcat
import javax.inject.Inject

@FenlarioDestinationDeepLink(uri = "fenlario://fragment/reset_app")
class ResetAppFragment : Hilt_ResetAppFragment() {

    init {
        logcat { "Reset App init" }
    }

    @Inject
    lateinit var appUrls: AppUrls

    @Inject
    lateinit var fenlarioInitializer: AppInitializer

    @Inject
    lateinit var userRepository: UserRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (userRepository.isLoggedIn()) {
            // The update runs in a coroutine tied to the fragment's lifecycle, so it may finish
            // after the reset and routing below.
            lifecycleScope.launch {
                userRepository.update(UserState.SignedIn)
            }
        }

        val resetUrl = appUrls.url()
        logcat { "Reset App detected, resetting app navigator and redirecting to: $resetUrl" }

        fenlarioInitializer.initialize()
        // Reset comes before route, so the redirect is the first navigation after the reset.
        navigator.reset()
        navigator.route(resetUrl)
    }
}
