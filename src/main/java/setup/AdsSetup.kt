package setup

import android.content.Context
import android.content.SharedPreferences
import util.PremiumManager

/**
 * Start-up settings of the ads: the API key, and the ad-free state they obey.
 */
object AdsSetup {
    var apiKey: String = ""
        private set

    fun configure(context: Context, apiKey: String) {
        this.apiKey = apiKey
    }

    // The ad-free state persisted in these preferences decides whether ads are shown.
    fun applyPreferences(prefs: SharedPreferences) {
        PremiumManager.restore(prefs)
    }
}
