// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): AdValue (valueMicros, currencyCode, precisionType) passed to OnPaidEventListener.
package com.google.android.gms.ads;

public final class AdValue {
    public @interface PrecisionType {
        int UNKNOWN = 0;
        int ESTIMATED = 1;
        int PUBLISHER_PROVIDED = 2;
        int PRECISE = 3;
    }

    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    public AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public int getPrecisionType() { return precisionType; }
    public String getCurrencyCode() { return currencyCode; }
    public long getValueMicros() { return valueMicros; }

    @Override public String toString() { return valueMicros + " micros " + currencyCode + " (precision " + precisionType + ")"; }
}
