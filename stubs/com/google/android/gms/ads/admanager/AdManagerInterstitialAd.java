// Stand-in for Google Mobile Ads: an Ad Manager interstitial ad (behaviour in FullScreenAd).
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.FullScreenAd;

public class AdManagerInterstitialAd extends FullScreenAd {

    AdManagerInterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
            AdManagerInterstitialAdLoadCallback callback) {
        answerLoad(adUnitId, request, new AdManagerInterstitialAd(), callback);
    }
}
