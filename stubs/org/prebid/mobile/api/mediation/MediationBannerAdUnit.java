// Stand-in for Prebid Mobile: a banner ad unit mediated by AdMob (behaviour in MediationBaseAdUnit).
package org.prebid.mobile.api.mediation;

import android.content.Context;

import org.prebid.mobile.AdSize;

public class MediationBannerAdUnit extends MediationBaseAdUnit {

    public MediationBannerAdUnit(Context context, String configId, AdSize size, PrebidMediationDelegate delegate) {
        super(configId, size, delegate);
    }
}
