/*
 * Detects a CORS failure in a response message and, when one is found, logs it and reports it to
 * an optional callback as JSON.
 */
package app.core;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class CorsChecker {

    public interface CorsCallback {
        void onCorsError(JSONObject jsonObject);
    }

    public final void checkCors(String responseMessage, CorsCallback corsCallback) {
        try {
            // Nothing is logged or reported unless the message matches; the callback may be null,
            // in which case only the log line is written.
            if (isMissingCorsHeader(responseMessage)) {
                Logger.log("CORS policy: No 'Access-Control-Allow-Origin' header is present on the requested resource", null, Log.VERBOSE, null);
                if (corsCallback != null) {
                    corsCallback.onCorsError(new JSONObject().put("message", "CORS policy: No 'Access-Control-Allow-Origin' header is present on the requested resource"));
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final boolean isMissingCorsHeader(String message) {
        return message != null && message.contains("Access-Control-Allow-Origin") && message.contains("'null'") && !message.contains("http://") && !message.contains("https://");
    }

    // Rethrows the checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
