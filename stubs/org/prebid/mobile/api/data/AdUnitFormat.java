// Stand-in for Prebid Mobile: the formats an ad unit bids for.
package org.prebid.mobile.api.data;

public enum AdUnitFormat { BANNER, VIDEO }
