/*
 * Forwards full-screen ad events from the Google Mobile Ads SDK to a J_2 listener, mapping each
 * SDK callback onto one or two listener calls.
 */
package app.gam;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import io.bidmachine.ads.networks.gam.J_2;

class FullScreenCallbackAdapter extends FullScreenContentCallback {

    private final J_2 listener;

    FullScreenCallbackAdapter(J_2 listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClicked() {
        listener.onAdClicked();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Dismissal calls d() first and onAdClosed second.
        listener.d();
        listener.onAdClosed();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Show failures use pa.a_2.r with the SDK's code and message.
        listener.a(new pa.a_2(pa.a_2.r, adError.getCode(), adError.getMessage()));
    }

    @Override
    public void onAdImpression() {
        listener.e0();
    }
}
