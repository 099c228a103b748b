/*
 * Builds a circular dark button with a centered 28dp close icon that invokes a callback when a
 * touch lifts. Tracking registration covers both the container and the icon.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView

@SuppressLint("ViewConstructor")
internal class CloseButtonView(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  private val densityProvider: DensityProvider = DefaultDensityProvider(context),
  private val onCloseClicked: () -> Unit = {},
) : FrameLayout(context, attrs, defStyleAttr) {

  companion object {
    const val BACKGROUND_COLOR = 0xFF171C26.toInt()
  }

  private val closeIcon: ImageView

  init {
    background = GradientDrawable().apply {
      shape = GradientDrawable.OVAL
      setColor(BACKGROUND_COLOR)
    }

    closeIcon = ImageView(context).apply {
      layoutParams = LayoutParams(
        densityProvider.dpToPx(28),
        densityProvider.dpToPx(28),
      ).apply {
        gravity = Gravity.CENTER
      }
      setImageResource(R.drawable.ic_close)
      scaleType = ImageView.ScaleType.CENTER_INSIDE
    }

    addView(closeIcon)
  }

  // Registers both views under one purpose, so the icon's own area is tracked too.
  fun registerTracking(tracker: Tracker, purpose: TrackingPurpose) {
    tracker.registerView(this, purpose)
    tracker.registerView(closeIcon, purpose)
  }

  // Returning true for every action, including ACTION_DOWN, keeps the later events of the gesture
  // arriving, so ACTION_UP reaches this check.
  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (event.action == MotionEvent.ACTION_UP) {
      onCloseClicked()
    }
    return true
  }
}
