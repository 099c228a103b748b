// Stand-in for Google Mobile Ads: a rewarded ad (behaviour in FullScreenAd). Showing it grants one
// reward, RewardItem(1, "reward"), before the ad is dismissed (none when a test's own call has set
// AdsStandIn.closeBeforeReward).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdsStandIn;
import com.google.android.gms.ads.FullScreenAd;

public class RewardedAd extends FullScreenAd {

    public interface OnUserEarnedRewardListener {
        void onUserEarnedReward(RewardItem reward);
    }

    public static final class RewardItem {
        private final int amount;
        private final String type;

        RewardItem(int amount, String type) {
            this.amount = amount;
            this.type = type;
        }

        public int getAmount() {
            return amount;
        }

        public String getType() {
            return type;
        }
    }

    RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        answerLoad(adUnitId, request, new RewardedAd(), callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(AdsStandIn.closeBeforeReward ? null : () -> listener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}
