// Stand-in for the Amazon Publisher Services (APS) SDK (an ad service, not rebuilt): only setSizes and loadAd. loadAd answers on the main thread with a bid built from the first size; a slot id containing "nofill" answers onFailure(NO_FILL, "No fill"); no sizes or a failed init answers onFailure(INTERNAL_ERROR).
package com.amazon.device.ads;

public class DTBAdRequest {
    private DTBAdSize size;

    public DTBAdRequest() {}

    public void setSizes(DTBAdSize... sizes) {
        size = null;
        if (sizes != null) {
            for (DTBAdSize s : sizes) {
                if (s != null) { size = s; break; }
            }
        }
    }

    public void loadAd(DTBAdCallback callback) {
        final DTBAdSize s = size;
        AdRegistration.runOnMain(() -> {
            if (AdRegistration.state == AdRegistration.FAILED) {
                callback.onFailure(new AdError(AdError.ErrorCode.INTERNAL_ERROR, "Amazon SDK initialization failed"));
            } else if (s == null) {
                callback.onFailure(new AdError(AdError.ErrorCode.INTERNAL_ERROR, "No ad size set"));
            } else if (s.slotUUID != null && s.slotUUID.contains("nofill")) {
                callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No fill"));
            } else {
                callback.onSuccess(new DTBAdResponse(s));
            }
        });
    }
}
