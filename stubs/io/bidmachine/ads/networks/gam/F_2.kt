// Stand-in for BidMachine's GAM view ad base (InternalGAMViewAd), under its obfuscated name.
package io.bidmachine.ads.networks.gam

import android.view.View
import io.bidmachine.AdsFormat

abstract class F_2 protected constructor(loader: j_2, adsFormat: AdsFormat, unitData: t_2) :
    C_2(loader, adsFormat, unitData) {
    /** The ad's view, none before a load or after destroy. */
    protected abstract fun A(): View?

    val view: View? get() = A()
}
