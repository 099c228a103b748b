// Stand-in for BidMachine's GAM loader (GAMLoader), under its obfuscated name: the bid being loaded.
package io.bidmachine.ads.networks.gam

/** The key-values that pick the bid's line item in Ad Manager. */
class j_2(val targeting: Map<String, String> = emptyMap())
