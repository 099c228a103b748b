/*
 * Tests that hexPattern matches only a whole string of lowercase hex digits, rejecting uppercase,
 * a 0x prefix, a non-hex letter and surrounding whitespace.
 */
package app.core

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HexPatternsTest {
  @Test
  fun acceptsOnlyWholeLowercaseHexStrings() {
    listOf("0", "deadbeef", "0123456789abcdef").forEach { assertTrue(it, HexPatterns.hexPattern.matches(it)) }
    listOf("", "DEADBEEF", "0x1f", "abcg", " ab", "ab\n").forEach { assertFalse(it, HexPatterns.hexPattern.matches(it)) }
  }
}
