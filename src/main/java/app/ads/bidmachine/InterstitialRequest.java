/*
 * Interstitial ad request whose Builder holds the placement config and turns it into request
 * parameters. The builder's base flow calls createAdRequestParameters and then build. build casts
 * the parameters and hands them to createRequest, the only path to the private constructor.
 */
package app.ads.bidmachine;

import io.bidmachine.AdContentType;
import io.bidmachine.AdFormat;
import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;
import io.bidmachine.AdRequestParameters;
import io.bidmachine.FullScreenAdRequest;
import io.bidmachine.FullScreenAdRequestParameters;

public final class InterstitialRequest extends FullScreenAdRequest {

    private InterstitialRequest(FullScreenAdRequestParameters builderParams) {
        super(builderParams);
    }

    public static final class Builder extends FullScreenAdRequest.FullScreenRequestBuilder {

        public Builder(AdPlacementConfig placementConfig) {
            super(placementConfig);
        }

        @Override
        public Builder setAdContentType(AdContentType contentType) {
            // The config is rebuilt rather than edited, so each content type change replaces the
            // whole format with an interstitial one.
            adPlacementConfig = adPlacementConfig.newBuilder(AdFormat.createInterstitial(contentType)).build();
            return this;
        }

        @Override
        protected FullScreenAdRequestParameters createAdRequestParameters() {
            // Reads the placement config as it stands at this call, so setAdContentType must run
            // before it.
            return new InterstitialRequestParameters(adPlacementConfig);
        }

        @Override
        protected AdRequest build(AdRequestParameters adRequestParameters) {
            return createRequest((FullScreenAdRequestParameters) adRequestParameters);
        }

        protected InterstitialRequest createRequest(FullScreenAdRequestParameters fullScreenAdRequestParameters) {
            return new InterstitialRequest(fullScreenAdRequestParameters);
        }

    }

}
