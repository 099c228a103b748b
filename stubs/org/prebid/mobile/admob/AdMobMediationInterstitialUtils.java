// Stand-in for Prebid Mobile's AdMob mediation utils for interstitials: the extras Bundle that
// carries the Prebid keywords to the AdMob request.
package org.prebid.mobile.admob;

import android.os.Bundle;

import org.prebid.mobile.api.mediation.MediationBaseAdUnit;

public class AdMobMediationInterstitialUtils implements MediationBaseAdUnit.PrebidMediationDelegate {

    private final Bundle extras;

    public AdMobMediationInterstitialUtils(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }
}
