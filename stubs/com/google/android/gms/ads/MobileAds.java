// Stand-in for Google Mobile Ads: the SDK entry point. Initialization reports its one adapter
// (AdMobAdapter) ready, on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.SystemClock;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.Map;

public final class MobileAds {

    public interface OnInitializationCompleteListener {
        void onInitializationComplete(InitializationStatus status);
    }

    public static final class InitializationStatus {
        private final Map<String, AdapterStatus> adapterStatusMap;

        InitializationStatus(Map<String, AdapterStatus> adapterStatusMap) {
            this.adapterStatusMap = adapterStatusMap;
        }

        public Map<String, AdapterStatus> getAdapterStatusMap() {
            return adapterStatusMap;
        }
    }

    public static final class AdapterStatus {
        public enum State { NOT_READY, READY }

        private final State initializationState;
        private final String description;
        private final int latency;

        AdapterStatus(State initializationState, String description, int latency) {
            this.initializationState = initializationState;
            this.description = description;
            this.latency = latency;
        }

        public State getInitializationState() {
            return initializationState;
        }

        public String getDescription() {
            return description;
        }

        /** Milliseconds the adapter took to start. */
        public int getLatency() {
            return latency;
        }
    }

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        long start = SystemClock.elapsedRealtime();
        AdsStandIn.post(() -> {
            if (listener != null) {
                int latency = (int) (SystemClock.elapsedRealtime() - start);
                // The map here names only the AdMob adapter, while the library's map lists each
                // adapter it starts.
                listener.onInitializationComplete(new InitializationStatus(Map.of(AdMobAdapter.class.getName(),
                        new AdapterStatus(AdapterStatus.State.READY, "Ready", latency))));
            }
        });
    }

    /**
     * Always 23.0.0 here, where the library reports the version of the SDK actually linked.
     */
    public static VersionInfo getVersion() {
        return new VersionInfo(23, 0, 0);
    }

    public static void setAppMuted(boolean muted) {
        // No ad plays sound here, so there is nothing to mute.
    }
}
