/*
 * Serializable token request; @EncodeDefault keeps the default "fcm" platform in the JSON output.
 */
package com.velvotor.androidai.http.models

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class AddNotificationTokenRequest(
    val token: String,
    @EncodeDefault
    val platform: String = "fcm"
)
