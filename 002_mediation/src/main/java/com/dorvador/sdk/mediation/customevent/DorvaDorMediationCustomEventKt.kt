/*
 * Turns the mediation server Bundle into a ServerParameter by reading a JSON string under one key
 * and pulling out the placement ID and bid price range.
 */
@file:JvmName("DorvaDorMediationCustomEventKt")

package com.dorvador.sdk.mediation.customevent

import android.os.Bundle

import androidx.annotation.Keep

import com.dorvador.sdk.mediation.util.sdkDebugLog

import org.json.JSONObject

@Keep
internal fun extractServerParameter(serverExtra: Bundle): ServerParameter? {
  // Returns null without logging when the key is absent, because let is skipped. Malformed JSON or
  // a missing field makes JSONObject or getString throw, and that is logged and also yields null.
  return kotlin.runCatching {
    serverExtra.getString(DorvaDorMediationCustomEvent.KEY_PARAMETER)?.let {
      val jsonObject = JSONObject(it)
      ServerParameter(
        placementId = jsonObject.getString(DorvaDorMediationCustomEvent.KEY_PLACEMENT_ID),
        yieldGroupBidPriceRange = jsonObject.getString(DorvaDorMediationCustomEvent.KEY_YIELD_GROUP_BID_PRICE)
      )
    }
  }.onFailure { error ->
    sdkDebugLog("CustomMediationEvent", "json parsing error is ${error.message}")
  }.getOrNull()
}
