package com.velvotor.androidai

import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the app started as a phone would, with the server stand-in running;
 * prints what the screen shows and writes a screenshot. Not part of the test suite (no "Test" in
 * its name): run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule val server = ServerRule()

    @Test
    fun start() {
        val activity = AppHarness.launch().get()
        // the banner is set up 3 s after the ads SDK starts
        org.robolectric.shadows.ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS)
        val screenshot = File("target/screenshot.png")
        AppHarness.screenshot(activity, screenshot)
        println(
            """
            |activity:  ${activity.javaClass.simpleName}
            |location:  ${AppHarness.location(activity)}
            |page:      ${AppHarness.currentPage(activity)?.javaClass?.simpleName}
            |title:     ${AppHarness.title(activity)}
            |tabs:      ${if (AppHarness.shows(activity, R.id.tabs)) "shown" else "hidden"}
            |banner:    ${if (AppHarness.shows(activity, R.id.banner_container)) "shown" else "hidden"}
            |screenshot: ${screenshot.absolutePath}
            """.trimMargin()
        )
    }
}
