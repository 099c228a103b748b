// Stand-in for BidMachine's FullScreenAdObject: a full-screen ad object over a network's ad.
package io.bidmachine

import adobject.AdObjectBase
import adobject.AdObjectListener
import android.app.Activity
import networkads.NetworkInterstitialAd

class FullScreenAdObject<R : AdRequest>(
    private val contextProvider: ContextProvider,
    private val processCallback: AdProcessCallback,
    val request: R,
    private val listener: AdObjectListener,
    private val ad: NetworkInterstitialAd,
) : AdObjectBase() {
    override fun load() = ad.load(contextProvider.context, processCallback)

    override fun show(activity: Activity) = ad.show(activity, listener)
}
