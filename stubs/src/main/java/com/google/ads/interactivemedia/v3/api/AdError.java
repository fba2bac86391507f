// Stand-in for the Google IMA SDK (an ad service, not rebuilt): only the members the SDK calls.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    /** IMA's VAST_EMPTY_RESPONSE code, reported when no ad is returned (no fill). */
    public static final int VAST_EMPTY_RESPONSE = 1009;
    /** IMA's FAILED_TO_REQUEST_ADS code. */
    public static final int FAILED_TO_REQUEST_ADS = 1005;

    private final int errorCodeNumber;

    public AdError(int errorCodeNumber, String message) {
        super(message);
        this.errorCodeNumber = errorCodeNumber;
    }

    public int getErrorCodeNumber() {
        return errorCodeNumber;
    }
}
