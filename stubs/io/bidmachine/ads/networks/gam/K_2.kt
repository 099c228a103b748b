// Stand-in for BidMachine's GAM full-screen ad base (InternalGAMInterstitialAd), under its obfuscated name.
package io.bidmachine.ads.networks.gam

import android.app.Activity
import io.bidmachine.AdsFormat

abstract class K_2 protected constructor(loader: j_2, adsFormat: AdsFormat, unitData: t_2) :
    C_2(loader, adsFormat, unitData) {
    /** Shows the loaded ad over [activity], telling [listener]. */
    protected abstract fun C(activity: Activity, listener: J_2)

    fun show(activity: Activity, listener: J_2) {
        setPresentListener(listener)
        C(activity, listener)
    }
}
