// Example of BidMachine's part (the host) for the app's Ad Manager adapter and interstitial: it starts
// GamAdapter, loads an InterstitialAd through it and shows it. Mobile Ads answers on the main looper,
// so the printout reaches [GamExample.run]'s `done` once the ad has closed (or failed).
package io.bidmachine.example

import adobject.AdObjectListener
import android.app.Activity
import app.ads.bidmachine.InterstitialAd
import app.ads.bidmachine.InterstitialRequest
import app.gam.GamAdapter
import io.bidmachine.AdContentType
import io.bidmachine.AdFormat
import io.bidmachine.AdPlacementConfig
import io.bidmachine.AdProcessCallback
import io.bidmachine.NetworkAdapter
import io.bidmachine.ads.networks.gam.j_2
import io.bidmachine.ads.networks.gam.t_2
import pa.a_2

object GamExample {
    fun run(activity: Activity, done: (String) -> Unit) {
        val out = StringBuilder()
        fun say(line: String) {
            out.append(line).append('\n')
        }
        fun finish(line: String) {
            say(line)
            done(out.toString())
        }

        val gam = GamAdapter()
        gam.initialize(activity)
        say("Mobile Ads ${gam.getVersion()}, usable: ${gam.isSupported(activity)}")
        val network = NetworkAdapter(gam, j_2(mapOf("bm_pf" to "1.50")), t_2("/1234/interstitial"))
        val request = InterstitialRequest.Builder(AdPlacementConfig(AdFormat.Interstitial))
            .setAdContentType(AdContentType.Video)
            .build()
        val ad = InterstitialAd(activity)
        ad.load(request, network, object : AdProcessCallback {
            override fun onLoaded() {
                say("loaded")
                ad.show(activity)
            }

            override fun onLoadFailed(error: a_2) = finish("load failed: $error")
        }, object : AdObjectListener {
            override fun onShown() = say("shown")
            override fun onClicked() = say("clicked")
            override fun onCompleted() = say("completed")
            override fun onClosed() = finish("closed")
            override fun onShowFailed(error: a_2) = finish("show failed: $error")
        })
    }
}
