// Stand-in for the Amazon Publisher Services (APS) SDK (an ad service, not rebuilt): only createAdManagerAdRequestBuilder (a GAM request builder carrying the bid's targeting).
package com.amazon.device.ads;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import java.util.List;
import java.util.Map;

public class DTBAdUtil {
    public static AdManagerAdRequest.Builder createAdManagerAdRequestBuilder(DTBAdResponse response) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        for (Map.Entry<String, List<String>> e : response.getDefaultDisplayAdsRequestCustomParams().entrySet()) {
            builder.addCustomTargeting(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, List<String>> e : response.getDefaultVideoAdsRequestCustomParams().entrySet()) {
            builder.addCustomTargeting(e.getKey(), e.getValue());
        }
        return builder;
    }
}
