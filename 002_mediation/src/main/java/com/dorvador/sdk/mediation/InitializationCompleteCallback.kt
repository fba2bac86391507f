/*
 * Callback reporting whether initialization succeeded, or failed with an optional message.
 */
package com.dorvador.sdk.mediation

interface InitializationCompleteCallback {
    fun onInitializationSucceeded()
    fun onInitializationFailed(error: String?)
}
