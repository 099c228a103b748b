/*
 * Exercises the push messaging service under Robolectric. Messages are built from string pairs
 * into a RemoteMessage bundle and passed to onMessageReceived. The test then reads what the shadow
 * NotificationManager posted and unwraps the tap PendingIntent to its saved Intent. Token tests
 * set the signed-in state through AppHarness and read which tokens the ServerRule server recorded.
 * The last test feeds the tap intent into MainActivity to check where it routes.
 */
package com.velvotor.androidai.features.notifications

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.velvotor.androidai.AppHarness
import com.velvotor.androidai.ServerRule
import com.velvotor.androidai.main.MainActivity
import config.AppUrls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JumpstartMessagingServiceTest {
    @get:Rule val server = ServerRule()

    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications = shadowOf(manager)
    private val start = AppUrls(app).startUrl
    private val workout = "$start/workouts/1"

    /**
     * Each call builds and creates a new service instance, so calls within one test share no
     * service state.
     */
    private fun service() = Robolectric.buildService(JumpstartMessagingService::class.java).create().get()

    /**
     * The permission is set again before every delivery, so a denial from an earlier call does not
     * carry into the next one.
     */
    private fun receive(vararg pairs: Pair<String, String>, granted: Boolean = true) {
        if (granted) shadowOf(app).grantPermissions(POST_NOTIFICATIONS) else shadowOf(app).denyPermissions(POST_NOTIFICATIONS)
        service().onMessageReceived(RemoteMessage(Bundle().apply { pairs.forEach { (k, v) -> putString(k, v) } }))
    }

    /**
     * Keys with the "gcm.notification." prefix form the notification payload of the RemoteMessage,
     * while url and google.message_id travel as data. The defaults give the workout url and the id
     * "m1".
     */
    private fun message(url: String = workout, id: String = "m1") = arrayOf(
        "gcm.notification.title" to "Workout", "gcm.notification.body" to "Time to train", "url" to url, "google.message_id" to id,
    )

    /**
     * savedIntent is the Intent wrapped inside the PendingIntent, which is what a tap would
     * launch.
     */
    private fun tapIntent(n: Notification): Intent = shadowOf(n.contentIntent).savedIntent

    @Test
    fun notificationMessagePostsNotification() {
        receive(*message())
        // single() also fails if zero notifications or more than one were posted.
        val n = notifications.allNotifications.single()
        val channel = manager.getNotificationChannel("Default")
        assertEquals("Default" to "General notifications", channel.name to channel.description)
        assertEquals("Default", n.channelId)
        assertEquals("Workout", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Time to train", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(core.R.drawable.ic_notification, n.smallIcon.resId)
        assertEquals(app.getColor(core.R.color.notification_color), n.color)
        val tap = tapIntent(n)
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals(workout to "m1", tap.getStringExtra("url") to tap.getStringExtra("google.message_id"))
    }

    @Test
    fun blankUrlOrMessageIdDropsBothExtras() {
        // A whitespace-only url and an empty id are each tried. cancelAll removes the previous
        // pass's notification, so single() sees only the current one.
        for (blank in listOf(message(url = " "), message(id = ""))) {
            manager.cancelAll()
            receive(*blank)
            val tap = tapIntent(notifications.allNotifications.single())
            // The elvis expression is null only when both extras are absent, so a single blank
            // value must drop the other extra as well.
            assertNull(tap.getStringExtra("url") ?: tap.getStringExtra("google.message_id"))
        }
    }

    @Test
    fun nothingPostedWithoutPermissionOrNotificationPayload() {
        receive(*message(), granted = false)
        // This message has data keys but no title or body, so nothing is posted even though
        // permission is granted again.
        receive("url" to workout, "google.message_id" to "m2")
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun newTokenIsRegisteredWhenSignedIn() {
        AppHarness.device(signedIn = true)
        service().onNewToken("token-1")
        assertEquals(listOf("token-1"), server.server.notificationTokens)
    }

    @Test
    fun newTokenIsNotSentWhenSignedOut() {
        AppHarness.device(signedIn = false)
        service().onNewToken("token-2")
        assertTrue(server.server.notificationTokens.isEmpty())
    }

    @Test
    fun unreachableServerDoesNotCrashTheService() {
        AppHarness.device(signedIn = true)
        // With the server stopped, registering the token cannot reach it. The test passes as long
        // as onNewToken does not throw.
        server.server.stop()
        service().onNewToken("token-3")
    }

    @Test
    fun tappingNotificationRoutesItsUrlOnce() {
        AppHarness.device()
        receive(*message())
        val tap = tapIntent(notifications.allNotifications.single())
        val controller = Robolectric.buildActivity(MainActivity::class.java, tap).setup()
        assertTrue(AppHarness.idleUntil { AppHarness.location(controller.get()) == workout })

        // A second delivery carries the same message id but a different url. It must not navigate
        // again, so the location stays on the workout page.
        controller.newIntent(Intent(tap).putExtra("url", start))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(workout, AppHarness.location(controller.get()))
    }
}
