package com.velvotor.androidai

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.CookieManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.startup.AppInitializer
import appserver.AppServer
import com.velvotor.androidai.main.MainActivity
import dev.fenlario.navigation.fragments.FenlarioWebDestination
import dev.fenlario.navigation.navigator.NavigatorHost
import java.io.File
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers

/**
 * The server stand-in on this machine, for one test: `@get:Rule val server = ServerRule()`. The app that the
 * test launched ends before the server does.
 */
class ServerRule : ExternalResource() {
    val server = AppServer()
    override fun before() = server.start()
    override fun after() {
        AppHarness.end()
        server.stop()
    }
}

/** Starts the app as a phone would, against the server stand-in. */
object AppHarness {
    private val launched = mutableListOf<ActivityController<MainActivity>>()

    /** The device has a WebView; [signedIn] puts the server's session cookie in place. */
    fun device(signedIn: Boolean = true) {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview" })
        val base = RuntimeEnvironment.getApplication().getString(R.string.base_url)
        CookieManager.getInstance().setCookie(base, if (signedIn) "_jumpstart_session=test; Path=/" else "_jumpstart_session=; Max-Age=0")
    }

    /**
     * The manifest's content providers, the launcher activity, then what it starts after the splash
     * delay, as the splash finishes.
     */
    fun launch(signedIn: Boolean = true): ActivityController<MainActivity> {
        device(signedIn)
        val app = RuntimeEnvironment.getApplication()
        if (launched.isEmpty()) {
            // A new process has no androidx.startup initializer; the sandbox keeps an earlier test's.
            ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
            }
        }
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        val next = shadowOf(splash.get()).nextStartedActivity
        splash.pause()
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().also {
            launched += it
            splash.stop().destroy()
            idleUntil { visited(currentPage(it.get())) }
        }
    }

    /**
     * Ends the activities that [launch] started in this test, as a user leaving the app: ProcessLifecycleOwner
     * counts them for the whole sandbox, and reports the app stopped 0.7 s after the last pause.
     */
    fun end() {
        for (controller in launched) {
            val state = controller.get().lifecycle.currentState
            if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause()
            if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop()
            if (state.isAtLeast(Lifecycle.State.CREATED)) controller.destroy()
        }
        launched.clear()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    /** Idles the main looper (letting the visits' HTTP threads answer) until [done] or 10 s. */
    fun idleUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    fun currentPage(activity: MainActivity): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as? NavigatorHost)
            ?.childFragmentManager?.fragments?.lastOrNull()

    /** Whether [page]'s visit has answered: its page is loaded, or an error view stands in its place. */
    fun visited(page: Fragment?): Boolean {
        val container = page?.view?.findViewById<ViewGroup>(dev.fenlario.navigation.R.id.fenlario_view) ?: return false
        return container.childCount > 1 || (container.getChildAt(0) as? WebView)?.let { shadowOf(it).lastLoadDataWithBaseURL } != null
    }

    fun location(activity: MainActivity): String? =
        activity.delegate.currentNavigator?.session?.currentVisit?.location

    fun title(activity: MainActivity): String? =
        (currentPage(activity) as? FenlarioWebDestination)?.toolbarForNavigation()?.title?.toString()

    fun shows(activity: MainActivity, id: Int): Boolean = activity.findViewById<View>(id).visibility == View.VISIBLE

    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
