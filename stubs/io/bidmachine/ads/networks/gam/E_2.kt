// Stand-in for BidMachine's GAM ad present listener (InternalGAMAdPresentListener), under its obfuscated name.
package io.bidmachine.ads.networks.gam

interface E_2 {
    fun onAdClicked()

    /** The ad was shown (an impression). */
    fun e0()
}
