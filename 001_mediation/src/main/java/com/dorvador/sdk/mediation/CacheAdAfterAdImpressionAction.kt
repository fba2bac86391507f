/*
 * Refills the ad cache for a request configuration after an impression, holding the manager's
 * cacheAdMutex so such refills run one at a time.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

internal class CacheAdAfterAdImpressionAction(
    private val manager: DorvaDorMediationManager,
    private val configuration: AdRequestConfiguration,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        manager.cacheAdMutex.withLock {
            manager.cacheAd(configuration, null)
        }
    }
}
