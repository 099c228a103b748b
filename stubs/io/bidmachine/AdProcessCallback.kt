// Stand-in for BidMachine's AdProcessCallback: where an ad object's load ends.
package io.bidmachine

import pa.a_2

interface AdProcessCallback {
    fun onLoaded()

    fun onLoadFailed(error: a_2)
}
