// Stand-in for Google Mobile Ads: told how an Ad Manager interstitial load ended.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.FullScreenAd;

public abstract class AdManagerInterstitialAdLoadCallback extends FullScreenAd.AdLoadCallback<AdManagerInterstitialAd> {
}
