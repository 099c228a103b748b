/*
 * Tests a per-type event limiter built from a count and a window in seconds. Events pass through
 * unchanged up to the count. The next one becomes a single ErrorEvent that names the type, after
 * which that type is dropped while other types still pass.
 */
package app.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class EventRateLimiterTest {
  private fun event(type: String, at: Long) = Event(EventType(type), at)

  @Test
  fun passesUpToTheLimitThenOneErrorEventThenBlocksTheType() {
    val limiter = EventRateLimiter(3, 10)
    repeat(3) { val e = event("click", it * 100L); assertSame(e, limiter.filter(e)) }

    val error = limiter.filter(event("click", 400)) as ErrorEvent
    assertEquals(EventError.Reason.TOO_MANY_EVENTS, error.reason)
    assertEquals("click", error.value)

    assertNull(limiter.filter(event("click", 500)))
    // Even a minute later the type stays blocked, so a new window does not lift the block.
    assertNull(limiter.filter(event("click", 60_000)))
    val other = event("view", 600)
    assertSame(other, limiter.filter(other))
    assertNull(limiter.filter(null))
  }

  @Test
  fun theCountRestartsOnlyOnceMoreThanTheWindowHasPassed() {
    val limiter = EventRateLimiter(2, 10)
    limiter.filter(event("click", 0))
    limiter.filter(event("click", 1_000))
    // 11 s after the first event: a new window starting here.
    val restarted = event("click", 11_000)
    assertSame(restarted, limiter.filter(restarted))
    // 10.999 s into the new window truncates to 10, which is not past it.
    limiter.filter(event("click", 12_000))
    // The events at 11 s and 12 s fill the limit of 2, so this third event in the same window
    // comes back as an error.
    assertEquals(ErrorEvent::class.java, limiter.filter(event("click", 21_999))!!.javaClass)
  }
}
