// Stand-in for BidMachine's AdPlacementConfig: what an ad request asks for.
package io.bidmachine

class AdPlacementConfig(val adFormat: AdFormat) {
    /** A builder for a copy of this config with [adFormat]. */
    fun newBuilder(adFormat: AdFormat) = Builder(adFormat)

    class Builder(private val adFormat: AdFormat) {
        fun build() = AdPlacementConfig(adFormat)
    }
}
