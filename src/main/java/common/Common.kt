package common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.velvotor.androidai.R

val screenPadding = 24.dp
val contentWidth = 320.dp
val itemSpacing = 16.dp

// The activity behind a context, unwrapping ContextWrappers; null when there is none.
fun findActivity(context: Context): Activity? =
    generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull()

// Modal pages: the toolbar in the app's primary colour with white title and icons.
fun applyStyle(toolbar: Toolbar) {
    toolbar.setBackgroundColor(ContextCompat.getColor(toolbar.context, R.color.colorPrimary))
    toolbar.setTitleTextColor(Color.WHITE)
    toolbar.navigationIcon?.setTint(Color.WHITE)
    toolbar.overflowIcon?.setTint(Color.WHITE)
}
