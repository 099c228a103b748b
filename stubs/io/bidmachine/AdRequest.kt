// Stand-in for BidMachine's AdRequest.
package io.bidmachine

abstract class AdRequest(val parameters: AdRequestParameters)
