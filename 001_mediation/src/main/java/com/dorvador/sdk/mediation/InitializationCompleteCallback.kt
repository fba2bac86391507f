/*
 * Internal one-method callback for successful initialization, carrying no status data.
 */
package com.dorvador.sdk.mediation

internal interface InitializationCompleteCallback {
    fun onInitializationSucceeded()
}
