// Stand-in for Firebase Cloud Messaging's token source (its server can't be had): the token is
// issued on the device, once per install (a random UUID kept in the app's SharedPreferences
// "firebase_messaging").
package com.google.firebase.messaging

import android.app.ActivityThread
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor(private val context: Context) {

    val token: Task<String>
        get() = synchronized(FirebaseMessaging) {
            val prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
            val token = prefs.getString("token", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
            Tasks.forResult(token)
        }

    companion object {
        /** For the running application (Firebase, too, finds it without being told). */
        @JvmStatic
        fun getInstance(): FirebaseMessaging = FirebaseMessaging(ActivityThread.currentApplication())
    }
}
