/*
 * Wraps content in MaterialTheme with a fixed light or dark colour scheme, chosen by the system's
 * dark-theme setting. Only primary and secondary are set; every other colour keeps the Material 3
 * default of that scheme.
 */
package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val LightColors = lightColorScheme(primary = Color(0xFF1565C0), secondary = Color(0xFFFF6F00))
private val DarkColors = darkColorScheme(primary = Color(0xFF90CAF9), secondary = Color(0xFFFFB74D))

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (isSystemInDarkTheme()) DarkColors else LightColors, content = content)
}
