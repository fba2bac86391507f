package com.dorvador.sdk.mediation

import androidx.annotation.Keep

/**
 * Listener that is invoked once the initialization of the SDK has completed.
 */
@Keep
interface InitializationListener {
    /**
     * Receives a list of adapter statuses rather than one success flag.
     */
    fun onInitializationComplete(adapterStatus: List<AdapterStatus>)
}
