/*
 * Serves a custom-event ad request from the mediation manager's ad cache, reporting setup problems
 * to the given listener instead of throwing.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ULID
import com.dorvador.sdk.mediation.util.sdkDebugLog

internal suspend fun loadAdForCustomEvent(
    adRequestConfiguration: AdRequestConfiguration,
    dorvadorMediationManagerInstance: DorvaDorMediationManager,
    mediationAdListener: MediationAdListener
) {

    sdkDebugLog("CustomMediationEvent", "DorvaDorMediationManager loadAdForCustomEvent called")

    // Suspends until initialization returns, so the configuration below is read only afterwards.
    dorvadorMediationManagerInstance.ensureSdkIsInitialized()
    sdkDebugLog("CustomMediationEvent", "SDK and preload job completed")

    // A missing configuration fails with code 1 and stops here.
    val config = dorvadorMediationManagerInstance.adConfiguration
        ?: run {
            mediationAdListener.onFailure(
                AdError(
                    errorCode = 1,
                    errorMessage = "Config not found"
                )
            )
            return
        }

    // An unknown placement id fails with code 2, and nothing is dispatched.
    val placement = dorvadorMediationManagerInstance
        .findPlacementById(config = config, placementId = adRequestConfiguration.placement)
        ?: run {
            mediationAdListener.onFailure(
                AdError(
                    errorCode = 2,
                    errorMessage = "Placement not found"
                )
            )
            return
        }

    // Each call gets a fresh ULID request id and is marked as not triggered by a click.
    dorvadorMediationManagerInstance.dispatchAdLoadedEventFromAdsCache(
        reqId = ULID.generate(),
        placement = placement,
        listener = mediationAdListener,
        adRequestConfiguration = adRequestConfiguration,
        clickedOnRequest = false
    )
}
