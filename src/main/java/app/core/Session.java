/*
 * Contract for a session's prepare, finish and clear steps, including preparing from VastData.
 */
package app.core;

public interface Session {
    void finish();
    void prepare();
    void clear();
    void prepareFor(VastData vast);
}
