// Stand-in for BidMachine's GAM load listener (InternalLoadListener), under its obfuscated name.
package io.bidmachine.ads.networks.gam

import pa.a_2

interface O_2 {
    /** [ad] loaded. */
    fun c(ad: C_2)

    /** [ad] failed to load with [error]. */
    fun a(ad: C_2, error: a_2)
}
