/*
 * Adds open, close and failure reports to the shared click, impression and paid events.
 */
package com.dorvador.sdk.mediation

public interface MediationAppOpenCallback : MediationCallback {

    public fun onAdOpened(): Unit

    public fun onAdClosed(): Unit

    public fun onFailure(p0: AdError): Unit
}
