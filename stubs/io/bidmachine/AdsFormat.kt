// Stand-in for BidMachine's AdsFormat: the ad formats a network implementation is asked for.
package io.bidmachine

enum class AdsFormat {
    Banner, Banner_320x50, Banner_300x250, Banner_728x90,
    Interstitial, InterstitialStatic, InterstitialVideo,
    Rewarded, RewardedStatic, RewardedVideo,
    Native
}
