package app.core

import android.view.View

enum class TrackingPurpose { CLOSE_BUTTON }

/** Keeps the registered views with their purpose, in registration order. */
class Tracker {
  val views = LinkedHashMap<View, TrackingPurpose>()

  fun registerView(view: View, purpose: TrackingPurpose) {
    views[view] = purpose
  }
}
