// Stand-in for Google's User Messaging Platform: consent as the device keeps it, in the
// SharedPreferences "ump_consent" of the app (key "consent_status": a ConsentStatus; key
// "privacy_options": a PrivacyOptionsRequirementStatus name). An update, answered on the main looper,
// finds consent NOT_REQUIRED outside the EEA debug geography, and inside it REQUIRED until the stored
// status is OBTAINED (a test stores that to stand for a user who consented). It fails with a FormError
// when the manifest has no com.google.android.gms.ads.APPLICATION_ID meta-data.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!hasAppId(activity)) {
                onFailure.onConsentInfoUpdateFailure(new FormError(3, "No application ID in the manifest"));
                return;
            }
            ConsentDebugSettings debug = params.debugSettings;
            boolean eea = debug != null && debug.geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            int status = !eea ? ConsentStatus.NOT_REQUIRED
                    : getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
            prefs.edit()
                    .putInt("consent_status", status)
                    .putString("privacy_options", (eea ? PrivacyOptionsRequirementStatus.REQUIRED
                            : PrivacyOptionsRequirementStatus.NOT_REQUIRED).name())
                    .apply();
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    private static boolean hasAppId(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null && metaData.getString("com.google.android.gms.ads.APPLICATION_ID") != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }

    public int getConsentStatus() {
        return prefs.getInt("consent_status", ConsentStatus.UNKNOWN);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.valueOf(
                prefs.getString("privacy_options", PrivacyOptionsRequirementStatus.UNKNOWN.name()));
    }
}
