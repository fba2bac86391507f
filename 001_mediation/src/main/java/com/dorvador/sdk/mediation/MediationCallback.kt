/*
 * Events all formats share: clicks, impressions, and paid events with eCpmPayLoad, currency and
 * precision.
 */
package com.dorvador.sdk.mediation

public interface MediationCallback {

    public fun onAdClicked(): Unit

    public fun onAdImpression(): Unit

    public fun onPaidEvent(eCpmPayLoad: Double, currencyCode: String, precision: String): Unit
}
