/*
 * Creates a new provider on every call, backed by an S3-bucket remote configuration and exposed
 * only through its interface.
 */
package com.dorvador.sdk.mediation

internal object AdConfigurationProviderFactory {
    fun create(): AdConfigurationProvider {
        val remoteConfiguration: RemoteConfiguration =
            RemoteConfigurationFactory.createRemoteConfigurationProvider(RemoteConfigurationType.S3BUCKET)
        return AdConfigurationProviderImpl(remoteConfiguration)
    }
}
