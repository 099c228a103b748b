// Stand-in for BidMachine's ad object listener, under the package the app's InterstitialAd names: what a shown ad tells.
package adobject

import pa.a_2

interface AdObjectListener {
    fun onShown()

    fun onClicked()

    /** The ad ran to its end. */
    fun onCompleted()

    fun onClosed()

    fun onShowFailed(error: a_2)
}
