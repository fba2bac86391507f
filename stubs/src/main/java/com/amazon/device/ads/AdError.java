// Stand-in for the Amazon Publisher Services (APS) SDK (an ad service, not rebuilt): only the error's code and message.
package com.amazon.device.ads;

public class AdError {
    public enum ErrorCode { NO_FILL, INTERNAL_ERROR }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() { return code; }

    public String getMessage() { return message; }
}
