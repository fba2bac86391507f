// Stand-in for the Amazon Publisher Services (APS) SDK (an ad service, not rebuilt): the bid callback the SDK implements.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
