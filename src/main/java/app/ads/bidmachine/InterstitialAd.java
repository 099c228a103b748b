/*
 * Full-screen interstitial ad built on the BidMachine FullScreenAd base with the interstitial ad
 * type. When the base asks for an ad object, the request is narrowed to InterstitialRequest. The
 * network adapter is then asked for its interstitial implementation, which is wrapped with the
 * listener and process callback in a FullScreenAdObject.
 */
package app.ads.bidmachine;

import adobject.AdObjectBase;
import adobject.AdObjectListener;
import networkads.NetworkInterstitialAd;

import android.content.Context;

import io.bidmachine.AdProcessCallback;
import io.bidmachine.AdRequest;
import io.bidmachine.AdsType;
import io.bidmachine.ContextProvider;
import io.bidmachine.FullScreenAd;
import io.bidmachine.FullScreenAdObject;
import io.bidmachine.NetworkAdapter;

public final class InterstitialAd extends FullScreenAd {

    public InterstitialAd(Context context) {
        super(context, AdsType.Interstitial);
    }

    @Override
    protected AdObjectBase createAdObject(ContextProvider contextProvider, AdRequest request, NetworkAdapter adNetworkAdapter, AdObjectListener listener, AdProcessCallback processCallback) {
        // The cast throws ClassCastException if a request of any other type reaches this ad.
        return this.createInterstitialObject(contextProvider, (InterstitialRequest)request, adNetworkAdapter, listener, processCallback);
    }

    // Returns null when the network adapter cannot provide an interstitial
    protected FullScreenAdObject createInterstitialObject(ContextProvider contextProvider, InterstitialRequest request, NetworkAdapter networkAdapter, AdObjectListener listener, AdProcessCallback processCallback) {
        final NetworkInterstitialAd ad = networkAdapter.createInterstitial();
        if (ad == null) {
            return null;
        }
        return new FullScreenAdObject<>(contextProvider, processCallback, request, listener, ad);
    }
}
