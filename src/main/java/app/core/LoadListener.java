/*
 * Callback contract for load progress: ready, error with cause, completion, cancellation.
 */
package app.core;

public interface LoadListener {
    void onReady();
    void onError(Throwable error);
    void onComplete();
    void onCancel();
}
