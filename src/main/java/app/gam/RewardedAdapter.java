/*
 * Loads and shows an Ad Manager rewarded ad as a K_2 subclass. u starts an asynchronous load with
 * a request built by AdRequestFactory, and RewardedLoadCallback stores the loaded ad in the
 * rewardedAd field before reporting to the load callback. C shows the stored ad, passing dismissal
 * and the earned reward to its callback, or reports an error when nothing is stored. j detaches
 * the content callback and drops the ad.
 */
package app.gam;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import io.bidmachine.AdsFormat;
import io.bidmachine.ads.networks.gam.J_2;
import io.bidmachine.ads.networks.gam.K_2;
import io.bidmachine.ads.networks.gam.O_2;
import io.bidmachine.ads.networks.gam.j_2;
import io.bidmachine.ads.networks.gam.t_2;

class RewardedAdapter extends K_2 {

    /**
     * Null until a load succeeds, and null again after j; C checks it before showing.
     */
    private RewardedAd rewardedAd;

    RewardedAdapter(j_2 params,
                    AdsFormat adsFormat,
                    t_2 callback) {
        super(params, adsFormat, callback);
    }

    @Override
    protected void u(Context context,
                     O_2 loadCallback) {
        // RewardedAd.load returns at once; the result reaches RewardedLoadCallback later, and its
        // onAdLoaded stores the ad in this adapter.
        RewardedAd.load(context,
                l(),
                AdRequestFactory.build(n(), o()),
                new RewardedLoadCallback(this, loadCallback));
    }

    @Override
    protected void C(Activity activity,
                     J_2 callback) {
        if (rewardedAd != null) {
            // A rewarded ad completes when the reward is earned, so dismissal only closes it.
            rewardedAd.setFullScreenContentCallback(new FullScreenCallbackAdapter(callback) {
                @Override
                public void onAdDismissedFullScreenContent() {
                    callback.onAdClosed();
                }
            });
            rewardedAd.show(activity, reward -> callback.d());
        } else {
            // Reached when no load has succeeded yet, or when j has already cleared the ad.
            callback.a(pa.a_2.i("InternalGAM rewarded object is null or not loaded"));
        }
    }

    @Override
    protected void j() {
        if (rewardedAd != null) {
            // Detaching first means the dropped ad no longer reports dismissal to the last show
            // callback.
            rewardedAd.setFullScreenContentCallback(null);
            rewardedAd = null;
        }
    }

    private static final class RewardedLoadCallback extends RewardedAdLoadCallback {

        private final RewardedAdapter adapter;
        private final O_2 loadCallback;

        private RewardedLoadCallback(RewardedAdapter adapter, O_2 loadCallback) {
            this.adapter = adapter;
            this.loadCallback = loadCallback;
        }

        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            // The field is set before v() and the load callback run, so it already holds the ad
            // while they execute.
            adapter.rewardedAd = rewardedAd;
            adapter.v();
            loadCallback.c(adapter);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // The Ad Manager error's code and message are carried over in a pa.a_2 built with its
            // q constant; rewardedAd is left as it was.
            loadCallback.a(adapter,
                    new pa.a_2(pa.a_2.q, loadAdError.getCode(), loadAdError.getMessage()));
        }
    }
}
