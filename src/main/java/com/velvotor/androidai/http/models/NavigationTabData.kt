/*
 * Describes one navigation tab decoded from serialized data; a missing badge flag or count falls
 * back to false or zero.
 */
package com.velvotor.androidai.http.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NavigationTabData(
    val title: String,
    val path: String,
    val icon: String?,
    @SerialName("show_notification_badge")
    val showNotificationBadge: Boolean = false,
    val count: Int = 0,
)
