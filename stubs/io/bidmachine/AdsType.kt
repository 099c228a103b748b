// Stand-in for BidMachine's AdsType: the kind of ad an ad object is.
package io.bidmachine

enum class AdsType { Interstitial }
