// Stand-in for Google Mobile Ads (its ad servers can't be had): how every load is answered, and the
// switches a test sets. Answers are posted on the main looper. A load for an empty ad unit id, or any
// load while noFill is set, fails with LoadAdError 3 "No fill" (and Prebid then bids nothing). Any
// other load fills: from "Prebid" at the CPM of the hb_pb keyword when the request's AdMobAdapter
// extras carry one, else from "AdMob" at cpm. Each impression earns CPM / 1000 (AdValue micros, USD).
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;

public final class AdsStandIn {

    /** Set by a test: every ad load, and every Prebid fetch, finds no fill. */
    public static volatile boolean noFill;

    /** Set by a test: the user closes a rewarded ad before its reward. */
    public static volatile boolean closeBeforeReward;

    /** The CPM (USD) that Prebid bids and that a fill without a Prebid bid earns. */
    public static volatile double cpm = 1.0;

    private AdsStandIn() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The fill for a load, or null for no fill. */
    static ResponseInfo answer(String adUnitId, AdRequest request) {
        if (noFill || adUnitId == null || adUnitId.isEmpty()) {
            return null;
        }
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        String bid = extras == null ? null : extras.getString("hb_pb");
        if (bid != null) {
            return new ResponseInfo("Prebid", new AdValue(AdValue.PrecisionType.PRECISE, "USD",
                    Math.round(Double.parseDouble(bid) * 1000)));
        }
        return new ResponseInfo("AdMob", new AdValue(AdValue.PrecisionType.ESTIMATED, "USD",
                Math.round(cpm * 1000)));
    }

    static LoadAdError noFillError() {
        return new LoadAdError(3, "No fill");
    }
}
