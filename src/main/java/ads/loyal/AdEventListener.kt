package ads.loyal

/**
 * Banner ad events, as AdMobBannerView reports them to its listener.
 */
interface AdEventListener {
    fun onAdLoaded()
    fun onAdFailed(error: String)
    fun onAdClicked()
    fun onAdDisplayed()
    fun onAdExpanded()
    fun onAdCollapsed()
}
