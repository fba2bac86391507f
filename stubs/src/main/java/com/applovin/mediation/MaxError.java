// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): only code and message, which the SDK reads.
package com.applovin.mediation;

public class MaxError {
    /** MAX's no-fill error code (MaxErrorCode.NO_FILL). */
    public static final int NO_FILL = 204;

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }
}
