/*
 * Supplies ad and targeting configuration, either of which may be null.
 */
package com.dorvador.sdk.mediation

interface AdConfigurationProvider {
    fun getAdConfiguration(): AdConfiguration?
    fun getTargetingConfig(): TargetingConfig?
}
