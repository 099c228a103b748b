/*
 * Maps a tab's icon key to a built-in filled Material icon. It lets the UI draw tab icons from
 * plain strings in the decoded data.
 */
@file:JvmName("NavigationTabDataKt")

package com.velvotor.androidai.http.models

import androidx.compose.material.icons.Icons
import androidx.compose.ui.graphics.vector.ImageVector

import androidx.compose.material.icons.filled.*

fun NavigationTabData.vectorIcon(): ImageVector {
    // Matching is exact and case-sensitive, so a null, unknown or differently cased key gets the
    // Menu icon.
    return when (icon) {
        "home" -> Icons.Filled.Home
        "workouts" -> Icons.Filled.PlayArrow
        "coaching" -> Icons.Filled.Person
        "ai" -> Icons.Filled.Star
        "settings" -> Icons.Filled.Settings
        "notifications" -> Icons.Filled.Notifications
        "announcement" -> Icons.Filled.Info
        else -> Icons.Filled.Menu
    }
}
