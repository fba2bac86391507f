/*
 * Supplies the ad, Amazon price and targeting configurations, each of which may be null.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.amazon.PriceConfig

interface AdConfigurationProvider {
    fun getAdConfiguration(): AdConfiguration?
    fun getAmazonPriceConfiguration(): PriceConfig?
    fun getTargetingConfiguration() : TargetingConfig?
}
