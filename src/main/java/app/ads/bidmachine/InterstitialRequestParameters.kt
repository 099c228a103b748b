package app.ads.bidmachine

import io.bidmachine.AdPlacementConfig

/**
 * The interstitial request's parameters: the full-screen ones, placement check included.
 */
class InterstitialRequestParameters(adPlacementConfig: AdPlacementConfig) :
    BidMachineFullScreenRequestParameters(adPlacementConfig)
