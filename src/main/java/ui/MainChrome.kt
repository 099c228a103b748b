/*
 * Draws the given content inside AppTheme. MainChromeContentLambda passes it the main screen.
 */
package ui

import androidx.compose.runtime.Composable
import theme.AppTheme

@Composable
fun MainChrome(flag: Boolean = false, content: @Composable () -> Unit) {
    AppTheme(content)
}
