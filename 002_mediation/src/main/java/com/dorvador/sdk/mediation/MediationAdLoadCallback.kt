/*
 * Generic load result: success hands back the ad and may return a callback.
 */
package com.dorvador.sdk.mediation

interface MediationAdLoadCallback<in MediationAdT, MediationCallback> {

    fun onSuccess(ad: MediationAdT): MediationCallback?

    fun onFailure(error: AdError?)
}
