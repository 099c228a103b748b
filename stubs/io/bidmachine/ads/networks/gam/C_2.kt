// Stand-in for BidMachine's GAM ad base (InternalGAMAd), under its obfuscated name.
package io.bidmachine.ads.networks.gam

import android.content.Context
import io.bidmachine.AdsFormat

abstract class C_2 protected constructor(
    private val loader: j_2,
    val adsFormat: AdsFormat,
    private val unitData: t_2,
) {
    private var presentListener: E_2? = null

    var isLoaded = false
        private set

    /** The listener the host set for presentation events, if any. */
    fun k(): E_2? = presentListener

    /** Marks the ad loaded. */
    fun v() {
        isLoaded = true
    }

    protected fun l(): String = unitData.adUnitId

    protected fun n(): j_2 = loader

    protected fun o(): t_2 = unitData

    /** Loads the ad and answers [listener]. */
    protected abstract fun u(context: Context, listener: O_2)

    /** Drops the network's ad. */
    protected abstract fun j()

    // The host's side.
    fun load(context: Context, listener: O_2) = u(context, listener)

    fun setPresentListener(listener: E_2?) {
        presentListener = listener
    }

    fun destroy() {
        isLoaded = false
        j()
    }
}
