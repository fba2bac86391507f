// Stand-in for the Amazon Publisher Services (APS) SDK (an ad service, not rebuilt): only the display/video custom targeting maps of a bid built from the requested slot and size.
package com.amazon.device.ads;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DTBAdResponse {
    final String slotUUID;
    final String pricePoint;
    final String bidId;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final boolean video;

    DTBAdResponse(DTBAdSize size) {
        slotUUID = size.slotUUID;
        video = size.video;
        pricePoint = size.interstitial ? "amzn_p_interstitial" : "amzn_p_" + size.width + "x" + size.height;
        bidId = "bid-" + slotUUID + "-" + Long.toHexString(System.nanoTime());
        params.put("amzn_b", Collections.singletonList(bidId));
        params.put("amzn_h", Collections.singletonList("standin.amazon-adsystem"));
        params.put("amznslots", Collections.singletonList(pricePoint));
        params.put("amznp", Collections.singletonList(pricePoint));
    }

    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        return video ? Collections.emptyMap() : Collections.unmodifiableMap(params);
    }

    public Map<String, List<String>> getDefaultVideoAdsRequestCustomParams() {
        return video ? Collections.unmodifiableMap(params) : Collections.emptyMap();
    }
}
