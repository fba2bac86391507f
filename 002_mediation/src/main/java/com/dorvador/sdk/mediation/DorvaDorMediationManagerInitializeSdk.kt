/*
 * Reports adapter statuses to the optional initialization listener first, then starts preloading
 * ads with the given context and configuration.
 */
package com.dorvador.sdk.mediation

import android.content.Context

internal suspend fun DorvaDorMediationManager.preloadAdsAfterInitialization(
    listener: InitializationListener?,
    adapters: List<AdapterStatus>,
    context: Context,
    dorvaDorConfig: AdConfiguration
) {
    listener?.onInitializationComplete(adapters)
    preloadAds(context, dorvaDorConfig)
}
