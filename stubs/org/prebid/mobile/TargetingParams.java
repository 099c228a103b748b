// Stand-in for Prebid Mobile: global targeting (the OpenRTB config that bid requests would carry).
package org.prebid.mobile;

public final class TargetingParams {

    private static volatile String globalOrtbConfig;

    private TargetingParams() {
    }

    public static String getGlobalOrtbConfig() {
        return globalOrtbConfig;
    }

    public static void setGlobalOrtbConfig(String config) {
        globalOrtbConfig = config;
    }
}
