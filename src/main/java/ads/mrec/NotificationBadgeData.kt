/*
 * Holds the app and tab values sent in badge messages; either may be null.
 */
package ads.mrec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.app.components.NotificationBadgeData")
data class NotificationBadgeData(val app: Int?, val tab: Int?)
