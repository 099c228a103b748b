// Stand-in for Firebase Cloud Messaging: a message, read from the Bundle it arrives in ("from",
// "google.message_id", "gcm.notification.title"/"body"; every other key that is not a "google." or
// "gcm." key is data).
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {

    class Notification(val title: String?, val body: String?)

    val from: String?
        get() = bundle.getString("from")

    val messageId: String?
        get() = bundle.getString("google.message_id")

    val data: Map<String, String>
        get() = bundle.keySet()
            .filterNot { it == "from" || it.startsWith("google.") || it.startsWith("gcm.") }
            .mapNotNull { key -> bundle.getString(key)?.let { key to it } }
            .toMap()

    /** Null for a data-only message. */
    val notification: Notification?
        get() = if (bundle.keySet().none { it.startsWith("gcm.notification.") }) null
        else Notification(bundle.getString("gcm.notification.title"), bundle.getString("gcm.notification.body"))
}
