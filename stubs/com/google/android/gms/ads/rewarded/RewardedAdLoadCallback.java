// Stand-in for Google Mobile Ads: told how a rewarded-ad load ended.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.FullScreenAd;

public abstract class RewardedAdLoadCallback extends FullScreenAd.AdLoadCallback<RewardedAd> {
}
