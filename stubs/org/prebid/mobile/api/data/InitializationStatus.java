// Stand-in for Prebid Mobile: how the SDK initialization ended.
package org.prebid.mobile.api.data;

public enum InitializationStatus { SUCCEEDED, FAILED, SERVER_STATUS_WARNING }
