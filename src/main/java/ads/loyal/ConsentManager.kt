package ads.loyal

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Wraps Google's UserMessagingPlatform (UMP) so publishers can render consent
 * forms and check the result before requesting ads.
 *
 * Typical flow in an Activity:
 * ```
 * val consentManager = ConsentManager(this)
 * consentManager.gatherConsent(
 *     this,
 *     emptyList(),
 *     ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED,
 *     false
 * ) { result ->
 *     if (result.canRequestAds) {
 *         // initialize the SDK and load ads...
 *     }
 * }
 * ```
 *
 * If the form was dismissed but ads cannot be requested (e.g. user declined),
 * `canRequestAds` will be false.
 */
public class ConsentManager(context: Context) {

    /**
     * Result of [gatherConsent].
     *
     * @param canRequestAds true if ads may be requested.
     * @param isPrivacyOptionsRequired true if the publisher should expose a privacy options entry point.
     * @param error form error, if any (form load failure or update failure).
     */
    public data class ConsentResult(
        val canRequestAds: Boolean,
        val isPrivacyOptionsRequired: Boolean,
        val error: FormError?,
    )

    /**
     * Uses the application context, so this manager does not keep the passed Activity alive.
     */
    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(context.applicationContext)

    // Prevents overlapping consent requests while one is in flight.
    private val isRequesting = AtomicBoolean(false)

    /**
     * Quick synchronous check of whether ads may be requested.
     */
    public fun canRequestAds(): Boolean = consentInformation.canRequestAds()

    /** True if the publisher should render a "Privacy Options" entry point (e.g. in settings). */
    public fun isPrivacyOptionsRequired(): Boolean =
        consentInformation.privacyOptionsRequirementStatus ==
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    /**
     * Requests a consent info update for the current user and renders the consent form (if required).
     *
     * @param activity Hosting activity — the form is anchored to it.
     * @param testDeviceHashedIds Test device IDs to enable UMP debug mode (e.g. in DEBUG builds).
     * @param debugGeography Debug geography override (e.g. `ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA`),
     *   only applied when test device IDs are given.
     * @param tagForUnderAgeOfConsent If true, tags the request for users under the age of consent.
     * @param onComplete Callback invoked once the consent flow finishes (form shown / dismissed / or failed).
     */
    public fun gatherConsent(
        activity: Activity,
        testDeviceHashedIds: List<String>,
        debugGeography: Int,
        tagForUnderAgeOfConsent: Boolean,
        onComplete: (ConsentResult) -> Unit,
    ) {
        // Only one caller can flip the flag. A duplicate call returns at once and its onComplete
        // is never invoked.
        if (!isRequesting.compareAndSet(false, true)) {
            Log.w("LoyalConsentManager", "gatherConsent already in flight; ignoring duplicate call")
            return
        }

        val paramsBuilder = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)

        // Debug settings, including debugGeography, apply only when test IDs are given. Otherwise
        // debugGeography is ignored.
        if (testDeviceHashedIds.isNotEmpty()) {
            val debugSettings = ConsentDebugSettings.Builder(activity)
                .setDebugGeography(debugGeography)
            testDeviceHashedIds.forEach { debugSettings.addTestDeviceHashedId(it) }
            paramsBuilder.setConsentDebugSettings(debugSettings.build())
            Log.d("LoyalConsentManager", "UMP test mode enabled for ${testDeviceHashedIds.size} device id(s)")
        }

        val params = paramsBuilder.build()

        Log.d("LoyalConsentManager", "Requesting consent info update...")
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                Log.d(
                    "LoyalConsentManager",
                    "Consent info updated. status=${consentInformation.consentStatus} " +
                        "canRequestAds=${consentInformation.canRequestAds()} " +
                        "privacyOptionsRequired=${consentInformation.privacyOptionsRequirementStatus}"
                )

                // The form is shown only when UMP requires it. formError is null when it was
                // dismissed or not needed.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    if (formError != null) {
                        Log.w(
                            "LoyalConsentManager",
                            "Consent form error: code=${formError.errorCode} message=${formError.message}"
                        )
                    } else {
                        Log.d("LoyalConsentManager", "Consent form dismissed (or not required)")
                    }
                    // Reset before onComplete, so the callback may start gatherConsent again.
                    isRequesting.set(false)
                    // canRequestAds is read after the form closes, so it reflects the user's
                    // choice.
                    onComplete(
                        ConsentResult(
                            canRequestAds = consentInformation.canRequestAds(),
                            isPrivacyOptionsRequired = isPrivacyOptionsRequired(),
                            error = formError,
                        )
                    )
                }
            },
            { formError ->
                Log.e(
                    "LoyalConsentManager",
                    "Consent info update failed: code=${formError.errorCode} message=${formError.message}"
                )
                // Even when the update fails, the flag is cleared and onComplete runs.
                // canRequestAds then reflects whatever consent was stored before.
                isRequesting.set(false)
                onComplete(
                    ConsentResult(
                        canRequestAds = consentInformation.canRequestAds(),
                        isPrivacyOptionsRequired = isPrivacyOptionsRequired(),
                        error = formError,
                    )
                )
            }
        )
    }


}
