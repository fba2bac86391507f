/*
 * Adds open and close to the shared events; unlike the app-open callback, it has no failure
 * report.
 */
package com.dorvador.sdk.mediation

public interface MediationInterstitialCallback : MediationCallback {

    public fun onAdOpened(): Unit

    public fun onAdClosed(): Unit
}
