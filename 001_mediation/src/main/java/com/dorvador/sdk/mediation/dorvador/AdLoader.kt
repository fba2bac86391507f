package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration

/**
 * Loader for mediation ad requests.
 */
interface AdLoader {

    /**
     * Loads an ad of the given type and reports the result to the listener.
     */
    fun loadAd(
        configuration: MediationAdConfiguration,
        context: Context,
        adType: AdType,
        listener: AdListener
    )

    /**
     * Fires a tracking URL.
     */
    fun recordTrackers(url: String)
}
