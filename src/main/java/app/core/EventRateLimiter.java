/*
 * Caps how many events of each type pass through within a time window, keyed by EventType in three
 * insertion-ordered collections. filter records the first timestamp of a type, restarts the window
 * when it has expired, then counts the event. The event that pushes the count past maxEvents is
 * swapped for one error event, and its type is blocked.
 */
package app.core;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class EventRateLimiter {
    public int windowSeconds;
    public final Map<EventType, Long> firstSeen;
    public final Map<EventType, Integer> counts;
    public final Set<EventType> blocked;
    public int maxEvents;

    public EventRateLimiter(int maxEvents, int windowSeconds) {
        this.maxEvents = maxEvents;
        this.windowSeconds = windowSeconds;
        this.firstSeen = new LinkedHashMap<>();
        this.counts = new LinkedHashMap<>();
        this.blocked = new LinkedHashSet<>();
    }

    // Returns the event, a single error event once the limit is exceeded, or null while its type is blocked.
    public final synchronized Event filter(Event event) {
        if (event == null) {
            return null;
        }
        recordFirstSeen(event);
        // Elapsed time uses whole seconds: with windowSeconds 60 and a first event at 0 ms, one at
        // 60,999 ms gives 60 and keeps the window, while one at 61,000 ms gives 61 and resets it.
        if (getElapsedSeconds(event) > windowSeconds) {
            reset(event);
        }
        // No method here removes a type from blocked, so a reset clears its count but later events
        // of that type still return null.
        if (blocked.contains(event.getType())) {
            return null;
        }
        // With maxEvents 3, the first three events return themselves and the fourth gets the
        // error.
        return increment(event) > maxEvents ? tooManyEvents(event) : event;
    }

    public final void recordFirstSeen(Event event) {
        if (!firstSeen.containsKey(event.getType())) {
            putFirstSeen(event);
        }
    }

    public final void putFirstSeen(Event event) {
        firstSeen.put(event.getType(), event.getTimestamp());
    }

    public final long getElapsedSeconds(Event event) {
        return (event.getTimestamp() - getFirstSeen(event)) / 1000;
    }

    public final long getFirstSeen(Event event) {
        Long firstSeen = this.firstSeen.get(event.getType());
        return firstSeen != null ? firstSeen : event.getTimestamp();
    }

    public final int increment(Event event) {
        int newCount = getCount(event) + 1;
        counts.put(event.getType(), newCount);
        return newCount;
    }

    public final int getCount(Event event) {
        Integer count = counts.get(event.getType());
        return count != null ? count : 0;
    }

    public final Event tooManyEvents(Event event) {
        ErrorEvent error = new ErrorEvent(EventError.Reason.TOO_MANY_EVENTS, event.getType().getValue(), null, null, null, null, 60, null);
        blocked.add(event.getType());
        return error;
    }

    public final void reset(Event event) {
        putFirstSeen(event);
        counts.remove(event.getType());
    }
}
