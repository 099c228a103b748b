/*
 * Tests that the close button reports a tap only on release, and that it registers itself and its
 * icon for tracking. Touches are synthetic events dispatched at (5, 5) inside the view.
 */
package app.core

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CloseButtonViewTest {
  private var clicks = 0
  private val view = CloseButtonView(RuntimeEnvironment.getApplication(), onCloseClicked = { clicks++ })

  private fun touch(action: Int) = view.dispatchTouchEvent(
    MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5f, 5f, 0),
  )

  @Test
  fun aTapCallsBackOnRelease() {
    touch(MotionEvent.ACTION_DOWN)
    // A press alone must not count as a click.
    assertEquals(0, clicks)
    touch(MotionEvent.ACTION_UP)
    assertEquals(1, clicks)
  }

  @Test
  fun registerTrackingRegistersTheCircleAndItsIcon() {
    val tracker = Tracker()
    view.registerTracking(tracker, TrackingPurpose.CLOSE_BUTTON)
    // Expects the circle first and its ImageView child second, both under the purpose given.
    assertEquals(listOf(view, view.getChildAt(0) as ImageView), tracker.views.keys.toList())
    assertEquals(setOf(TrackingPurpose.CLOSE_BUTTON), tracker.views.values.toSet())
  }
}
