package app.placement

import com.explorestack.protobuf.adcom.Placement

object PlacementValidator {
    /**
     * Returns null for an interstitial placement that takes display or video, otherwise why not.
     */
    fun validate(placement: Placement): PlacementCheckResult? = when {
        !placement.instl -> PlacementCheckResult.NOT_INTERSTITIAL
        !placement.display && !placement.video -> PlacementCheckResult.NO_MEDIA
        else -> null
    }
}
