// Stand-in for the Vungle / Liftoff Monetize SDK (an ad service, not rebuilt); the SDK reads code and errorMessage.
package com.vungle.ads;

public class VungleError {
    static final int SDK_INIT_FAILED = 3;
    static final int AD_NOT_LOADED = 210;
    static final int NO_SERVE = 10001;

    private final int code;
    private final String errorMessage;

    public VungleError(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() { return code; }

    public String getErrorMessage() { return errorMessage; }
}
