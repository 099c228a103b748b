package com.velvotor.androidai.features.web

import androidx.compose.runtime.Composable

/**
 * Every use shares this single lambda instance.
 */
internal object ComposableSingletonsWebErrorScreen {
    // Error screen content for HTTP status 426 with default options.
    val errorScreenSample: @Composable () -> Unit = {
        WebErrorScreen(426)
    }
}
