// Stand-in for BidMachine's ContextProvider: the context an ad object loads with.
package io.bidmachine

import android.content.Context

class ContextProvider(val context: Context)
