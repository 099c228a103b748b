// Stand-in for BidMachine's AdContentType: which media a full-screen ad may carry.
package io.bidmachine

enum class AdContentType { All, Static, Video }
