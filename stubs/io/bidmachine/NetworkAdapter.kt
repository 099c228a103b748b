// Stand-in for BidMachine's NetworkAdapter: one network implementation set up for one ad unit.
package io.bidmachine

import io.bidmachine.ads.networks.gam.K_2
import io.bidmachine.ads.networks.gam.j_2
import io.bidmachine.ads.networks.gam.t_2
import networkads.NetworkInterstitialAd

open class NetworkAdapter(private val network: u7.a_2, private val loader: j_2, private val unitData: t_2) {
    /** The network's interstitial for the unit, none when the network has no full-screen ad for it. */
    open fun createInterstitial(): NetworkInterstitialAd? =
        (network.d(loader, AdsFormat.Interstitial, unitData) as? K_2)?.let(::NetworkInterstitialAd)
}
