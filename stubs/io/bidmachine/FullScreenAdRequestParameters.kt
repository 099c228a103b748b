// Stand-in for BidMachine's FullScreenAdRequestParameters.
package io.bidmachine

import com.explorestack.protobuf.adcom.Placement

open class FullScreenAdRequestParameters(adPlacementConfig: AdPlacementConfig) :
    AdRequestParameters(adPlacementConfig) {
    override fun createPlacement() =
        adPlacementConfig.adFormat.let { Placement(true, it.display, it.video) }
}
