package util

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The one ad-free store: a subscription, or a rewarded grant until a time (epoch ms). Both are
 * kept in the "app_prefs" preferences once init or restore has named them.
 */
object PremiumManager {
    private const val PREFS = "app_prefs"
    private const val KEY_SUBSCRIBED = "is_subscribed"
    private const val KEY_REWARDED_UNTIL = "rewarded_ad_free_until"

    private var prefs: SharedPreferences? = null
    private var subscribed = false
    private var rewardedUntil = 0L
    private var lastAdFree = false
    private val listeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

    fun init(context: Context) {
        restore(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE))
    }

    // Takes the persisted state from these preferences and keeps writing to them.
    @Synchronized
    fun restore(preferences: SharedPreferences) {
        prefs = preferences
        subscribed = preferences.getBoolean(KEY_SUBSCRIBED, false)
        rewardedUntil = preferences.getLong(KEY_REWARDED_UNTIL, 0L)
        lastAdFree = isAdFree()
    }

    fun isAdFree(): Boolean = isSubscribed() || isExempt()

    fun shouldSkipAds(): Boolean = isAdFree()

    fun isSubscribed(): Boolean = subscribed

    // A rewarded grant that has not run out.
    fun isExempt(): Boolean = rewardedUntil > System.currentTimeMillis()

    fun rewardedUntil(): Long = rewardedUntil

    // A rewarded grant is recorded, live or run out (clearExpired drops one that has run out).
    fun hasRewardedGrant(): Boolean = rewardedUntil != 0L

    fun setSubscribed(subscribed: Boolean) {
        synchronized(this) {
            this.subscribed = subscribed
            prefs?.edit()?.putBoolean(KEY_SUBSCRIBED, subscribed)?.apply()
        }
        notifyIfChanged()
    }

    fun setRewardedAdFreeUntil(untilEpochMs: Long) {
        synchronized(this) {
            rewardedUntil = untilEpochMs
            prefs?.edit()?.putLong(KEY_REWARDED_UNTIL, untilEpochMs)?.apply()
        }
        notifyIfChanged()
    }

    // Drops a grant that has run out; the listeners hear that ads are back.
    fun clearExpired() {
        if (hasRewardedGrant() && !isExempt()) setRewardedAdFreeUntil(0L)
    }

    fun addAdFreeListener(l: (Boolean) -> Unit) {
        listeners.add(l)
    }

    fun removeAdFreeListener(l: (Boolean) -> Unit) {
        listeners.remove(l)
    }

    // Tells the listeners the current state even when it has not changed.
    fun dismissBannersImmediately() {
        val adFree = isAdFree()
        listeners.forEach { it(adFree) }
    }

    private fun notifyIfChanged() {
        val adFree = isAdFree()
        val changed = synchronized(this) { (adFree != lastAdFree).also { lastAdFree = adFree } }
        if (changed) listeners.forEach { it(adFree) }
    }
}
