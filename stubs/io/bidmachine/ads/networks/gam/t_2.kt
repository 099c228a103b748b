// Stand-in for BidMachine's GAM unit data (GAMUnitData), under its obfuscated name.
package io.bidmachine.ads.networks.gam

/** An Ad Manager ad unit and the key-values set up for it. */
class t_2(val adUnitId: String, val targeting: Map<String, String> = emptyMap())
