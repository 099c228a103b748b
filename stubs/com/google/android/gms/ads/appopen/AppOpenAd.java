// Stand-in for Google Mobile Ads: an app-open ad (behaviour in FullScreenAd).
package com.google.android.gms.ads.appopen;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class AppOpenAd extends FullScreenAd {

    public abstract static class AppOpenAdLoadCallback extends FullScreenAd.AdLoadCallback<AppOpenAd> {
    }

    AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        // Unlike Google Mobile Ads, this stub never uses the context.
        answerLoad(adUnitId, request, new AppOpenAd(), callback);
    }
}
