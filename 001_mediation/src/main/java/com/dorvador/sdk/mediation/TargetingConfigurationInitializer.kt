/*
 * Supplies the targeting configuration on demand by reading the manager's current provider on each
 * invocation.
 */
package com.dorvador.sdk.mediation

internal class TargetingConfigurationInitializer(
    private val manager: DorvaDorMediationManager
) : () -> AdTargetingConfiguration {

    override fun invoke(): AdTargetingConfiguration {
        return manager.adConfigurationProvider.getConfiguration()
    }
}
