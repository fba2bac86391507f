/*
 * Defers loading the ad configuration from the manager's provider until invoked.
 */
package com.dorvador.sdk.mediation

internal class AdConfigurationLambda(
    private val manager: DorvaDorMediationManager
) : () -> Any? {
    override fun invoke(): Any? {
        return manager.adConfigurationProvider.loadAdConfiguration()
    }
}
