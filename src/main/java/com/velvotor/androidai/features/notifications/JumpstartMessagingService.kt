/*
 * Receives push messages and token refreshes through the Firebase messaging service, with Hilt
 * injecting the repositories, dispatchers and exception handler. A message that carries a
 * notification payload becomes a system notification whose tap opens MainActivity. When both are
 * present, the message id and the data payload's url travel with it as extras. A refreshed token
 * is sent to the API only for a logged-in user, and the service thread waits until that upload
 * finishes. The notification channel is registered before each notification is built, and its id
 * must match the one the builder uses.
 */
package com.velvotor.androidai.features.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.velvotor.androidai.main.MainActivity
import com.google.firebase.messaging.RemoteMessage
import core.R
import dagger.hilt.android.AndroidEntryPoint
import data.NotificationRepository
import data.UserRepository
import coroutines.AppDispatchers
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logcat.logcat
import util.NotificationPermissions

@AndroidEntryPoint
class JumpstartMessagingService : Hilt_JumpstartMessagingService() {

  /**
   * Hilt fills these in during super.onCreate, so they must not be read before that call has run.
   */
  @Inject lateinit var notificationRepository: NotificationRepository
  @Inject lateinit var userRepository: UserRepository
  @Inject lateinit var coroutineExceptionHandler: CoroutineExceptionHandler
  @Inject lateinit var dispatchers: AppDispatchers

  override fun onCreate() {
    super.onCreate()
    logcat { "Messaging Service Created" }
  }

  /**
   * A message without a notification part is only logged here and produces no notification, even
   * if it has a data payload.
   */
  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    super.onMessageReceived(remoteMessage)
    logcat { "Message received from: ${remoteMessage.from}" }

    // The url is null when the data map is empty or lacks the key; either case becomes an empty
    // string when passed on below.
    val url = if (remoteMessage.data.isNotEmpty()) {
      logcat { "Message data payload: ${remoteMessage.data}" }
      remoteMessage.data["url"]
    } else null

    remoteMessage.notification?.let {
      logcat { "Message Notification Body: ${it.body}" }
      // messageId may be null; fall back to an empty string
      showNotification(it, remoteMessage.messageId ?: "", url ?: "")
    }
  }
  /**
   * Called when Firebase issues a new registration token. A token that arrives while the user is
   * logged out is dropped by this method rather than stored.
   */
  override fun onNewToken(token: String) {
    super.onNewToken(token)
    logcat { "New FCM Token delivered via service" }
    if (userRepository.isLoggedIn()) {
      // runBlocking joins the launched job, so onNewToken returns only after registerToken
      // finishes on the IO dispatcher; the job is its own root, so a failure goes to the handler.
      runBlocking(coroutineExceptionHandler) {
        CoroutineScope(dispatchers.io + coroutineExceptionHandler).launch {
          logcat { "Persisting new notification token to the API" }
          notificationRepository.registerToken(token)
        }.join()
      }
    } else {
      logcat { "User not logged in, not sending FCM token to API." }
    }
  }

  private fun showNotification(notification: RemoteMessage.Notification, messageId: String, url: String) {
    createNotificationChannel()

    // pass notification info through the launch intent
    val intent = Intent(this, MainActivity::class.java).apply {
      // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK replaces any
      // existing task, so MainActivity starts fresh with these extras.
      flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
      // set the action to the current time
      action = SystemClock.uptimeMillis().toString()

      // Both values must be non-blank. For example, a message with a url but a null message id
      // gets an empty id, so neither extra is set.
      if (url.isNotBlank() && messageId.isNotBlank()) {
        this@JumpstartMessagingService.logcat { "URL from Notification: $url (google.message_id: $messageId" }
        putExtra("google.message_id", messageId)
        putExtra("url", url)
      } else {
        this@JumpstartMessagingService.logcat { "Message ID or URl was blank, notification url and message ID not set in intent extras. MessageId: $messageId, Url: $url" }
      }
    }

    // FLAG_IMMUTABLE fixes the intent as built here; the extras cannot be altered when the
    // PendingIntent is sent.
    val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    // This channel ID must match the one created in createNotificationChannel.
    val builder = NotificationCompat.Builder(this, "Default")
      .setSmallIcon(R.drawable.ic_notification)
      .setColor(this@JumpstartMessagingService.getColor(R.color.notification_color))
      .setContentTitle(notification.title)
      .setContentText(notification.body)
      .setContentIntent(pendingIntent)
      .setPriority(NotificationCompat.PRIORITY_DEFAULT)
      .setAutoCancel(true)

    with(NotificationManagerCompat.from(this@JumpstartMessagingService)) {
      // Uptime serves as the id, so successive notifications normally get different ids and do not
      // replace one another.
      val notificationId = SystemClock.uptimeMillis().toInt()

      // notify only if granted
      if (NotificationPermissions.hasPermission(this@JumpstartMessagingService)) {
          // Without notification permission, the notification is built but not posted, and nothing
          // reports that to the sender.
          notify(notificationId, builder.build())
      }
    }
  }

  private fun createNotificationChannel() {
    // Name and description come from resources, so re-registering an existing channel refreshes
    // them in the current locale while its importance stays as first set.
    val name = getString(R.string.notification_channel_name)
    val descriptionText = getString(R.string.notification_channel_description)
    val importance = NotificationManager.IMPORTANCE_DEFAULT
    val channel = NotificationChannel("Default", name, importance).apply {
      description = descriptionText
    }
    // register the channel with the system; you can't change the importance
    // or other notification behaviors after this
    val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.createNotificationChannel(channel)
  }

  companion object
}
