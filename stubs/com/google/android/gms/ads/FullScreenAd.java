// Stand-in for Google Mobile Ads: what its full-screen ads (interstitial, app open, rewarded) share.
// A load is answered as AdsStandIn says, on the main looper, through the callback passed. show()
// reports onAdShowedFullScreenContent and onAdImpression, a paid event and (rewarded ads) the reward,
// then, posted on the main looper as a user closing the ad, onAdDismissedFullScreenContent. An ad
// shows once: a second show() reports onAdFailedToShowFullScreenContent.
package com.google.android.gms.ads;

import android.app.Activity;

public abstract class FullScreenAd {

    public abstract static class AdLoadCallback<T> {
        public void onAdLoaded(T ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }

    ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected static <T extends FullScreenAd> void answerLoad(String adUnitId, AdRequest request, T ad,
            AdLoadCallback<T> callback) {
        AdsStandIn.post(() -> {
            ad.responseInfo = AdsStandIn.answer(adUnitId, request);
            if (ad.responseInfo == null) {
                callback.onAdFailedToLoad(AdsStandIn.noFillError());
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public void show(Activity activity) {
        present(null);
    }

    /** Shows the ad; reward (if any) runs after the paid event, before the dismissal. */
    protected void present(Runnable reward) {
        if (shown) {
            callback().onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown"));
            return;
        }
        shown = true;
        callback().onAdShowedFullScreenContent();
        callback().onAdImpression();
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(responseInfo.value);
        }
        if (reward != null) {
            reward.run();
        }
        AdsStandIn.post(() -> callback().onAdDismissedFullScreenContent());
    }

    private FullScreenContentCallback callback() {
        return fullScreenContentCallback != null ? fullScreenContentCallback : new FullScreenContentCallback() {
        };
    }
}
