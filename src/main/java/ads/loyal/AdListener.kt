package ads.loyal

/**
 * Interstitial ad events, as PrebidAdMobInterstitial reports them to its listener.
 */
interface AdListener {
    fun adsDidLoad()
    fun adsDidFailToLoadAd(adUnitIdentifier: String, error: String)
    fun adsDidFail(error: String)
    fun adsDidDisplay()
    fun adsDidHide()
    fun adsDidClick()
    fun didPayRevenue(revenue: Double, adSource: String)
}
