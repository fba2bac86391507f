/*
 * Parses the adapter's JSON server parameter into a ServerParameter. Any parse failure becomes a
 * code 10 callback error, a log line and a null result.
 */
@file:JvmName("AdMobDirectCustomAdapterKt")

package com.dorvador.sdk.mediation.admob.adapter

import android.os.Bundle

import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback

import org.json.JSONObject

fun <T, M> extractServerParameter(
    serverExtra: Bundle,
    callback: MediationAdLoadCallback<T, M>
): ServerParameter? {
    return runCatching {
        val parameterString = serverExtra.getString(AdMobDirectCustomAdapter.KEY_PARAMETER)
        // A missing parameter key yields null without an error. A JSON field missing from the
        // object makes getString throw, which reaches onFailure.
        parameterString?.let {
            JSONObject(it).let { json ->
                ServerParameter(
                    yieldGroupBidPriceRange = json.getString(AdMobDirectCustomAdapter.KEY_YIELD_GROUP_BID_PRICE),
                    adUnitId = json.getString(AdMobDirectCustomAdapter.KEY_ADUNIT_ID)
                )
            }
        }
    }.onFailure {
        callback.onFailure(
            AdError(
                10,
                "json parsing error enter parameter correctly", ""
            )
        )
        log("json parsing error is ${it.message}")
    }.getOrNull()
}
