// Stand-in for Google Mobile Ads: what answered a load (the ad source of the filling adapter).
package com.google.android.gms.ads;

public final class ResponseInfo {

    public static final class AdapterResponseInfo {
        private final String adSourceName;

        AdapterResponseInfo(String adSourceName) {
            this.adSourceName = adSourceName;
        }

        public String getAdSourceName() {
            return adSourceName;
        }
    }

    private final AdapterResponseInfo loadedAdapterResponseInfo;
    /** What each impression of this fill earns. */
    final AdValue value;

    ResponseInfo(String adSourceName, AdValue value) {
        loadedAdapterResponseInfo = new AdapterResponseInfo(adSourceName);
        this.value = value;
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }
}
