package com.velvotor.androidai.ads

import android.os.Looper
import android.os.Message
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdsStandIn
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.velvotor.androidai.AppHarness
import com.velvotor.androidai.JumpstartApplication
import com.velvotor.androidai.R
import com.velvotor.androidai.main.MainActivity
import java.time.Duration
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.api.data.InitializationStatus
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** What the ad job tests share: the app started as a phone would, and the ad state of the sandbox. */
object AdJobs {
    val app get() = RuntimeEnvironment.getApplication() as JumpstartApplication
    val process get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
    private var mark = 0

    /** Ads fill and the app's SDK start runs again. */
    fun fresh() {
        AdsStandIn.noFill = false
        PrebidMobile.initializationStatus = InitializationStatus.SUCCEEDED
        sdkStarted(false)
        mark = Firebase.analytics.events.size
    }

    /**
     * sdkInitialized lives in JumpstartApplication's companion for the whole sandbox and only a
     * Prebid failure clears it, so it is set by reflection.
     */
    fun sdkStarted(started: Boolean) =
        JumpstartApplication::class.java.getDeclaredField("sdkInitialized").apply { isAccessible = true }.setBoolean(null, started)

    fun launch(): MainActivity = AppHarness.launch().get()

    /** Ends the app-open manager's watch of the process, which outlives the test otherwise (ServerRule ends the activities). */
    fun end() {
        process.removeObserver(app.appOpenAdManager)
        AdsStandIn.noFill = false
    }

    /** The ad events logged since [fresh], as "event:ad_type". */
    fun events(): List<String> = Firebase.analytics.events.drop(mark).map { "${it.first}:${it.second?.getString("ad_type")}" }

    fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun bannerContainer(activity: MainActivity): FrameLayout = activity.findViewById(R.id.banner_container)

    fun visit(activity: MainActivity, path: String) {
        activity.delegate.currentNavigator!!.route(activity.appUrls.url() + path)
        AppHarness.idleUntil { AppHarness.location(activity)!!.endsWith(path) }
        idle(1)
    }

    /** The SDK [sdk] never answers: its pending answer is taken off the main looper (whose queue has no public view). */
    fun neverAnswers(sdk: Class<*>) {
        repeat(20) {
            var message = ReflectionHelpers.getField<Message?>(Looper.getMainLooper().queue, "mMessages")
            while (message != null) {
                val callback = message.callback
                if (callback?.javaClass?.name?.startsWith(sdk.name + "$") == true) return message.target.removeCallbacks(callback)
                message = ReflectionHelpers.getField(message, "next")
            }
            shadowOf(Looper.getMainLooper()).runOneTask()
        }
        fail("${sdk.simpleName} was never asked")
    }
}
