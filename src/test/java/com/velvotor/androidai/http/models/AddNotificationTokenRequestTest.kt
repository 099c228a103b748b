/*
 * Checks the token request's JSON: platform defaults to "fcm", is written even when left at that
 * default, and may be missing when decoding.
 */
package com.velvotor.androidai.http.models

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class AddNotificationTokenRequestTest {
  @Test
  fun platformIsAlwaysEncodedAndDefaultsToFcm() {
    assertEquals("""{"token":"t1","platform":"fcm"}""", Json.encodeToString(AddNotificationTokenRequest("t1")))
    assertEquals("""{"token":"t1","platform":"apns"}""", Json.encodeToString(AddNotificationTokenRequest("t1", "apns")))
    assertEquals(AddNotificationTokenRequest("t1"), Json.decodeFromString<AddNotificationTokenRequest>("""{"token":"t1"}"""))
  }
}
