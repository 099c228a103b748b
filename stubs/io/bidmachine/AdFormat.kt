// Stand-in for BidMachine's AdFormat: an ad's format, here the interstitial ones and the media each takes.
package io.bidmachine

enum class AdFormat(val display: Boolean, val video: Boolean) {
    Interstitial(true, true),
    InterstitialStatic(true, false),
    InterstitialVideo(false, true);

    companion object {
        @JvmStatic
        fun createInterstitial(contentType: AdContentType) = when (contentType) {
            AdContentType.All -> Interstitial
            AdContentType.Static -> InterstitialStatic
            AdContentType.Video -> InterstitialVideo
        }
    }
}
