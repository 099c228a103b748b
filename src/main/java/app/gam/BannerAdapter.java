/*
 * Loads and holds one Ad Manager banner view of a fixed size and turns its listener callbacks into
 * calls on the load callback and the adapter's listener. u creates the view, wires a
 * BannerListener and starts the load; A hands out the view; j destroys it. The view exists only
 * between u and j.
 */
package app.gam;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import io.bidmachine.AdsFormat;
import io.bidmachine.ads.networks.gam.C_2;
import io.bidmachine.ads.networks.gam.E_2;
import io.bidmachine.ads.networks.gam.F_2;
import io.bidmachine.ads.networks.gam.O_2;
import io.bidmachine.ads.networks.gam.j_2;
import io.bidmachine.ads.networks.gam.t_2;

class BannerAdapter extends F_2 {

    private final AdSize adSize;
    private AdManagerAdView adView;

    BannerAdapter(j_2 params,
                  AdsFormat adsFormat,
                  t_2 callback,
                  AdSize adSize) {
        super(params, adsFormat, callback);
        this.adSize = adSize;
    }

    @Override
    public void u(Context context,
                                  O_2 loadCallback) {
        adView = new AdManagerAdView(context);
        // The view fills its parent in both directions, so the container sets the on-screen area
        // while adSize is the requested ad size.
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        adView.setAdUnitId(l());
        // The listener is attached before loadAd so the load result reaches the BannerListener.
        adView.setAdListener(new BannerListener(this, loadCallback));
        adView.setAdSize(adSize);
        adView.loadAd(AdRequestFactory.build(n(), o()));
    }

    @Override
    protected View A() {
        return adView;
    }

    @Override
    protected void j() {
        // The null check and reset make a second call, or a call before u, do nothing.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    private static final class BannerListener extends AdListener {

        private final C_2 adapter;
        private final O_2 loadCallback;

        private BannerListener(C_2 adapter, O_2 loadCallback) {
            this.adapter = adapter;
            this.loadCallback = loadCallback;
        }

        @Override
        public void onAdClicked() {
            E_2 listener = adapter.k();
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Load failures are wrapped with pa.a_2.q plus the SDK error code and message.
            loadCallback.a(adapter,
                    new pa.a_2(pa.a_2.q, loadAdError.getCode(), loadAdError.getMessage()));
        }

        @Override
        public void onAdImpression() {
            E_2 listener = adapter.k();
            if (listener != null) {
                listener.e0();
            }
        }

        @Override
        public void onAdLoaded() {
            // v() runs before the load callback is told of success.
            adapter.v();
            loadCallback.c(adapter);
        }

        @Override
        public void onAdOpened() {
        }
    }
}
