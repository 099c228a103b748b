// Stand-in for the dev.fenlario navigation util: default window insets handling.
package dev.fenlario.navigation.util

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Pads the view by the system bars and, while it is shown, the keyboard. */
fun View.applyDefaultImeWindowInsets() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        windowInsets
    }
}
