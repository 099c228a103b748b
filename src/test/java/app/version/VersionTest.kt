/*
 * Checks Version.parse and the ordering and equality of the values it returns.
 */
package app.version

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class VersionTest {
  private fun v(text: String) = Version.parse(text)!!

  @Test
  fun parsesThreePartsWithAnOptionalDescription() {
    assertEquals("1.2.3", v("1.2.3").toString())
    assertEquals("10.0.7-beta.2", v("10.0.7-beta.2").toString())
    assertEquals(listOf(10, 0, 7), v("10.0.7-beta.2").run { listOf(major, minor, patch) })
  }

  @Test
  fun rejectsMalformedStrings() {
    // Each must give null, not throw: missing or extra parts, letters, a prefix, a leading sign or
    // an empty description.
    listOf(null, "", "  ", "1.2", "1.2.3.4", "a.b.c", "1.2.3-", "v1.2.3", "-1.2.3").forEach {
      assertNull(it, Version.parse(it))
    }
  }

  @Test(expected = NumberFormatException::class)
  fun aPartBeyondIntRangeThrows() {
    // A part too large for an Int throws instead of giving null.
    Version.parse("1.99999999999.0")
  }

  @Test
  fun ordersNumericallyByMajorMinorPatch() {
    // Parts compare as numbers, so 1.2.10 sorts after 1.2.3 and 1.10.0 after both, unlike string
    // order.
    val sorted = listOf("1.10.0", "0.9.9", "1.2.10", "1.2.3", "2.0.0").map(::v).sorted()
    assertEquals(listOf("0.9.9", "1.2.3", "1.2.10", "1.10.0", "2.0.0"), sorted.map { it.toString() })
  }

  @Test
  fun equalityIgnoresTheDescription() {
    assertEquals(v("1.0.0"), v("1.0.0-beta"))
    assertEquals(v("1.0.0").hashCode(), v("1.0.0-beta").hashCode())
    assertEquals(0, v("1.0.0").compareTo(v("1.0.0-beta")))
    assertNotEquals(v("1.0.0"), v("1.0.1"))
    assertNotEquals(v("1.0.0"), "1.0.0")
  }
}
