// Stand-in for BidMachine's AdRequestParameters: a request's parameters and the placement it asks for.
package io.bidmachine

import com.explorestack.protobuf.adcom.Placement

abstract class AdRequestParameters(val adPlacementConfig: AdPlacementConfig) {
    /** The placement the auction is asked for. */
    abstract fun createPlacement(): Placement

    /** A non-null answer rejects [placement] and tells why; by default none is rejected. */
    open fun checkPlacement(placement: Placement): Any? = null
}
