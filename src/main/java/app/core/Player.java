/*
 * Contract for a video player: source, playback control, release, callback, and deciding whether a
 * web request is overridden.
 */
package app.core;

import android.webkit.WebResourceRequest;

public interface Player {
    void setSource(VideoSource source);
    void start();
    void pause();
    void release();
    void setCallback(PlayerCallback callback);
    boolean shouldOverrideRequest(WebResourceRequest request, boolean isMainFrame, boolean isForward);
}
