/*
 * Contract for receiving keyed string messages and Event objects.
 */
package app.core;

public interface EventListener {
    void onMessage(String key, String msg);
    void onEvent(Event event);
}
