// Stand-in for the dev.fenlario library's entry point: its global config and the path
// configuration loader.
package dev.fenlario.core.config

import android.content.Context
import android.os.Handler
import android.os.Looper
import dev.fenlario.core.bridge.BridgeComponentJsonConverter
import dev.fenlario.core.turbo.config.PathConfiguration

object Fenlario {
    val config = FenlarioConfig()

    /** Reads the asset now, then takes the remote file once it has been fetched. */
    fun loadPathConfiguration(
        context: Context,
        location: PathConfiguration.Location,
        options: PathConfiguration.LoaderOptions = PathConfiguration.LoaderOptions(),
    ) = config.pathConfiguration.load(context, location, options)
}

class FenlarioConfig internal constructor() {
    var debugLoggingEnabled = false
    var webViewDebuggingEnabled = false
    var jsonConverter: BridgeComponentJsonConverter? = null
    val pathConfiguration = PathConfiguration()
}

/** Runs [block] now when on the main thread, else posts it there. */
internal fun runOnMain(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
}
