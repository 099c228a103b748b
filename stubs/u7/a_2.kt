// Stand-in for BidMachine's versioned network implementation base, under the obfuscated name the GAM adapter uses.
package u7

import android.content.Context
import android.os.Build
import io.bidmachine.AdsFormat
import io.bidmachine.ads.networks.gam.C_2
import io.bidmachine.ads.networks.gam.j_2
import io.bidmachine.ads.networks.gam.t_2

/** A network implementation that needs Android [minApiLevel] and the network SDK at [minSdkVersion] or later. */
abstract class a_2(private val minApiLevel: Int, private val minSdkVersion: va.a_2) {
    abstract fun initialize(context: Context)

    /** Whether the network is set up in this app. */
    abstract fun c(context: Context): Boolean

    /** The network SDK's version. */
    abstract fun getVersion(): va.a_2

    /** The ad for [adsFormat], none when the network has none for it. */
    abstract fun d(loader: j_2, adsFormat: AdsFormat, unitData: t_2): C_2?

    /** The host's check before it uses the network. */
    fun isSupported(context: Context) =
        Build.VERSION.SDK_INT >= minApiLevel && getVersion() >= minSdkVersion && c(context)
}
