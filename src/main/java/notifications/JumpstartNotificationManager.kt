package notifications

import android.app.NotificationManager
import android.content.Context
import ads.mrec.NotificationBadgeData
import com.google.firebase.messaging.FirebaseMessaging
import data.NotificationRepository
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Badge counts from the web pages, posted notifications and the messaging token.
 */
class JumpstartNotificationManager(
    private val context: Context,
    private val notificationRepository: NotificationRepository,
) {
    private val counts = MutableStateFlow(0)

    // The count for the tabs that show a notification badge.
    val badgeCounts: StateFlow<Int> = counts.asStateFlow()

    // The page's tab count; no badge data (or no tab count) means no badge.
    fun update(badge: NotificationBadgeData?) {
        counts.value = badge?.tab ?: 0
    }

    // Cancels the posted notification with this id, or all of them for null.
    fun cancel(id: Int?) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (id == null) manager.cancelAll() else manager.cancel(id)
    }

    /**
     * Gets the current messaging token and registers it with the server.
     */
    suspend fun refreshToken() {
        val token = suspendCancellableCoroutine { continuation ->
            // The listener runs on the thread that completes the task, not the main thread.
            FirebaseMessaging.getInstance().token.addOnCompleteListener({ it.run() }) { task ->
                if (task.isSuccessful) {
                    continuation.resume(task.result)
                } else {
                    continuation.resumeWithException(task.exception ?: IllegalStateException("No messaging token"))
                }
            }
        }
        notificationRepository.registerToken(token)
    }
}
