// Stand-in for Prebid Mobile (its Prebid server can't be had): the SDK settings, and an
// initialization answered on the main looper: it succeeds unless a test's own call has set
// initializationStatus to another status.
package org.prebid.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.prebid.mobile.api.data.InitializationStatus;

public final class PrebidMobile {

    public interface SdkInitializationListener {
        void onInitializationComplete(InitializationStatus status);
    }

    /** What initializeSdk answers: set only by a test's own call. */
    public static volatile InitializationStatus initializationStatus = InitializationStatus.SUCCEEDED;

    private static volatile String prebidServerAccountId = "";
    private static volatile int timeoutMillis = 2000;
    private static volatile boolean shareGeoLocation;
    private static volatile boolean includeWinnersFlag;
    private static volatile String customStatusEndpoint;

    private PrebidMobile() {
    }

    public static String getPrebidServerAccountId() {
        return prebidServerAccountId;
    }

    public static void setPrebidServerAccountId(String accountId) {
        prebidServerAccountId = accountId;
    }

    public static int getTimeoutMillis() {
        return timeoutMillis;
    }

    public static void setTimeoutMillis(int timeout) {
        timeoutMillis = timeout;
    }

    public static void setShareGeoLocation(boolean share) {
        shareGeoLocation = share;
    }

    public static void setIncludeWinnersFlag(boolean include) {
        includeWinnersFlag = include;
    }

    public static void setCustomStatusEndpoint(String url) {
        customStatusEndpoint = url;
    }

    public static void initializeSdk(Context context, String serverUrl, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(initializationStatus));
    }
}
