/*
 * Loads one Ad Manager interstitial and shows it. u starts an asynchronous load whose
 * InterstitialLoadCallback stores the ad and reports success or failure; C shows the stored ad
 * through a FullScreenCallbackAdapter; j releases it. C works only after a successful load and
 * before j.
 */
package app.gam;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

import io.bidmachine.AdsFormat;
import io.bidmachine.ads.networks.gam.J_2;
import io.bidmachine.ads.networks.gam.K_2;
import io.bidmachine.ads.networks.gam.O_2;
import io.bidmachine.ads.networks.gam.j_2;
import io.bidmachine.ads.networks.gam.t_2;

class InterstitialAdapter extends K_2 {

    private AdManagerInterstitialAd interstitialAd;

    InterstitialAdapter(j_2 params,
                        AdsFormat adsFormat,
                        t_2 callback) {
        super(params, adsFormat, callback);
    }

    @Override
    protected void u(Context context,
                                  O_2 loadCallback) {
        AdManagerInterstitialAd.load(context,
                l(),
                AdRequestFactory.build(n(), o()),
                new InterstitialLoadCallback(this, loadCallback));
    }

    @Override
    protected void C(Activity activity,
                                      J_2 callback) {
        // If no ad is stored, because the load has not finished, failed or j already ran, the
        // callback gets an error instead of a show.
        if (interstitialAd != null) {
            // The content callback is set before show so display events reach the J_2 callback.
            interstitialAd.setFullScreenContentCallback(new FullScreenCallbackAdapter(callback));
            interstitialAd.show(activity);
        } else {
            callback.a(pa.a_2.i("InternalGAM interstitial object is null or not loaded"));
        }
    }

    @Override
    protected void j() {
        if (interstitialAd != null) {
            // The content callback is cleared on the ad before the reference is dropped.
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }
    }

    private static final class InterstitialLoadCallback extends AdManagerInterstitialAdLoadCallback {

        private final InterstitialAdapter adapter;
        private final O_2 loadCallback;

        public InterstitialLoadCallback(InterstitialAdapter adapter, O_2 loadCallback) {
            this.adapter = adapter;
            this.loadCallback = loadCallback;
        }

        @Override
        public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
            // The ad is stored before v() and the success call, so C can show it as soon as
            // success is reported.
            adapter.interstitialAd = interstitialAd;
            adapter.v();
            loadCallback.c(adapter);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            loadCallback.a(adapter,
                    new pa.a_2(pa.a_2.q, loadAdError.getCode(), loadAdError.getMessage()));
        }
    }
}
