/*
 * Hosts the main session's navigation as a Hilt-generated fragment subclass that receives an
 * injected configuration. On each creation it loads the configuration from the path configuration
 * of the Fenlario config. It depends on the injected field being set before onCreate runs.
 */
package com.velvotor.androidai.main

import android.os.Bundle

import data.JumpstartConfiguration

import dev.fenlario.core.config.Fenlario

import javax.inject.Inject

class MainSessionNavHostFragment : Hilt_MainSessionNavHostFragment() {

    @Inject lateinit var jumpstartConfiguration: JumpstartConfiguration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loads the path configuration into the injected configuration on every creation,
        // including when the fragment is rebuilt from saved state.
        jumpstartConfiguration.load(Fenlario.config.pathConfiguration)
    }
}
