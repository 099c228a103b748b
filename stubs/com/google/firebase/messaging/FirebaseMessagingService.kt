// Stand-in for Firebase Cloud Messaging's service (its messaging server can't be had): the base of
// the app's messaging service. Messages and new tokens reach it only through a test's own calls.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
