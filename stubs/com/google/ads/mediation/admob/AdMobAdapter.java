// Stand-in for Google Mobile Ads' AdMob adapter: the key under which an AdRequest carries its
// network extras (the Prebid keywords).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
