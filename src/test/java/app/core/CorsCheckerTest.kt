/*
 * Tests CORS error detection. One exact console message counts as a missing header and is reported
 * under a fixed message. That report goes to the callback when one is given, and to the log when
 * the callback is null. Messages that only resemble it, including the same text with an origin
 * appended, produce neither a callback nor a log entry.
 */
package app.core

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CorsCheckerTest {
  private val checker = CorsChecker()
  private val missing = "Blocked by CORS policy: the 'Access-Control-Allow-Origin' value 'null' is not allowed"
  private val expected = "CORS policy: No 'Access-Control-Allow-Origin' header is present on the requested resource"

  @Test
  fun missingHeaderIsLoggedAndPassedToTheCallback() {
    val received = mutableListOf<JSONObject>()
    checker.checkCors(missing) { received += it }
    assertEquals(listOf(expected), received.map { it.getString("message") })

    ShadowLog.clear()
    // With no callback, the same message goes to the log instead.
    checker.checkCors(missing, null)
    assertEquals(listOf(expected), ShadowLog.getLogs().map { it.msg })
  }

  @Test
  fun otherMessagesDoNotCount() {
    assertTrue(checker.isMissingCorsHeader(missing))
    listOf(
      null,
      "Access-Control-Allow-Origin is missing",
      "origin 'null' refused",
      "$missing for http://localhost",
      "$missing for https://localhost",
    ).forEach { assertFalse(it, checker.isMissingCorsHeader(it)) }

    ShadowLog.clear()
    // The callback throws, so reaching the log check proves it was never called.
    checker.checkCors("$missing for https://localhost") { throw AssertionError("called") }
    assertTrue(ShadowLog.getLogs().isEmpty())
  }
}
