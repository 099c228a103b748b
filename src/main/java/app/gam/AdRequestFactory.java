package app.gam;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import io.bidmachine.ads.networks.gam.j_2;
import io.bidmachine.ads.networks.gam.t_2;

/**
 * Builds the Ad Manager request that targets the loader's bid within the unit.
 */
final class AdRequestFactory {

    private AdRequestFactory() {
    }

    static AdManagerAdRequest build(j_2 loader, t_2 unitData) {
        // The unit's key-values come first; the bid's keys win where both set one.
        Map<String, String> targeting = new LinkedHashMap<>(unitData.getTargeting());
        targeting.putAll(loader.getTargeting());
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        for (Map.Entry<String, String> entry : targeting.entrySet()) {
            builder.addCustomTargeting(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
