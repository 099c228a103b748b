// Stand-in for Google Mobile Ads: a banner view (a FrameLayout). A load is answered as AdsStandIn
// says, on the main looper: a fill reports onAdLoaded, then onAdImpression, then a paid event, and
// the view takes its AdSize; a tap on a loaded banner reports a click, opened, then (posted) closed.
// A destroyed view answers nothing more.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId = "";
    private AdSize adSize;
    private AdListener adListener = new AdListener() {
    };
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (responseInfo != null) {
                adListener.onAdClicked();
                adListener.onAdOpened();
                AdsStandIn.post(() -> adListener.onAdClosed());
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener != null ? adListener : new AdListener() {
        };
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    /** What answered the last load; null before a fill and after destroy. */
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        AdsStandIn.post(() -> {
            if (destroyed) {
                return;
            }
            responseInfo = AdsStandIn.answer(adUnitId, request);
            if (responseInfo == null) {
                adListener.onAdFailedToLoad(AdsStandIn.noFillError());
                return;
            }
            if (adSize != null) {
                float density = getResources().getDisplayMetrics().density;
                setMinimumWidth(Math.round(adSize.getWidth() * density));
                setMinimumHeight(Math.round(adSize.getHeight() * density));
            }
            adListener.onAdLoaded();
            adListener.onAdImpression();
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(responseInfo.value);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        responseInfo = null;
    }
}
