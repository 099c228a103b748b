// Stand-in for Prebid Mobile: how a demand fetch ended.
package org.prebid.mobile.api.data;

public enum FetchDemandResult { SUCCESS, NO_BIDS, INVALID_ACCOUNT_ID, INVALID_CONFIG_ID }
