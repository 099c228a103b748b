// Stand-in for BidMachine's GAM full-screen present listener (InternalGAMFullscreenAdPresentListener), under its obfuscated name.
package io.bidmachine.ads.networks.gam

import pa.a_2

interface J_2 : E_2 {
    /** The ad ran to its end. */
    fun d()

    fun onAdClosed()

    /** The ad could not be shown. */
    fun a(error: a_2)
}
