package ads.loyal

/**
 * App open ad events, as AppOpenAdManager reports them to its listener.
 */
interface AppOpenAdListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(adUnitIdentifier: String, error: String)
    fun onAdFailedToShow(error: String)
    fun onAdShowed()
    fun onAdDismissed()
    fun onAdClicked()
    fun onPaidEvent(revenue: Double, adSource: String)
}
