package app.core

import android.content.Context

interface DensityProvider {
  fun dpToPx(dp: Int): Int
}

/** Converts with the display density of context, rounding to the nearest pixel. */
class DefaultDensityProvider(private val context: Context) : DensityProvider {
  override fun dpToPx(dp: Int): Int = Math.round(dp * context.resources.displayMetrics.density)
}
