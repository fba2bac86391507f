/*
 * Reads the JSON string stored under KEY_PARAMETER and turns its placement and bid price fields
 * into a ServerParameter.
 */
@file:JvmName("DorvaDorMediationCustomEventKt")

package com.dorvador.sdk.mediation.customevent

import android.os.Bundle
import androidx.annotation.Keep
import com.dorvador.sdk.mediation.util.sdkLog
import org.json.JSONObject

@Keep
fun extractServerParameter(serverExtra: Bundle): ServerParameter? = runCatching {
    val parameter = serverExtra.getString(DorvaDorMediationCustomEvent.KEY_PARAMETER)
    // No entry gives null silently; invalid JSON or a missing key throws, is logged, and also
    // gives null.
    parameter?.let {
        JSONObject(it).run {
            ServerParameter(
                getString(DorvaDorMediationCustomEvent.KEY_PLACEMENT_ID),
                getString(DorvaDorMediationCustomEvent.KEY_YIELD_GROUP_BID_PRICE)
            )
        }
    }
}.onFailure {
    sdkLog("CustomMediationEvent", "json parsing error is ${it.message}")
}.getOrNull()
