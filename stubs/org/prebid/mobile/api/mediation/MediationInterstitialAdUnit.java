// Stand-in for Prebid Mobile: an interstitial ad unit mediated by AdMob (behaviour in
// MediationBaseAdUnit).
package org.prebid.mobile.api.mediation;

import android.content.Context;

import org.prebid.mobile.api.data.AdUnitFormat;

import java.util.EnumSet;

public class MediationInterstitialAdUnit extends MediationBaseAdUnit {

    public MediationInterstitialAdUnit(Context context, String configId, EnumSet<AdUnitFormat> formats,
            PrebidMediationDelegate delegate) {
        super(configId, null, delegate);
    }
}
