/*
 * A no-argument callback that only asks the manager to cache an ad for its configuration, with no
 * view count or event log.
 */
package com.dorvador.sdk.mediation

internal class CacheAdAfterImpressionTask(
    private val manager: DorvaDorMediationManager,
    private val configuration: AdRequestConfiguration
) : () -> Unit {

    override fun invoke() {
        manager.cacheAdAfterAdImpression(configuration = configuration)
    }

}
