/*
 * Turns the three raw strings from the remote configuration into typed objects with Gson, reading
 * and parsing again on every call with no caching.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.amazon.PriceConfig
import com.google.gson.Gson

class AdConfigurationProviderImpl(private val remoteConfiguration: RemoteConfiguration) :
    AdConfigurationProvider {

    override fun getAdConfiguration(): AdConfiguration? {
        val jsonString = remoteConfiguration.getString()
        // Gson returns null for a null or empty string, which is how the nullable result arises;
        // malformed JSON throws instead.
        return Gson().fromJson(jsonString, AdConfiguration::class.java)
    }

    override fun getAmazonPriceConfiguration(): PriceConfig? {
        val jsonString = remoteConfiguration.getStringAmzpp()
        return Gson().fromJson(jsonString, PriceConfig::class.java)
    }

    override fun getTargetingConfiguration(): TargetingConfig? {
        val jsonString = remoteConfiguration.getStringTargeting()
        return Gson().fromJson(jsonString, TargetingConfig::class.java)
    }
}
