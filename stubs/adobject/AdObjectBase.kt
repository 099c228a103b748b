// Stand-in for BidMachine's ad object base, under the package the app's InterstitialAd names.
package adobject

import android.app.Activity

abstract class AdObjectBase {
    abstract fun load()

    abstract fun show(activity: Activity)
}
