/*
 * Full-screen BidMachine request parameters whose placement check returns PlacementValidator's
 * result unchanged, which may be null.
 */
package app.ads.bidmachine

import app.placement.PlacementCheckResult
import app.placement.PlacementValidator
import com.explorestack.protobuf.adcom.Placement
import io.bidmachine.AdPlacementConfig
import io.bidmachine.FullScreenAdRequestParameters

open class BidMachineFullScreenRequestParameters(adPlacementConfig: AdPlacementConfig) :
    FullScreenAdRequestParameters(adPlacementConfig) {
    public override fun checkPlacement(placement: Placement): PlacementCheckResult? {
        return PlacementValidator.validate(placement)
    }
}
