/*
 * Maps each remote configuration type to its provider; S3BUCKET, the only type, yields
 * S3RemoteConfiguration.
 */
package com.dorvador.sdk.mediation

object RemoteConfigurationFactory {
    fun createRemoteConfigurationProvider(type: RemoteConfigurationType): RemoteConfiguration {
        return when (type) {
            RemoteConfigurationType.S3BUCKET -> S3RemoteConfiguration()
        }
    }
}
