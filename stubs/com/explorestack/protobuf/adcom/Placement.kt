// Stand-in for the AdCOM Placement message shipped with BidMachine: whether a placement is interstitial and which media it takes.
package com.explorestack.protobuf.adcom

class Placement(val instl: Boolean, val display: Boolean, val video: Boolean)
