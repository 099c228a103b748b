// Stand-in for BidMachine's FullScreenAd: the app's full-screen ad, which the host loads and shows.
package io.bidmachine

import adobject.AdObjectBase
import adobject.AdObjectListener
import android.app.Activity
import android.content.Context
import pa.a_2

abstract class FullScreenAd protected constructor(context: Context, private val adsType: AdsType) {
    private val contextProvider = ContextProvider(context)
    private var adObject: AdObjectBase? = null

    protected abstract fun createAdObject(
        contextProvider: ContextProvider,
        request: AdRequest,
        adNetworkAdapter: NetworkAdapter,
        listener: AdObjectListener,
        processCallback: AdProcessCallback,
    ): AdObjectBase?

    /** Checks the request's placement, then loads this ad's object from [network]; [callback] gets the outcome. */
    fun load(request: AdRequest, network: NetworkAdapter, callback: AdProcessCallback, listener: AdObjectListener) {
        val rejection = request.parameters.let { it.checkPlacement(it.createPlacement()) }
        adObject = if (rejection == null) createAdObject(contextProvider, request, network, listener, callback) else null
        when {
            rejection != null -> callback.onLoadFailed(a_2.i("Placement rejected: $rejection"))
            adObject == null -> callback.onLoadFailed(a_2.i("The network has no $adsType ad"))
            else -> adObject!!.load()
        }
    }

    /** Shows the loaded ad object, if any. */
    fun show(activity: Activity) {
        adObject?.show(activity)
    }
}
