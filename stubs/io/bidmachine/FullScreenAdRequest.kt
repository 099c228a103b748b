// Stand-in for BidMachine's FullScreenAdRequest and its builder.
package io.bidmachine

abstract class FullScreenAdRequest protected constructor(parameters: FullScreenAdRequestParameters) :
    AdRequest(parameters) {

    abstract class FullScreenRequestBuilder(@JvmField protected var adPlacementConfig: AdPlacementConfig) {
        abstract fun setAdContentType(contentType: AdContentType): FullScreenRequestBuilder

        protected abstract fun createAdRequestParameters(): FullScreenAdRequestParameters

        protected abstract fun build(adRequestParameters: AdRequestParameters): AdRequest

        fun build(): AdRequest = build(createAdRequestParameters())
    }
}
