/*
 * Builds both configurations by parsing JSON strings from RemoteConfiguration, using a new Gson
 * instance on each call.
 */
package com.dorvador.sdk.mediation

import com.google.gson.Gson

class AdConfigurationProviderImpl(val remoteConfiguration: RemoteConfiguration) :
    AdConfigurationProvider {

    /**
     * Parses the string from getConfigUrl as AdConfiguration JSON; Gson yields null for null
     * input.
     */
    override fun getAdConfiguration(): AdConfiguration? {
        return Gson().fromJson(
            remoteConfiguration.getConfigUrl(),
            AdConfiguration::class.java
        )
    }

    override fun getTargetingConfig(): TargetingConfig? {
        return Gson().fromJson(
            remoteConfiguration.getConfigKey(),
            TargetingConfig::class.java
        )
    }
}
