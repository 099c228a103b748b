// Stand-in for Prebid Mobile's AdMob mediation utils for banners: the extras Bundle that carries the
// Prebid keywords to the AdMob request, and the banner view.
package org.prebid.mobile.admob;

import android.os.Bundle;

import com.google.android.gms.ads.AdView;

import org.prebid.mobile.api.mediation.MediationBaseAdUnit;

public class AdMobMediationBannerUtils implements MediationBaseAdUnit.PrebidMediationDelegate {

    private final Bundle extras;
    private final AdView adView;

    public AdMobMediationBannerUtils(Bundle extras, AdView adView) {
        this.extras = extras;
        this.adView = adView;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }
}
