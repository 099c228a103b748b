package app.core

/** Names a kind of event; EventRateLimiter counts and blocks per type. */
data class EventType(val value: String)

/** Something that happened, at timestamp milliseconds. */
open class Event(val type: EventType, val timestamp: Long = System.currentTimeMillis())

class EventError {
  enum class Reason { TOO_MANY_EVENTS }
}

/**
 * Stands for events that were dropped; value names what failed (for TOO_MANY_EVENTS, the event
 * type). A null timestamp means now.
 */
class ErrorEvent(
  val reason: EventError.Reason,
  val value: String,
  val message: String?,
  val cause: Throwable?,
  val source: String?,
  val details: Map<String, String>?,
  val retryAfterSeconds: Int,
  timestamp: Long?,
) : Event(EventType("error"), timestamp ?: System.currentTimeMillis())
