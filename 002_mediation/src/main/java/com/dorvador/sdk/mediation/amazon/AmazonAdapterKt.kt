/*
 * Finds the first configured price point whose regex partly matches the bid's price point and
 * returns its eCpm, or 0.0 if none.
 */
@file:JvmName("AmazonAdapterKt")

package com.dorvador.sdk.mediation.amazon

import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.SDKUtilities

fun MediationAdConfiguration.getECPMFromPricePoints(response: DTBAdResponse): Double {
  return pricePoints?.find {
    val regex = Regex(it.pricePoints)
    regex.find(SDKUtilities.getPricePoint(response)) != null
  }?.eCpm ?: 0.0

}
