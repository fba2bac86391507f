/*
 * Load outcome: onSuccess takes the ad and returns a caller-chosen type; onFailure takes an
 * AdError.
 */
package com.dorvador.sdk.mediation

/**
 * MediationCallback here is a type parameter, not the interface.
 */
public interface MediationAdLoadCallback<MediationAdT, MediationCallback> {

    public fun onSuccess(p0: MediationAdT): MediationCallback

    public fun onFailure(mediationAdError: AdError): Unit
}
