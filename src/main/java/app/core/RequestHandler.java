/*
 * Contract for dispatching a request config with an id, client hints and callback.
 */
package app.core;

public interface RequestHandler {
    void dispatch(RequestConfig config, String requestId, ClientHints clientHints, RequestCallback callback);
}
