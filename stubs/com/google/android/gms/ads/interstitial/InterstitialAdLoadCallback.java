// Stand-in for Google Mobile Ads: told how an interstitial load ended.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.FullScreenAd;

public abstract class InterstitialAdLoadCallback extends FullScreenAd.AdLoadCallback<InterstitialAd> {
}
