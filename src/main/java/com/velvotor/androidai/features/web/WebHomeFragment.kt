/*
 * A Hilt entry-point fragment registered as the deep-link destination for the web home route. It
 * logs view creation and returns false from the title-change hook.
 */
package com.velvotor.androidai.features.web

import android.os.Bundle
import android.view.View
import dagger.hilt.android.AndroidEntryPoint
import dev.fenlario.navigation.destinations.FenlarioDestinationDeepLink
import logcat.logcat

@AndroidEntryPoint
@FenlarioDestinationDeepLink(uri = "fenlario://fragment/web/home")
class WebHomeFragment : Hilt_WebHomeFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logcat { "WebHomeFragment onViewCreated called" }
    }

    override fun shouldObserveTitleChanges(): Boolean {
        return false
    }
}
