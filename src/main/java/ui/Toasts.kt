/*
 * Shows a message in a long-duration toast over the given context.
 */
package ui

import android.content.Context
import android.widget.Toast

object Toasts {
    fun show(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
