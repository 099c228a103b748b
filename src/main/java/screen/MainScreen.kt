package screen

import androidx.compose.runtime.Composable

// The web pages fill the screen, so the main screen adds nothing of its own.
@Composable
fun MainScreen() {
}
