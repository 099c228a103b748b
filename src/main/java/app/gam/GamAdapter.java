/*
 * Plugs Ad Manager into the host SDK: initializes MobileAds, reports whether the integration is
 * usable, reports the runtime SDK's version numbers and builds one per-ad object for each
 * supported format. c combines a manifest check with a class-presence check.
 */
package app.gam;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VersionInfo;

import io.bidmachine.AdsFormat;
import io.bidmachine.ads.networks.gam.C_2;
import io.bidmachine.ads.networks.gam.j_2;
import io.bidmachine.ads.networks.gam.t_2;

public class GamAdapter extends u7.a_2 {

    public GamAdapter() {
        super(19, new va.a_2(21, 0, 0));
    }

    @Override
    public void initialize(Context context) {
        MobileAds.initialize(context);
    }

    @Override
    public boolean c(Context context) {
        // The manifest check runs first; if it fails, the class lookup is skipped.
        return isAppIdConfigured(context) && isSdkPresent();
    }

    private boolean isSdkPresent() {
        try {
            // Loading the class by name tells whether the Ad Manager view is present.
            Class.forName("com.google.android.gms.ads.admanager.AdManagerAdView");
            return true;
        } catch (Exception | LinkageError ignored) {
            return false;
        }
    }

    private boolean isAppIdConfigured(Context context) {
        try {
            ApplicationInfo appInfo =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle appMetaData = appInfo.metaData;
            if (appMetaData == null) {
                return false;
            }
            // A missing or empty APPLICATION_ID entry returns false; any exception, such as an
            // unknown package name, also returns false.
            return !TextUtils.isEmpty(appMetaData.getString("com.google.android.gms.ads.APPLICATION_ID"));
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public va.a_2 getVersion() {
        VersionInfo version = MobileAds.getVersion();
        return new va.a_2(version.getMajorVersion(), version.getMinorVersion(), version.getMicroVersion());
    }

    @Override
    public C_2 d(j_2 params,
                                     AdsFormat adsFormat,
                                     t_2 callback) {
        // Banner_728x90 maps to LEADERBOARD, Banner_300x250 to MEDIUM_RECTANGLE, and Banner_320x50
        // and Banner to BANNER; the three interstitial and three rewarded variants each share one
        // class, and any other format returns null.
        switch (adsFormat) {
            case Banner_728x90:
                return new BannerAdapter(params, adsFormat, callback, AdSize.LEADERBOARD);
            case Banner_300x250:
                return new BannerAdapter(params, adsFormat, callback, AdSize.MEDIUM_RECTANGLE);
            case Banner_320x50:
            case Banner:
                return new BannerAdapter(params, adsFormat, callback, AdSize.BANNER);
            case Interstitial:
            case InterstitialStatic:
            case InterstitialVideo:
                return new InterstitialAdapter(params, adsFormat, callback);
            case Rewarded:
            case RewardedStatic:
            case RewardedVideo:
                return new RewardedAdapter(params, adsFormat, callback);
            default:
                return null;
        }
    }
}
