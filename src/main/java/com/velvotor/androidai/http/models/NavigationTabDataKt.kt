@file:JvmName("NavigationTabDataKt")

package com.velvotor.androidai.http.models

import androidx.compose.material.icons.Icons
import androidx.compose.ui.graphics.vector.ImageVector

import Y.c_2
import Y.e_2
import Y.f_2
import Y.g_2
import Y.h_2
import Y.i_2

/**
 * A null or unrecognized icon name falls to the else branch, so every tab still gets a vector
 * icon.
 */
fun NavigationTabData.vectorIcon(): ImageVector {
    return when (icon) {
        "home" -> Y.d_2.a(Icons.a_3.a)
        "workouts" -> c_2.a(Icons.a_3.a)
        "coaching" -> f_2.a(Icons.a_3.a)
        "ai" -> g_2.a(Icons.a_3.a)
        "settings" -> i_2.a(Icons.a_3.a)
        "notifications" -> e_2.a(Icons.a_3.a)
        "announcement" -> Y.a_2.a(Icons.a_3.a)
        else -> h_2.a(Icons.a_3.a)
    }
}
