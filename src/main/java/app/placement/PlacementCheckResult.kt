package app.placement

/**
 * Why a placement cannot be requested as a full-screen ad.
 */
enum class PlacementCheckResult {
    NOT_INTERSTITIAL,
    NO_MEDIA,
}
