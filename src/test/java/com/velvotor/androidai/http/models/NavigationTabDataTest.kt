/*
 * Checks the JSON mapping and icon lookup of NavigationTabData. The snake-case key
 * show_notification_badge maps to the badge flag. When absent, the badge defaults to false and
 * count to 0. Encoding leaves out count at its default but writes the badge flag when it is set to
 * true.
 */
package com.velvotor.androidai.http.models

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Menu
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class NavigationTabDataTest {
  @Test
  fun decodesWithSerialNamesAndDefaults() {
    val full = Json.decodeFromString<NavigationTabData>(
      """{"title":"Inbox","path":"/inbox","icon":"notifications","show_notification_badge":true,"count":4}""",
    )
    assertEquals(NavigationTabData("Inbox", "/inbox", "notifications", true, 4), full)
    val bare = Json.decodeFromString<NavigationTabData>("""{"title":"Home","path":"/","icon":null}""")
    assertEquals(NavigationTabData("Home", "/", null, false, 0), bare)
    assertEquals(
      """{"title":"Home","path":"/","icon":"home","show_notification_badge":true}""",
      Json.encodeToString(NavigationTabData("Home", "/", "home", showNotificationBadge = true)),
    )
  }

  @Test
  fun vectorIconByNameWithAFallback() {
    assertSame(Icons.Filled.Home, NavigationTabData("Home", "/", "home").vectorIcon())
    // An unknown or null icon name falls back to the Menu icon, returning the same instance.
    assertSame(Icons.Filled.Menu, NavigationTabData("X", "/x", "unknown").vectorIcon())
    assertSame(Icons.Filled.Menu, NavigationTabData("X", "/x", null).vectorIcon())
  }
}
