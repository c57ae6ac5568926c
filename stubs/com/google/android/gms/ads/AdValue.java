// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): not served; plain replacement that lets the project's code run.
package com.google.android.gms.ads;

/** Revenue of one paid event. */
public final class AdValue {

    private static final int PRECISION_ESTIMATED = 1;

    private final String currencyCode;
    private final long valueMicros;

    public AdValue(String currencyCode, long valueMicros) {
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    /** Stand-in values are estimates. */
    public int getPrecisionType() {
        return PRECISION_ESTIMATED;
    }

    @Override
    public String toString() {
        return "AdValue{" + valueMicros + " micros " + currencyCode + ", estimated}";
    }
}
