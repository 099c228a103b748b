package com.velvotor.androidai.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer

/**
 * The main content: the composable singletons' mainChromeContent, MainChrome around MainScreen.
 */
@Composable
fun AppBottomContent() {
    @Suppress("UNCHECKED_CAST")
    val content = MainActivityComposableSingletons.INSTANCE.mainChromeContent as Function2<Composer, Int, Unit>
    content(currentComposer, 0)
}
