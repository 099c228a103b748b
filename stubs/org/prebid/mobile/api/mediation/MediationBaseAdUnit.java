// Stand-in for Prebid Mobile: what its mediation ad units share. No Prebid server is reached: a
// fetch, answered on the main looper, fails for an empty account or config id, finds no bids while
// AdsStandIn.noFill is set, and otherwise wins at AdsStandIn.cpm. Its keywords (hb_pb, hb_bidder and,
// for banners, hb_size) replace the hb_ keys of the mediation utils' extras Bundle. A destroyed unit
// answers nothing more.
package org.prebid.mobile.api.mediation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdsStandIn;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.data.FetchDemandResult;

import java.util.ArrayList;
import java.util.Locale;

public abstract class MediationBaseAdUnit {

    public interface OnFetchCompleteListener {
        void onComplete(FetchDemandResult result);
    }

    /** The mediation utils: the extras Bundle that carries the keywords to the ad request. */
    public interface PrebidMediationDelegate {
        Bundle getExtras();
    }

    private final String configId;
    private final AdSize size;
    private final PrebidMediationDelegate delegate;
    private boolean destroyed;

    MediationBaseAdUnit(String configId, AdSize size, PrebidMediationDelegate delegate) {
        this.configId = configId;
        this.size = size;
        this.delegate = delegate;
    }

    public void fetchDemand(OnFetchCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            FetchDemandResult result = PrebidMobile.getPrebidServerAccountId().isEmpty() ? FetchDemandResult.INVALID_ACCOUNT_ID
                    : configId.isEmpty() ? FetchDemandResult.INVALID_CONFIG_ID
                    : AdsStandIn.noFill ? FetchDemandResult.NO_BIDS : FetchDemandResult.SUCCESS;
            Bundle extras = delegate.getExtras();
            for (String key : new ArrayList<>(extras.keySet())) {
                if (key.startsWith("hb_")) {
                    extras.remove(key);
                }
            }
            if (result == FetchDemandResult.SUCCESS) {
                extras.putString("hb_pb", String.format(Locale.US, "%.2f", AdsStandIn.cpm));
                extras.putString("hb_bidder", "prebid");
                if (size != null) {
                    extras.putString("hb_size", size.getWidth() + "x" + size.getHeight());
                }
            }
            listener.onComplete(result);
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
