// Stand-in for BidMachine's network interstitial, under the package the app's InterstitialAd names: a network's full-screen ad.
package networkads

import adobject.AdObjectListener
import android.app.Activity
import android.content.Context
import io.bidmachine.AdProcessCallback
import io.bidmachine.ads.networks.gam.C_2
import io.bidmachine.ads.networks.gam.J_2
import io.bidmachine.ads.networks.gam.K_2
import io.bidmachine.ads.networks.gam.O_2
import pa.a_2

class NetworkInterstitialAd(private val ad: K_2) {
    fun load(context: Context, callback: AdProcessCallback) = ad.load(context, object : O_2 {
        override fun c(ad: C_2) = callback.onLoaded()

        override fun a(ad: C_2, error: a_2) = callback.onLoadFailed(error)
    })

    fun show(activity: Activity, listener: AdObjectListener) = ad.show(activity, object : J_2 {
        override fun e0() = listener.onShown()

        override fun onAdClicked() = listener.onClicked()

        override fun d() = listener.onCompleted()

        override fun onAdClosed() = listener.onClosed()

        override fun a(error: a_2) = listener.onShowFailed(error)
    })
}
